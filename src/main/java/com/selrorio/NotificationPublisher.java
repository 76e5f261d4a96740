/*
 * Posts the Notification carried by a received broadcast. The sender puts the Notification under
 * NOTIFICATION and its id under NOTIFICATION_ID.
 */
package com.selrorio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationPublisher extends BroadcastReceiver {
	
	private final static String TAG = "SelrorioActivity";
	
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
 
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.v(TAG, "Received a notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // If no id was sent, 0 is used, so such notifications replace one another.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }
}
