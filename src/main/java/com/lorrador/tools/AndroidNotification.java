/*
 * Schedules and cancels one-shot local alerts through AlarmManager, which delivers them as
 * broadcasts to AlarmReceiver. The caller's notificationId becomes the PendingIntent request code,
 * and that is what ties a later Cancel to the matching Schedule. The title and message travel as
 * extras that the receiver reads back under the same keys.
 */
package com.lorrador.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Class to schedule local notifications on Android devices.
 * 
 * This class can schedule notifications on Android devices.
 */
public class AndroidNotification
{
	
	/**
	 * Supplies the context for the system services and for building the intents and pending
	 * intents.
	 */
	private Activity mActivity;
	
	public AndroidNotification(Activity activity)
	{
		this.mActivity = activity;
		Log.i("JavaClass", "Constructor called with activity = " + mActivity);
	}
	/**
	 * Cancel the scheduled notification with the given id.
	 */
	public void Cancel (int notificationId)
	{
		AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService ( Context.ALARM_SERVICE );
		
		Intent intent = new Intent ( mActivity, AlarmReceiver.class );
		
		// Intent matching ignores extras, so this intent without a title or message still matches
		// the one Schedule built, as long as the request code is the same.
		PendingIntent pendingIntent = PendingIntent.getBroadcast ( mActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		
		try {
			
			alarmManager.cancel ( pendingIntent );
			
			Log.i ("AndroidNotification", "########################################### Cancelled alert!");
			
		}
		
		catch (Exception e) {
			Log.w( "AndroidNotification", "AlarmManager update was not canceled. " + e.toString () + "   stack trace:" );
			e.printStackTrace ();
			
		}
	
		
	}
	
	/**
	 *  Get a calendar using the default time zone and locale.
	 *  Schedule notification.
	 */
	public void Schedule (String title, String message, int delay, int notificationId)
	{
		Calendar calendar = Calendar.getInstance();
		
		// The delay is in seconds from now, so a delay of 60 at 12:00:00 gives 12:01:00. A zero or
		// negative delay gives a time that is not in the future, and AlarmManager fires that at
		// once.
		calendar.add( Calendar.SECOND, delay );
		
		Intent intent = new Intent ( mActivity, AlarmReceiver.class );
		intent.putExtra ("alarm_title", title);
		intent.putExtra ("alarm_message", message);
		
		// With FLAG_UPDATE_CURRENT, scheduling again under the same id reuses the pending intent
		// with the new extras, and set replaces the earlier alarm for it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast ( mActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		
		AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService ( Context.ALARM_SERVICE );
		
		// Set the pending alarm.
		
		alarmManager.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent );
	
		
		Log.i ("AndroidNotification", "########################################### scheduled alert...");
		
	}
}
