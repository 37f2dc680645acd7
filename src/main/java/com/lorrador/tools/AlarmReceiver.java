/*
 * Turns a scheduled broadcast into an alert the user can see. onReceive reads a title and a
 * message from the intent extras, shows them as a long toast, and posts an auto-cancelling
 * notification that opens UnityPlayerActivity when tapped. The extras keys must match the ones the
 * scheduler writes, and any exception, such as missing extras, is only printed.
 */
package com.lorrador.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import java.util.UUID;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("AlarmReceiver", "########################################### alarm received!!!!");
		try 
		{
			Bundle bundle = intent.getExtras();
			String title = bundle.getString("alarm_title");
			String message = bundle.getString("alarm_message");
			
			String bundleID = context.getPackageName ();
			
			Log.i("AlarmReceiver", "bundle id:" + bundleID + "  notication called by alert");
			
			Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			PendingIntent pendingIntent=PendingIntent.getActivity(context, 0,new Intent(context,UnityPlayerActivity.class),0);
			
			// The icon is looked up by name at run time, and getIdentifier returns 0 if this
			// package has no drawable named app_icon.
			int icon = context.getResources().getIdentifier("app_icon","drawable", bundleID);
			Notification notification = new Notification(icon,title,System.currentTimeMillis());
			notification.flags|=Notification.FLAG_AUTO_CANCEL;
			notification.defaults=Notification.DEFAULT_ALL;
			notification.setLatestEventInfo(context, title, message, pendingIntent);
			
			// Casting the 64-bit high half to int keeps only its low 32 bits, so each alarm almost
			// always gets a fresh id and does not replace an earlier notification.
			int randomNotificationId = (int)UUID.randomUUID().getMostSignificantBits ();
			
			notificationManager.notify ( randomNotificationId, notification );
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
