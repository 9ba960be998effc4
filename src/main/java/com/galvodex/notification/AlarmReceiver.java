/*
 * Each broadcast posts one notification that opens MainActivity in a new task and removes itself
 * when tapped.
 */
package com.galvodex.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorleza.FastTubeAndroid.MainActivity;
import com.lorleza.FastTubeAndroid.R;

/** The reminder set when the hourly subscribe limit is reached: a notification that opens the app. */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * With a fixed id, a new notification replaces one still showing instead of stacking beside
	 * it.
	 */
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, MainActivity.class);
		// NEW_TASK is needed because a receiver's context is not an Activity.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and no flags, every call gets the same PendingIntent back.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Your hourly limit is over. Subscribe to earn more coins now!")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
