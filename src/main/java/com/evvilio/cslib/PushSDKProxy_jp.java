/*
 * Maps the game's push calls onto JPushInterface, passing the application context each time rather
 * than the activity. pushInit starts the service and the stop and resume calls switch delivery.
 * Local notifications are built from the game's values, removed one at a time by id, or cleared
 * all at once.
 */
package com.evvilio.cslib;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushLocalNotification;

/**
 * Push through JPush: the push switch and local notifications.
 */
public class PushSDKProxy_jp extends PushSDKProxy {

	public PushSDKProxy_jp(PolarClient activity){
		super(activity);
	}

	@Override
	public void pushInit(){
		JPushInterface.init(m_activity.getApplicationContext());
	}

	@Override
	public void JPStopPush(){
		JPushInterface.stopPush(m_activity.getApplicationContext());
	}

	@Override
	public void JPResumePush(){
		JPushInterface.resumePush(m_activity.getApplicationContext());
	}

	// broadcast_timemill is the wall-clock time to show it at, in milliseconds.
	@Override
	public void JPAddLocalNotification(int build_id, String title, String content, String notification_id, String broadcast_timemill){
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(build_id);
		ln.setTitle(title);
		ln.setContent(content);
		// Both ids arrive as decimal strings, so "42" becomes 42L. Text that is not a whole number
		// throws NumberFormatException before anything is scheduled. The parsed id is the long
		// that JPRemoveLocalNotification takes.
		ln.setNotificationId(Long.parseLong(notification_id));
		ln.setBroadcastTime(Long.parseLong(broadcast_timemill));
		JPushInterface.addLocalNotification(m_activity.getApplicationContext(), ln);
	}

	@Override
	public void JPRemoveLocalNotification(long notification_id){
		JPushInterface.removeLocalNotification(m_activity.getApplicationContext(), notification_id);
	}

	@Override
	public void JPClearLocalNotifications(){
		JPushInterface.clearLocalNotifications(m_activity.getApplicationContext());
	}
}
