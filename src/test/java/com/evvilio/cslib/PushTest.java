/*
 * Robolectric tests of local notifications through the PolarClient push statics. Notifications are
 * scheduled as alarms on the application's AlarmManager. Firing an alarm makes the notification
 * appear on the NotificationManager under the numeric id passed as a string. Remove, clear, stop
 * and resume are checked against both managers.
 */
package com.evvilio.cslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.LuaSide.class)
public class PushTest {

	/**
	 * The shadows wrap the application's own managers, so each check sees everything the game
	 * scheduled or showed during the test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	// Fires the alarm due at that time.
	private void fire(long at) {
		// Every alarm whose trigger time equals the given value fires. The notifications below are
		// spaced 1 ms apart, so each one can be fired alone.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.triggerAtTime == at) {
				alarms.fireAlarm(alarm);
			}
		}
		Game.idle();
	}

	@Test
	public void aLocalNotificationShowsAtItsTimeAndRemoveAndClearCancelIt() {
		Game.start();
		// 3600000 ms puts the alarms one hour ahead, so none fires unless the test fires it.
		long at = System.currentTimeMillis() + 3600000;
		PolarClient.JPAddLocalNotification(0, "Energy", "Your energy is full", "7", String.valueOf(at));
		PolarClient.JPAddLocalNotification(0, "Gift", "A gift waits", "8", String.valueOf(at + 1));
		PolarClient.JPAddLocalNotification(0, "Raid", "The raid opens", "9", String.valueOf(at + 2));
		assertEquals(3, alarms.getScheduledAlarms().size());

		fire(at);
		// The id passed as the string "7" is the id the shown notification gets.
		Notification energy = shown.getNotification(7);
		assertEquals("Energy", energy.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", energy.extras.getString(Notification.EXTRA_TEXT));

		// Removing 7 cancels the notification already shown. Removing 8 drops its pending alarm,
		// which leaves only the alarm for 9 scheduled.
		PolarClient.JPRemoveLocalNotification(7);
		PolarClient.JPRemoveLocalNotification(8);
		assertNull(shown.getNotification(7));
		assertEquals(1, alarms.getScheduledAlarms().size());

		fire(at + 2);
		// Clearing cancels notification 9, which was just shown, and leaves no alarm scheduled.
		PolarClient.JPClearLocalNotifications();
		assertNull(shown.getNotification(9));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void stopAndResumeSwitchPush() {
		Game.start();
		long at = System.currentTimeMillis() + 3600000;
		PolarClient.JPAddLocalNotification(0, "Energy", "Your energy is full", "7", String.valueOf(at));
		PolarClient.JPStopPush();
		// While push is stopped, firing the alarm at its time shows nothing.
		fire(at);
		assertNull(shown.getNotification(7));

		PolarClient.JPResumePush();
		// After resuming, the test schedules the notification again before firing, and this time
		// it is shown.
		PolarClient.JPAddLocalNotification(0, "Energy", "Your energy is full", "7", String.valueOf(at));
		fire(at);
		assertEquals("Energy", shown.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
	}
}
