/*
 * Connects the AppLovin incentivized interstitial to the mediation layer. init validates an sdkKey
 * string of at least four characters, builds SDK settings with automatic preloading turned off,
 * creates videoAd and starts the first preload. The class is its own load, playback, reward and
 * display listener, so the SDK's callbacks land on its methods and go on to the delegate saved in
 * init. canPreload controls loading: it is cleared when a preload starts and set again when a load
 * succeeds or fails, and canShowAd answers true only when it is set and the ad reports ready.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.gson.hyprmx.JsonElement;
import com.google.gson.hyprmx.JsonObject;

import java.util.Map;

/**
 * This class is the adapter for AppLovin's official SDK.
 * This SDK actually performs a welcome function of having the user ID, enabling us to provide it
 * ourselves.
 */
public class AppLovin_HyprAdapter
        implements HyprMediateAdapter, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener, AppLovinAdDisplayListener {

    /**
     * Stays false until init has checked the sdkKey and read FLAG_DEBUGGABLE; the early config
     * failures leave it false.
     */
    private boolean _canThrowException = false;

    /**
     * A field in the JSON config, expecting the sdk key as a string.
     */
    public static final String kHYPRMediateAppConfigKeyAppLovinSDKKey = "sdkKey";
    /**
     * Returned by version().
     */
    private static final int ADAPTER_VERSION = 11;
    /**
     * Returned by requiredAdapterAPIVersion().
     */
    private static final int REQUIRED_MEDIATION_API_VERSION = 2;

    /**
     * State variable for can show
     */
    protected boolean canPreload;

    /**
     * Adapter delegate
     */
    HyprMediateAdapterDelegate delegate;

    /**
     * Reference to the video ad for showing
     */
    protected AppLovinIncentivizedInterstitial videoAd;


    // Utils.

    /**
     * Returns a human-readable string describing an AppLovin error code.
     */
    private String appLovinErrorCodeToString(int errorCode) {
        assertMyLooperIsMainLooper();
        String string;
        // Turns the known AppLovin codes into messages, for example -102 gives the fetch timeout
        // text; any unlisted code falls through to the default text.
        switch (errorCode) {
            case -900:
                string = "ad request url does not point to a valid, accessible location";
                break;
            case -700:
                string = "there was an error while attempting to preload a native ad";
                break;
            case -600:
                string = "the user exited out of the video early";
                break;
            case -500:
                string = "a reward validation requested timed out (usually due to poor connectivity)";
                break;
            case -400:
                string = "an unknown server-side error occurred";
                break;
            case -300:
                string = "the developer called for a rewarded video before one was available";
                break;
            case -202:
                string = "an attempt to cache a video resource to the filesystem failed; the device may be out of space";
                break;
            case -201:
                string = "an attempt to cache an image resource to the filesystem failed; the device may be out of space";
                break;
            case -200:
                string = "an attempt to cache a resource to the filesystem failed; the device may be out of space";
                break;
            case -103:
                string = "device has no connectivity";
                break;
            case -102:
                string = "a fetch ad request timed out (usually due to poor connectivity)";
                break;
            case -6:
                string = "there was an error while attempting to render a native ad";
                break;
            case -1:
                string = "an unspecified network issue occurred, for instance if the user is in Airplane Mode";
                break;
            case 204:
                string = "no ads are currently eligible for your device & location";
                break;
            default:
                string = "I don't know what happened";
        }
        return string;
    }

    /**
     * Returns a human-readable string describing an AppLovin map.
     */
    private String getMapDescription(Map<?, ?> map) {
        assertMyLooperIsMainLooper();
        final StringBuilder sb = new StringBuilder();
        sb.append("{");

        // A null map gives "{}"; the builder holds only "{" (length 1) before the first entry, so
        // the separator comes before every entry but the first, as in {a=1, b=2}.
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (sb.length() > 1) sb.append(", ");
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        sb.append("}");

        return sb.toString();
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        assertMyLooperIsMainLooper();
        delegate.mediateStartedDisplaying(this);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        assertMyLooperIsMainLooper();
        // Hiding starts loading the next ad at once; canPreload is cleared because that load is
        // now pending, and only then is the delegate told.
        videoAd.preload(this);
        canPreload = false;
        delegate.mediateAdapterFinishedDisplaying(this);
    }

    /**
     * This method can only be called on the main thread
     */
    @Override
    public String adProviderSdkVersion() {
        assertMyLooperIsMainLooper();
        // Returned as a fixed string instead of being read from the SDK.
        return "6.4.2";
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        assertMyLooperIsMainLooper();
        HyprMediateLog.d("AppLovin loaded ad");
        // A finished load allows canShowAd to return true once the ad reports ready.
        canPreload = true;
    }

    /**
     * Throws when called off the main thread, but only in debuggable builds.
     */
    protected void assertMyLooperIsMainLooper() {
        if(!Looper.getMainLooper().equals(Looper.myLooper()) & _canThrowException) {
            throw new RuntimeException("Expected to be on the main thread, but something went wrong. If you experience this error, please contact support@sdk-vendor.example.");
        }
    }

    @Override
    public void canShowAd(final HyprMediate.CanShowAdCallback callback) {
        assertMyLooperIsMainLooper();
        // videoAd.isAdReadyToDisplay() returns true if an ad has been loaded regardless of whether or
        // not it has been preloaded first.  canPreload is true if the ad can be preloaded.  We will
        // fire off a preload if an ad is not ready to display and canPreload is true.
        if (canPreload && videoAd.isAdReadyToDisplay()) {
            callback.OnResult(true);
        } else {
            // When the ad isn't ready but canPreload is set, one preload is started and false is
            // returned; a repeat call before the load finishes sees canPreload false and returns
            // false without starting another.
            if (canPreload) {
                HyprMediateLog.d("AppLovin_HyprAdapter canShowAd: Beginning video preload");
                canPreload = false;
                videoAd.preload(this);
            }
            callback.OnResult(false);
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        assertMyLooperIsMainLooper();
        // If -600 is received, it means the player quit early.
        if (errorCode != -600) {
            HyprMediateLog.d("AppLovin failed to load ad with error: " + appLovinErrorCodeToString(errorCode));
        }

        // Set whatever the error code was, so the next canShowAd can try another preload.
        canPreload = true;
    }

    @Override
    public HyprMediateAdapter init(final Activity activity, final JsonObject data, final String userId, final HyprMediateAdapterDelegate delegate) {
        assertMyLooperIsMainLooper();
        // Each config failure reports to the delegate parameter and returns null, because the
        // field is assigned only after validation.
        if (!data.has(kHYPRMediateAppConfigKeyAppLovinSDKKey)) {
            delegate.mediateAdapterFailedToInitializeWithError(
                    this,
                    "AppLovin_HyprAdapter could not initialize - " + kHYPRMediateAppConfigKeyAppLovinSDKKey + " is a required field");
            return null;
        }
        _canThrowException = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        JsonElement je = data.get(kHYPRMediateAppConfigKeyAppLovinSDKKey);
        // Rejects objects, arrays and non-string primitives, so a number such as 1234 fails here.
        if (!je.isJsonPrimitive() || !je.getAsJsonPrimitive().isString()) {
            delegate.mediateAdapterFailedToInitializeWithError(
                    this,
                    "AppLovin_HyprAdapter could not initialize - " + kHYPRMediateAppConfigKeyAppLovinSDKKey + " must be a string");
            return null;
        }

        final String sdkKey = je.getAsString();

        // Check to make sure the key has at least 4 characters
        if (sdkKey.length() < 4) {
            // For example, a three-character key stops here.
            delegate.mediateAdapterFailedToInitializeWithError(
                    this,
                    "AppLovin_HyprAdapter could not initialize - " + kHYPRMediateAppConfigKeyAppLovinSDKKey + " must contain at least 4 characters");
            return null;
        }

        HyprMediateLog.d("AppLovin_HyprAdapter initializing with sdkKey=" + sdkKey);
        // Saved only after the config has passed every check.
        this.delegate = delegate;

        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        // With automatic preloading off, ads load only through the explicit preload calls in this
        // class.
        settings.setAutoPreloadTypes("NONE");
        settings.setAutoPreloadSizes("NONE");
        settings.setVerboseLogging(true);

        // The SDK instance is obtained for this key and settings, and the interstitial is built on
        // it.
        videoAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(sdkKey, settings, activity));
        videoAd.setUserIdentifier(userId);
        // Cleared because the preload below is still pending; adReceived or failedToReceiveAd sets
        // it back.
        canPreload = false;
        videoAd.preload(this);
        return this;
    }

    @Override
    public void onPause(final Activity activity) {
        // Only the thread check; no lifecycle work is done.
        assertMyLooperIsMainLooper();
    }

    @Override
    public void onResume(final Activity activity) {
        assertMyLooperIsMainLooper();
    }

    @Override
    public int requiredAdapterAPIVersion() {
        assertMyLooperIsMainLooper();
        return REQUIRED_MEDIATION_API_VERSION;
    }

    @Override
    public void setUserId(final String userId) {
        assertMyLooperIsMainLooper();
        // Forwards the new ID to the existing videoAd, so init must have succeeded first.
        videoAd.setUserIdentifier(userId);
    }

    @Override
    public void showAd(final Activity activity) {
        assertMyLooperIsMainLooper();
        // The adapter itself is passed for all three listener arguments, so the playback, reward
        // and display callbacks arrive here.
        videoAd.show(activity, this, this, this);
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd ad) {
        assertMyLooperIsMainLooper();
        // Reports both start and finish, so the delegate sees a complete display cycle with no
        // reward.
        delegate.mediateStartedDisplaying(this);
        HyprMediateLog.d("User skipped ad");
        delegate.mediateAdapterFinishedDisplaying(this);
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map response) {
        assertMyLooperIsMainLooper();
        // Quota and rejection responses become REWARD_ERROR reports whose detail is the response
        // map text.
        delegate.mediateAdapterErrorOccurred(
                this,
                new HyprMediateError(
                        HyprMediateError.ErrorType.REWARD_ERROR,
                        "didExceedQuotaWithResponse",
                        getMapDescription(response)));
    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map response) {
        assertMyLooperIsMainLooper();
        delegate.mediateAdapterErrorOccurred(
                this,
                new HyprMediateError(
                        HyprMediateError.ErrorType.REWARD_ERROR,
                        "userRewardRejected",
                        getMapDescription(response)));
    }

    /**
     * Called when AppLovin has verified the reward; passes the reward on to the delegate.
     */
    @Override
    public void userRewardVerified(AppLovinAd ad, Map response) {
        assertMyLooperIsMainLooper();
        HyprMediateLog.d("AppLovin received reward response " + getMapDescription(response));
        // Only a verified reward reaches the delegate; the response map is just logged.
        delegate.mediateAdapterRewardReceived(this);
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int errorCode) {
        assertMyLooperIsMainLooper();
        // Code -600 marks an early exit by the user and is ignored; every other code becomes a
        // REWARD_ERROR.
        if (errorCode != -600) {
            delegate.mediateAdapterErrorOccurred(
                    this,
                    new HyprMediateError(
                            HyprMediateError.ErrorType.REWARD_ERROR,
                            "validationRequestFailed",
                            appLovinErrorCodeToString(errorCode)));
        }
    }

    @Override
    public int version() {
        assertMyLooperIsMainLooper();
        return ADAPTER_VERSION;
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        assertMyLooperIsMainLooper();
        // Playback events are only logged; rewards come through userRewardVerified instead.
        HyprMediateLog.d("AppLovin began video playback");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        assertMyLooperIsMainLooper();
        // percentViewed and fullyWatched are not used; the reward decision is left to the reward
        // callbacks.
        HyprMediateLog.d("AppLovin ended video playback");
    }
}
