// Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager): the activity hands it the
// results of the SDK's screens, and it passes each one to the callback registered for its request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
