package com.selrorio;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * GoogleFirebaseMessagingService is a FirebaseMessagingService that receives Firebase messages.
 */
public class GoogleFirebaseMessagingService extends FirebaseMessagingService {

    //Tag
    private static final String TAG = "FirebaseMessagingService";

    /**
     * On message received: only logs that a message arrived.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The message content is ignored, so data payloads received here have no effect.
        Log.i(TAG, "Received a firebase message");
    }
}
