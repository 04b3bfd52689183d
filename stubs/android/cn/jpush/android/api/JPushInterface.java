/*
 * Stand-in for JPush's JPushInterface (the JPush SDK and its push server can't be had here): the
 * push switch, and local notifications scheduled on Android's AlarmManager for their time and
 * shown through NotificationManager while push is on.
 */
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class JPushInterface {

	private static final String PREFS = "jpush_local_notifications";
	private static final String CHANNEL = "jpush";

	public static boolean initialized;
	public static boolean stopped;

	/**
	 * This stub only sets a flag, whereas the JPush SDK's init also starts its push service.
	 */
	public static void init(Context context) {
		initialized = true;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		long id = notification.getNotificationId();
		Intent intent = new Intent(context, LocalNotificationReceiver.class)
				.putExtra("id", id)
				.putExtra("title", notification.getTitle())
				.putExtra("content", notification.getContent());
		alarms(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(),
				pending(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		prefs(context).edit().putBoolean(String.valueOf(id), true).commit();
	}

	public static void removeLocalNotification(Context context, long id) {
		alarms(context).cancel(pending(context, id, new Intent(context, LocalNotificationReceiver.class), 0));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
		prefs(context).edit().remove(String.valueOf(id)).commit();
	}

	public static void clearLocalNotifications(Context context) {
		for (String id : prefs(context).getAll().keySet()) {
			removeLocalNotification(context, Long.parseLong(id));
		}
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static PendingIntent pending(Context context, long id, Intent intent, int flags) {
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, (int) id, intent, flags);
	}

	/** Shows a local notification when its alarm goes off. */
	public static class LocalNotificationReceiver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (stopped) {
				return;
			}
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("content"))
					.setAutoCancel(true);
			if (launch != null) {
				builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
						Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
			}
			nm.notify((int) intent.getLongExtra("id", 0), builder.build());
		}
	}
}
