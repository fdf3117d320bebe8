/*
 * Schedules and cancels local notifications through the system alarm service. onCreate stores a
 * weak reference to the live activity in a static field. The static methods use that reference to
 * run their work on the UI thread, and only log when no activity is live. Sender builds a
 * broadcast for NotificationReceiver keyed by the notification id, clears any alarm already
 * holding that key, then sets a one-shot or repeating alarm.
 */
package com.fendarel.common;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.ref.WeakReference;

public class NotificationActivity extends UnityPlayerActivity 
{

	/**
	 * Weak so the static field does not keep a destroyed activity alive; it is null until the
	 * first onCreate and emptied by onDestroy.
	 */
	private static WeakReference<NotificationActivity> _instance = null;

	
	/// interface 
	
	/**
	 * Set self notification 
	 * 
	 * @param id of notification
	 * @param caption text
	 * @param text message
	 * @param timeSeconds time till first notification, in seconds
	 * @param repeatSeconds repeat period, in seconds. Use 0 to notify once
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static void scheduleLocalNotification(final int id, String caption, String text, final int timeSeconds, final int repeatSeconds)
	{		
		Log.d("Notification plugin", "scheduling " + id + " " + caption + " for " + timeSeconds + " repeating for " + repeatSeconds + " seconds");
		
		// Both checks are needed: the field is null before the first onCreate, and the referent is
		// null after onDestroy clears it or the activity is collected.
		if (_instance != null && _instance.get() != null)
		{
			final NotificationActivity activity = _instance.get();
		    // The alarm is set later on the UI thread, so this method returns before the alarm
		    // exists.
		    activity.runOnUiThread(new Sender(activity, id, caption, text, timeSeconds, repeatSeconds));
		}
		else
			Log.v("Notification plugin", "instance not set. skipping");
	}

	/**
	 * Cancel all pending notification
	 * 
	 * @param numIds highest notification id to cancel, counting from 0
	 */
	
	public static void cancelAllLocalNotifications(final int numIds)
	{
		Log.d("Notification plugin", "canceling " + numIds + " notifications");
		
		if (_instance != null && _instance.get() != null)
		{
			final NotificationActivity activity = _instance.get();
			
		    activity.runOnUiThread(new Runnable(){
		        @Override
		        public void run() {
		        	// The bound is inclusive: numIds 3 covers ids 0, 1, 2 and 3, each used as the
		        	// request code Sender scheduled with.
		        	for (int id = 0; id <= numIds; ++id)
		        	{	
		    			Intent intent = new Intent(activity, NotificationReceiver.class);
		    			
		    			// Intent matching ignores extras, so an intent with the same receiver and
		    			// request code yields the scheduled pending intent to cancel.
		    			PendingIntent pendingIntent =  PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    			if (pendingIntent != null)
		    			{
		    				AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		    				am.cancel(pendingIntent);
		    			}
		        	}
		        }
		    });
		}
		else
			Log.v("Notification plugin", "instance not set. skipping");
	}
	
	/// UnityPlayerActivity overrides
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.v("Notification plugin", "create");
		// Each new activity replaces the reference, so later calls go to the latest one.
		_instance = new WeakReference<NotificationActivity>(this);
	}
	
	@Override
	protected void onDestroy  ()
	{
		super.onDestroy();
		Log.v("Notification plugin", "destroy");

		if (_instance != null)
			_instance.clear();
	}
	
    /// private
    
    static class Sender implements Runnable
    {
    	final NotificationActivity activity;
    	final int id;
    	final String caption;
    	final String text;
    	final int timeSeconds;
    	final int repeatSeconds;
    	
    	public Sender(NotificationActivity activity, int id, String caption, String text, int timeSeconds, int repeatSeconds)
    	{
			this.activity = activity;
			this.id = id;
			this.caption = caption;
			this.text = text;
			this.timeSeconds = timeSeconds;
			this.repeatSeconds = repeatSeconds;
		}
    	
		@Override
		public void run() 
		{
			Log.v("Notification plugin", "sending intent " + id);
			
			Intent notificationIntent = new Intent(activity, NotificationReceiver.class);
			// The ticker text is fixed; only the title and body come from the caller.
			notificationIntent.putExtra("tickerText", "TankOn2");
			notificationIntent.putExtra("contentTitle", caption);
			notificationIntent.putExtra("contentText", text);
			notificationIntent.putExtra("id", id);
			
			// FLAG_UPDATE_CURRENT keeps one pending intent per id while refreshing its extras with
			// the new caption and text.
			PendingIntent broadcast = PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first means rescheduling an id replaces its old alarm instead of adding a
			// second one.
			am.cancel(broadcast);
			
			if (repeatSeconds > 0)
			{
				// Seconds become milliseconds in long arithmetic, so large values do not overflow;
				// 90 gives 90000. RTC does not wake the device.
				am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + timeSeconds * 1000L, repeatSeconds * 1000L, broadcast);
				Log.v("Notification plugin", "repeating alarm set");
			}
			else
			{
				// A zero or negative repeat gives a single alarm timeSeconds from now; with
				// timeSeconds 0 it is already due.
				am.set(AlarmManager.RTC, System.currentTimeMillis() + timeSeconds * 1000L, broadcast);
				Log.v("Notification plugin", "single alarm set");
			}
		}
    }
}
