/*
 * Checks NotificationActivity's static scheduling and cancelling and NotificationReceiver's
 * posting against Robolectric's shadow managers. Each test starts from a fresh activity launched
 * through the manifest, because the static calls only act while an instance is live. Alarms never
 * fire by the clock here, so fire() sends an alarm's PendingIntent and idles the main looper to
 * run the receiver. The test then reads the posted notification by the id the intent carried.
 */
package com.fendarel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	private Application app;
	private ShadowAlarmManager alarms;
	private ActivityController<NotificationActivity> controller;

	@Before
	public void launch()
	{
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		// Started as Android starts it: through the manifest's launcher intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher intent does not name NotificationActivity.
		assertEquals(NotificationActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(NotificationActivity.class, launch).setup();
	}

	private List<ScheduledAlarm> scheduled()
	{
		return alarms.getScheduledAlarms();
	}

	/**
	 * Returns null if nothing was posted under the intent's id; a missing id extra looks up -1.
	 */
	private Notification fire(ScheduledAlarm alarm) throws Exception
	{
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(sent.getIntExtra("id", -1));
	}

	@Test
	public void startMakesLiveInstanceAndDestroyEndsIt()
	{
		NotificationActivity.scheduleLocalNotification(0, "a", "b", 10, 0);
		assertEquals(1, scheduled().size());

		// Once destroyed, scheduling and cancelling do nothing, so only the first alarm remains.
		controller.pause().stop().destroy();
		NotificationActivity.scheduleLocalNotification(1, "a", "b", 10, 0);
		NotificationActivity.cancelAllLocalNotifications(5);
		assertEquals(1, scheduled().size());
	}

	@Test
	public void scheduleSetsOnceOrRepeatingAlarmUnderItsId()
	{
		long before = System.currentTimeMillis();
		NotificationActivity.scheduleLocalNotification(2, "Caption", "Text", 60, 0);
		long after = System.currentTimeMillis();

		ScheduledAlarm alarm = scheduled().get(0);
		assertEquals(AlarmManager.RTC, alarm.type);
		// The trigger time is the wall clock at the call plus 60 s in milliseconds, so it must lie
		// between the two clock readings plus 60000.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
		assertEquals(0, alarm.interval);
		// The request code equals the id, which lets a later call with the same id replace this
		// alarm and lets cancel find it.
		assertEquals(2, shadowOf(alarm.operation).getRequestCode());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
		// The ticker is always TankOn2, whatever caption and text are passed.
		assertEquals("TankOn2", intent.getStringExtra("tickerText"));
		assertEquals("Caption", intent.getStringExtra("contentTitle"));
		assertEquals("Text", intent.getStringExtra("contentText"));
		assertEquals(2, intent.getIntExtra("id", -1));

		// The same id again replaces the alarm, now repeating, with the new extras.
		NotificationActivity.scheduleLocalNotification(2, "Again", "Text", 60, 3600);
		assertEquals(1, scheduled().size());
		alarm = scheduled().get(0);
		assertEquals(3600000, alarm.interval);
		assertEquals("Again", shadowOf(alarm.operation).getSavedIntent().getStringExtra("contentTitle"));
	}

	@Test
	public void scheduleFarAheadIsDueThen()
	{
		long before = System.currentTimeMillis();
		NotificationActivity.scheduleLocalNotification(5, "Season ends", "Last chance", 3000000, 0);
		// 3,000,000 s is 3,000,000,000 ms, beyond the int maximum of 2,147,483,647, so these
		// checks pass only if the millisecond value is kept as a long.
		assertTrue(scheduled().get(0).triggerAtTime >= before + 3000000000L);

		NotificationActivity.scheduleLocalNotification(5, "Season ends", "Last chance", 60, 3000000);
		assertEquals(3000000000L, scheduled().get(0).interval);
	}

	@Test
	public void cancelRemovesIdsUpToAndIncludingNumIds()
	{
		for (int id = 0; id <= 4; ++id)
			NotificationActivity.scheduleLocalNotification(id, "c", "t", 60, 0);

		// Ids 0 to 4 are set; cancelling with 3 removes 0, 1, 2 and 3, leaving id 4.
		NotificationActivity.cancelAllLocalNotifications(3);
		assertEquals(1, scheduled().size());
		assertEquals(4, shadowOf(scheduled().get(0).operation).getRequestCode());
	}

	@Test
	public void dueAlarmShowsNotification() throws Exception
	{
		NotificationActivity.scheduleLocalNotification(7, "Caption", "Text", 60, 0);
		Notification shown = fire(scheduled().get(0));

		assertEquals("TankOn2", shown.tickerText.toString());
		assertEquals("Caption", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, shown.icon);
	}

	@Test
	public void receiverFallsBackToIdOneAndReplacesSameId()
	{
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The intent carries no id extra, so the receiver posts under id 1.
		Intent intent = new Intent(app, NotificationReceiver.class).putExtra("contentText", "first");
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		app.sendBroadcast(intent.putExtra("contentText", "second"));
		ShadowLooper.idleMainLooper();

		// Both broadcasts post under id 1, so the second replaces the first.
		assertEquals(1, shadowOf(nm).size());
		assertEquals("second", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tapOpensActivity() throws Exception
	{
		NotificationActivity.scheduleLocalNotification(3, "Caption", "Text", 60, 0);
		// Tapping the notification should start NotificationActivity.
		fire(scheduled().get(0)).contentIntent.send();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
	}
}
