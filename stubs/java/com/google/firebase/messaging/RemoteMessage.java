// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage): the arrived
// message's fields, as the extras of the intent that brought it.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }
}
