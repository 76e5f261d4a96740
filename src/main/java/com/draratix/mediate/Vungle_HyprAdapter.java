/*
 * Connects a mediation layer to the Vungle publisher SDK for incentivized ads. init checks the
 * "appID" entry of the provider JSON, starts the shared VunglePub instance, registers a
 * VungleListener and marks ads incentivized for the given user. If a check fails, init reports the
 * failure to the delegate and returns null. Later calls go to the same VunglePub instance from the
 * main thread. SDK events reach the listener, which reposts each one to the main looper before
 * calling the delegate, so init must run first to set the delegate.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.hyprmx.JsonElement;
import com.google.gson.hyprmx.JsonObject;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle_HyprAdapter implements HyprMediateAdapter {

    /**
     * Only logged, never reported to the delegate, when an ad ends without a successful view.
     */
    private static final String FINISHED_WITH_NO_REWARD = "Vungle finished with unsuccessful flag";
    /**
     * Start of the display-failure message; the SDK's reason is appended after " : ".
     */
    private static final String ERROR_NO_AD_AVAILABLE_TO_PLAY = "No ad available to play";

    /**
     * Key read from providerSpecificState in init; its value must be a non-empty JSON string.
     */
    static final String HYPR_MEDIATE_APP_CONFIG_KEY_VUNGLE_APP_ID = "appID";
    static final String AD_PROVIDER = "Vungle";

    /**
     * SDK singleton fetched when the adapter is constructed; init, show and lifecycle calls all
     * use it.
     */
    VunglePub mVunglePub = VunglePub.getInstance();
    VungleListener vungleListener;
    /**
     * Assigned before the appID checks, so the failure paths can report through it.
     */
    HyprMediateAdapterDelegate mHyprMediateAdapterDelegate;

    private static final int ADAPTER_VERSION = 10;
    private static final int REQUIRED_MEDIATION_API_VERSION = 2;

    @Override
    public String adProviderSdkVersion() {
        return "VungleDroid/4.0.3";
    }

    @Override
    public void canShowAd(final HyprMediate.CanShowAdCallback adCallback) {
        // Answers synchronously with the SDK's current playability; there is no wait for an ad to
        // load.
        assertMyLooperIsMainLooper();
        adCallback.OnResult(mVunglePub.isAdPlayable());
    }

    @Override
    public HyprMediateAdapter init(Activity activity, JsonObject providerSpecificState, String userId, final HyprMediateAdapterDelegate inHyprMediateAdapterDelegate) {
        // Wrong-thread calls only throw in debuggable builds
        mCanThrowException = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        assertMyLooperIsMainLooper();

        mHyprMediateAdapterDelegate = inHyprMediateAdapterDelegate;

        if (!providerSpecificState.has(HYPR_MEDIATE_APP_CONFIG_KEY_VUNGLE_APP_ID)) {
            mHyprMediateAdapterDelegate.mediateAdapterFailedToInitializeWithError(this,"Vungle_HyprAdapter could not initialize - appId is a required field");
            return null;
        }
        JsonElement appId = providerSpecificState.get(HYPR_MEDIATE_APP_CONFIG_KEY_VUNGLE_APP_ID);
        // Rejects non-string values such as 123 or an object, which getAsString would otherwise
        // turn into text or fail on.
        if (!appId.isJsonPrimitive() || !appId.getAsJsonPrimitive().isString()) {
            mHyprMediateAdapterDelegate.mediateAdapterFailedToInitializeWithError(this,"Vungle_HyprAdapter could not initialize - appId must be a string");
            return null;
        }
        String appIdString = appId.getAsString();
        if (appIdString.isEmpty()) {
            inHyprMediateAdapterDelegate.mediateAdapterFailedToInitializeWithError(this,"Vungle_HyprAdapter could not initialize - appId cannot be empty");
            return null;
        }

        // The listener is attached only after the SDK is initialized with the app id.
        mVunglePub.init(activity, appIdString);
        vungleListener = new VungleListener();
        mVunglePub.setEventListeners(vungleListener);

        // Rewards are tied to this user id; setUserId replaces it later.
        mVunglePub.getGlobalAdConfig().setIncentivizedUserId(userId);
        mVunglePub.getGlobalAdConfig().setIncentivized(true);

        return this;
    }

    @Override
    public void onPause(Activity mainActivity) {
        assertMyLooperIsMainLooper();
        mVunglePub.onPause();
    }

    @Override
    public void onResume(Activity mainActivity) {
        assertMyLooperIsMainLooper();
        mVunglePub.onResume();
    }

    @Override
    public int requiredAdapterAPIVersion() {
        return REQUIRED_MEDIATION_API_VERSION;
    }

    @Override
    public void setUserId(String userId) {
        assertMyLooperIsMainLooper();
        mVunglePub.getGlobalAdConfig().setIncentivizedUserId(userId);
    }

    @Override
    public void showAd(Activity activity) {
        assertMyLooperIsMainLooper();
        // Playability is checked again because it can change between canShowAd and showAd; losing
        // it is reported as an AD_ERROR.
        if (mVunglePub.isAdPlayable()) {
            mVunglePub.playAd();
        } else {
            mHyprMediateAdapterDelegate.mediateAdapterFailedToDisplay(this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR,
                    Vungle_HyprAdapter.AD_PROVIDER, "Vungle stopped having an ad available just before attempting to play an ad."));
        }
    }

    @Override
    public int version() {
        return ADAPTER_VERSION;
    }

    /**
     * Stays false until init reads the debuggable flag, so calls made before init never throw.
     */
    private boolean mCanThrowException = false;

    protected void assertMyLooperIsMainLooper() {
        // Throws only when the thread is not the main looper and the app is debuggable; otherwise
        // the call goes on.
        if (!(Looper.getMainLooper().equals(Looper.myLooper())) & mCanThrowException) {
            throw new RuntimeException("Expected to be on the main thread, but something went wrong. If you experience this error, please contact publishing@mediation.example.");
        }
    }

    public class VungleListener implements EventListener {
        @Override
        public void onAdEnd(final boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // SDK events can arrive on another thread, so the work is posted to the main looper,
            // which is also what the check inside run expects.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    assertMyLooperIsMainLooper();
                    // Finished is reported before any reward, and the reward only follows a
                    // successful view.
                    mHyprMediateAdapterDelegate.mediateAdapterFinishedDisplaying(Vungle_HyprAdapter.this);
                    if (wasSuccessfulView) {
                        mHyprMediateAdapterDelegate.mediateAdapterRewardReceived(Vungle_HyprAdapter.this);
                    } else {
                        HyprMediateLog.d(FINISHED_WITH_NO_REWARD);
                    }
                }
            });
        }

        /**
         * Left empty; end-of-ad handling happens in onAdEnd.
         */
        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        }

        @Override
        public void onAdStart() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    assertMyLooperIsMainLooper();
                    mHyprMediateAdapterDelegate.mediateStartedDisplaying(Vungle_HyprAdapter.this);
                }
            });
        }

        @Override
        public void onAdUnavailable(final String notificationReason) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    assertMyLooperIsMainLooper();
                    // For a reason "x", the message is "No ad available to play : x".
                    mHyprMediateAdapterDelegate.mediateAdapterFailedToDisplay(Vungle_HyprAdapter.this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR,
                            Vungle_HyprAdapter.AD_PROVIDER, ERROR_NO_AD_AVAILABLE_TO_PLAY + " : " + notificationReason));
                }
            });
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            // Do nothing
        }
    }
}
