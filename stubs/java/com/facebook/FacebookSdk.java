// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): initialisation, which loads the
// access token an earlier run of the app cached, and the debug logging switches.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static final Set<LoggingBehavior> BEHAVIORS = new HashSet<>();
    private static Context sApplicationContext;
    private static boolean sDebugEnabled;

    private FacebookSdk() {}

    /** The first call in an app process loads the cached access token; the callback runs on the main looper. */
    public static synchronized void sdkInitialize(Context context, final InitializeCallback callback) {
        Context application = context.getApplicationContext();
        if (application != sApplicationContext) {
            sApplicationContext = application;
            AccessToken.loadCurrentAccessToken(application);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onInitialized);
        }
    }

    /**
     * Null before sdkInitialize here; the SDK's public getter throws instead.
     */
    static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        BEHAVIORS.add(behavior);
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return sDebugEnabled && BEHAVIORS.contains(behavior);
    }
}
