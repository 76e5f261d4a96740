// Stand-in for the License Verification Library (com.google.android.vending.licensing) and the Play licence server.
// No licence server can be reached here, so every check is refused: dontAllow(NOT_LICENSED) arrives through the main
// looper after checkAccess returns. There is no key or setting that changes the answer.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    /** The policy's answer for an app that is not licensed. */
    public static final int NOT_LICENSED = 561;

    private final Context mContext;
    private final ServerManagedPolicy mPolicy;
    private final String mPublicKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDestroyed = false;

    /**
     * The key is not decoded here; the library throws IllegalArgumentException for an invalid one.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
        mContext = context;
        mPolicy = policy;
        mPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    callback.dontAllow(NOT_LICENSED);
                }
            }
        });
    }

    public synchronized void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
