/*
 * Checks that a messaging-event intent delivered to GoogleFirebaseMessagingService under
 * Robolectric produces an info log entry under the FirebaseMessagingService tag.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleFirebaseMessagingServiceTest {

    @Test
    public void receivedMessageIsLogged() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("level", "3");
        Robolectric.buildService(GoogleFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Idling the main looper runs any work the service posted to it, so the log entry exists
        // before get(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowLog.LogItem item = ShadowLog.getLogsForTag("FirebaseMessagingService").get(0);
        assertEquals(Log.INFO, item.type);
        assertEquals("Received a firebase message", item.msg);
    }
}
