/*
 * Drives NotificationActivity as the game would: it launches it through the manifest's launcher
 * intent, schedules two local notifications, fires one alarm by hand, reads the posted
 * notification, then cancels everything. It prints the alarm list before and after. Robolectric's
 * shadow alarm and notification managers stand in for the device, so alarms never fire on their
 * own.
 */
package com.fendarel.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the game's part with Robolectric as the Android host, and prints what happens.
 * It asserts nothing; run it with mvn -B -q test -Dtest=NotificationExample.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample
{
	@Test
	public void playTheGamesPart() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume; the static schedule and
		// cancel calls act only while such an instance is live, as NotificationTest shows.
		Robolectric.buildActivity(NotificationActivity.class, launch).setup();

		NotificationActivity.scheduleLocalNotification(1, "Energy full", "Come back and play", 30, 0);
		// A 3600 s delay and an 86400 s repeat become an alarm due an hour from now with an
		// 86,400,000 ms interval, printed as every 86400 s.
		NotificationActivity.scheduleLocalNotification(2, "Daily reward", "Your reward is waiting", 3600, 86400);
		ShadowAlarmManager alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		printAlarms("alarms set", alarms);

		ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
		// Sending the PendingIntent delivers the broadcast the alarm would; the main looper must
		// then be idled, or the receiver has not yet posted anything.
		first.operation.send();
		ShadowLooper.idleMainLooper();
		// The default of 1 matches the receiver's own fallback id.
		int id = shadowOf(first.operation).getSavedIntent().getIntExtra("id", 1);
		Notification shown = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		System.out.println("notification shown: id " + id + ", ticker " + shown.tickerText
			+ ", title " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
			+ ", text " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));

		// This covers ids 0 through 2, so both alarms go and the list prints 0.
		NotificationActivity.cancelAllLocalNotifications(2);
		printAlarms("alarms left after cancelling all", alarms);
	}

	private static void printAlarms(String heading, ShadowAlarmManager alarms)
	{
		System.out.println(heading + ": " + alarms.getScheduledAlarms().size());
		// The due time is truncated to whole seconds after some milliseconds have passed, so the
		// 30 s alarm can print as 29 s.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			System.out.println("  id " + shadowOf(alarm.operation).getRequestCode()
				+ ", due in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s"
				+ ", repeat " + (alarm.interval > 0 ? "every " + alarm.interval / 1000 + " s" : "none"));
	}
}
