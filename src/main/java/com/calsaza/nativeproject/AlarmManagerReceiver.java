/*
 * Turns a received broadcast into a notification that opens an activity in this package, named by
 * the "contextClassName" extra, and forwards the "data" extra to that activity as
 * "notificationData". The "data" string is first offered to
 * AndroidNativePlugin.instance().receivedNotification. The notification is posted only when that
 * call returns false.
 */
package com.calsaza.nativeproject;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmManagerReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		Log.i( AndroidNativePluginBase.TAG, "Recieved broadcast. Intent wants to open: " + bundle.getString( "contextClassName" ) );
		// The class name is resolved against this app's own package, so the target activity must
		// belong to this application.
		ComponentName comp = new ComponentName( context.getPackageName(), bundle.getString( "contextClassName" ) );
		Intent notificationIntent = new Intent().setComponent( comp );
		
		// put the data sent to our notification in too
		notificationIntent.putExtra( "notificationData", bundle.getString( "data" ) );
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0, so the tap
		// delivers the data of the latest broadcast.
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT );

		Notification note = new Notification();
		// Auto-cancel removes the notification once the user taps it.
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		note.icon = context.getApplicationInfo().icon;
		note.tickerText = bundle.getString( "tickerText" );
		note.when = System.currentTimeMillis();

		note.setLatestEventInfo( context, bundle.getString( "title" ), bundle.getString( "subtitle" ), pendingIntent );

		// if the plugin did not consume the notification we post the normal notification ourselves
		if( AndroidNativePlugin.instance().receivedNotification( bundle.getString( "data" ) ) )
			Log.i( AndroidNativePluginBase.TAG, "got notification while running" );
		else
		{
			Log.i( AndroidNativePluginBase.TAG, "got notification while we are NOT running" );
			NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );

			// The fixed id 100 means each posted notification replaces the previous one from this
			// receiver instead of stacking.
			notificationManager.notify( 100, note );
		}
	}
}
