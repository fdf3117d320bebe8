/*
 * Turns each alarm broadcast from NotificationActivity's Sender into a status-bar notification,
 * reading the ticker, title and body from the intent extras. Tapping the notification opens
 * NotificationActivity.
 */
package com.fendarel.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {     	
    	Log.d("Notification plugin", "received");
    	
		String tickerText = intent.getStringExtra("tickerText");
		String contentTitle = intent.getStringExtra("contentTitle");
		String contentText = intent.getStringExtra("contentText");
		// Falls back to 1 when the extra is missing; the id also keys the posted notification, so
		// a later one with the same id replaces it.
		int id = intent.getIntExtra("id", 1);
		
	    Log.d("Notification plugin", "id=" + id + " title=" + contentTitle);

    	NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    	Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
    	
    	Intent notificationIntent = new Intent(context, NotificationActivity.class);
    	// Using the id as the request code gives each notification its own tap intent.
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);
	
    	notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
    	notification.flags = 0;
    	// Every default: sound, vibration and lights.
    	notification.defaults = Notification.DEFAULT_ALL;
    
    	nm.notify(id, notification);
    }   
}
