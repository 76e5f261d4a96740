// Stand-in for the Facebook SDK's callback manager implementation (com.facebook.internal.CallbackManagerImpl):
// login and share dialogs register a handler for their request code; a result is handled on the main looper.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> mCallbacks = new SparseArray<>();

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, final int resultCode, final Intent data) {
        final Callback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Deferred to the main looper; the SDK calls it at once.
        new Handler(Looper.getMainLooper()).post(() -> callback.onActivityResult(resultCode, data));
        return true;
    }
}
