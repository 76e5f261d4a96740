/*
 * Connects the mediation layer to the Chartboost SDK for rewarded video at the "Default" location.
 * init checks the appID and appSignature properties, starts the SDK, and replays create, start and
 * resume for the main activity. It then registers for application activity lifecycle callbacks, so
 * later transitions of that activity, or of a recreated one of the same class, reach the SDK.
 * canShowAd and showAd query and play the cached video, and the inner CBDelegate turns SDK
 * callbacks into calls on the mediation delegate. mTryingShowingVideo is shared between showAd and
 * CBDelegate, so load failures are reported only while a show is pending.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.gson.hyprmx.JsonObject;

/**
 * Chartboost Adapter to find a Chartboost Rewarded Video to play. 
 */
public class Chartboost_HyprAdapter implements HyprMediateAdapter, Application.ActivityLifecycleCallbacks
{
	/**
	 * Keys read from the network properties JSON in init; both values must be non-empty strings,
	 * or init fails.
	 */
	protected static final String HYPR_MEDIATE_APP_CONFIG_KEY_APP_ID = "appID";
	protected static final String HYPR_MEDIATE_APP_CONFIG_KEY_APP_SIGNATURE = "appSignature";
	/**
	 * Read from inside the custom_info object by getUnity3DVersion.
	 */
	private static final String UNITY_3D_VERSION_KEY = "unityVersion";
	private static final String CUSTOM_INFO_KEY = "custom_info";

	private static final String ADAPTER_NAME = "Chartboost";
	/**
	 * Returned by requiredAdapterAPIVersion.
	 */
	private static final int REQUIRED_MEDIATION_API_VERSION = 2;
    /**
     * Returned by version and used as the last part of the mediation string sent to the SDK in
     * init.
     */
    private static final int ADAPTER_VERSION = 11;

	protected HyprMediateAdapterDelegate delegate = null;
	protected CBDelegate cbDelegate = null;

	/**
	 * False until init reads the debuggable flag, so main-thread checks are silent in release
	 * builds and before init.
	 */
	private boolean _canThrowException = false;

	protected String mAppID = null;
	protected String mAppSignature = null;
    /**
     * Class name kept so onActivityCreated can recognise a recreated main activity after the
     * tracked instance is destroyed.
     */
    protected String mMainActivityClass = null;
    /**
     * Null between the destruction of the tracked activity and the adoption of a new one; the
     * lifecycle forwarders compare against it by identity.
     */
    protected Activity mMainActivity = null;

	/**
	 * Set by showAd, cleared by willDisplayVideo or after one load failure is reported; read only
	 * by didFailToLoadRewardedVideo.
	 */
	protected boolean mTryingShowingVideo = false;

	@Override
	public String adProviderSdkVersion()
	{
		return Chartboost.getSDKVersion();
	}

	@Override
	public void canShowAd(HyprMediate.CanShowAdCallback callback) {
		assertMyLooperIsMainLooper();
		boolean hasAd = chartboostHasRewardedVideo();
		// With no cached video, a cache request starts, but the answer is still false right away;
		// the cache result comes later through didCacheRewardedVideo, which only logs, so only a
		// later canShowAd call can see it.
		if (!hasAd) {
			HyprMediateLog.d("Chartboost has No Video to show, requesting cache");
			Chartboost.cacheRewardedVideo("Default");
		}
		callback.OnResult(hasAd);
	}

	/**
	 * Protected wrappers over the static SDK calls, which subclasses can override.
	 */
	protected boolean chartboostHasRewardedVideo()
	{
        return Chartboost.hasRewardedVideo("Default");
	}

    protected void chartboostShowRewardedVideo() {
        Chartboost.showRewardedVideo("Default");
    }
	
	private void assertMyLooperIsMainLooper() {
		// Throws only when the app is debuggable and the caller is off the main looper; otherwise
		// it does nothing.
		if(_canThrowException && !Looper.getMainLooper().equals(Looper.myLooper())) {
			throw new RuntimeException("Expected to be on the main thread, but something went wrong. If you experience this error, please contact publishing@mediation.example.");
		}
	}

	private boolean isRunningWithinUnity3d() {
		boolean ret = true ;
		try {
			// Passing false loads the class without initializing it; only whether it exists
			// matters.
			Class.forName("com.unity3d.player.UnityPlayer", false , getClass().getClassLoader()) ;
		} catch (ClassNotFoundException cnfe) {
			ret = false ;
		}
		HyprMediateLog.d("Is running within Unity 3D = " + ret);
		return ret ;
	}

	/**
	 * Helper function to get the unity version from the server properties
	 * @return the unity version
	 */
	String getUnity3DVersion(JsonObject props) {
		String version = "Unknown Version";
		try {
			if (props.has(CUSTOM_INFO_KEY)) {
				// For custom_info of {"unityVersion":"5.6"} this gives "5.6". If custom_info is
				// not an object, or has no unityVersion, Gson throws a RuntimeException, which is
				// caught, and the default is kept.
				version = props.getAsJsonObject(CUSTOM_INFO_KEY).get(UNITY_3D_VERSION_KEY).getAsString();
			}
		} catch (RuntimeException ex) {
			HyprMediateLog.d("Could not parse unity ads from custom ID");
		}

		return version;
	}

	@Override
	public HyprMediateAdapter init(Activity mainActivity, JsonObject mediateAdapterNetworkProperties, String customId, HyprMediateAdapterDelegate delegate) {

		assertMyLooperIsMainLooper();
        // Turns the manifest's debuggable bit into the switch for main-thread assertions and full
        // SDK logging.
        _canThrowException = (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		this.delegate = delegate;

		// Check to make sure the app ID was set
		if(!mediateAdapterNetworkProperties.has(HYPR_MEDIATE_APP_CONFIG_KEY_APP_ID))
		{
			// Each validation failure reports through the delegate and returns null before any SDK
			// call, so a rejected config leaves the SDK untouched.
			delegate.mediateAdapterFailedToInitializeWithError(this, "Chartboost_HyprAdapter could not initialize - " + 
					HYPR_MEDIATE_APP_CONFIG_KEY_APP_ID + " is a required field");
			return null;
		}

		// getAsString throws for a JSON object, array or null value; the catch leaves mAppID
		// unset, so the empty check below reports it.
		try{
		// Store the app ID
		mAppID = mediateAdapterNetworkProperties.get(HYPR_MEDIATE_APP_CONFIG_KEY_APP_ID).getAsString();
		} catch (RuntimeException re){
			HyprMediateLog.d("Problem parsing app id");
		}
		// Verify that the app ID was a non-empty string
		if(mAppID == null || mAppID.isEmpty())
		{
			delegate.mediateAdapterFailedToInitializeWithError(this, "Chartboost_HyprAdapter could not initialize - " + 
					HYPR_MEDIATE_APP_CONFIG_KEY_APP_ID + " must be a non-empty string");
			return null;
		}

		// Check to make sure the app signature was set in the config json
		if(!mediateAdapterNetworkProperties.has(HYPR_MEDIATE_APP_CONFIG_KEY_APP_SIGNATURE))
		{
			delegate.mediateAdapterFailedToInitializeWithError(this, "Chartboost_HyprAdapter could not initialize - expected key " + 
					HYPR_MEDIATE_APP_CONFIG_KEY_APP_SIGNATURE);
			return null;
		}

		// Get the app signature from the config json
		try{
		mAppSignature = mediateAdapterNetworkProperties.get(HYPR_MEDIATE_APP_CONFIG_KEY_APP_SIGNATURE).getAsString();
		} catch (RuntimeException re){
		HyprMediateLog.d("Problem parsing appSignature");
		}

		// Verify that the app signature is a non-empty string
		if(mAppSignature == null || mAppSignature.isEmpty())
		{
			delegate.mediateAdapterFailedToInitializeWithError(this, "Chartboost_HyprAdapter could not initialize - " + 
					HYPR_MEDIATE_APP_CONFIG_KEY_APP_SIGNATURE + " must be a non-empty string");
			return null;
		}

		HyprMediateLog.d("Chartboost_HyprAdapter initializing with appId=" + mAppID);

		// One instance is created here and handed to the SDK at setDelegate below and again when
		// onActivityCreated restarts the SDK.
		cbDelegate = new CBDelegate();

		// The SDK is started before the framework, logging, delegate and lifecycle calls that
		// follow.
		Chartboost.startWithAppId(mainActivity, mAppID, mAppSignature);

		if (isRunningWithinUnity3d()) {
			String version = getUnity3DVersion(mediateAdapterNetworkProperties);
			HyprMediateLog.i("Setting Chartboost Unity Version Framework to " + version);
			Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, version);
		}

		if (_canThrowException) {
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		}

        // Track the main activity so Chartboost gets its lifecycle events
        mMainActivity = mainActivity;
        // The class name is stored before registering, so onActivityCreated never sees it null.
        mMainActivityClass = mainActivity.getClass().getName();
        // Every activity in the app now reaches these callbacks; the handlers forward only those
        // matching mMainActivity.
        mainActivity.getApplication().registerActivityLifecycleCallbacks(this);

        Chartboost.setDelegate(cbDelegate);
        // Registered callbacks report only transitions after registration, so the activity's
        // create, start and resume are replayed by hand.
        Chartboost.onCreate(mainActivity);
		Chartboost.onStart(mainActivity);
		Chartboost.onResume(mainActivity);
		// Requests the first video now; auto-caching lets the SDK refill the cache after plays.
		Chartboost.cacheRewardedVideo("Default");

		Chartboost.setAutoCacheAds(true);

		Chartboost.setCustomId(customId);
        // With a mediation version of 5 this sends "HyprMediate-5-11".
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationDraraTix, "HyprMediate-" + HyprMediate.getInstance().version() + "-" + ADAPTER_VERSION);

		return this;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only a new instance of the same class as the original main activity, arriving after the
        // old one was destroyed, is adopted and gets Chartboost restarted with the same
        // credentials and delegate before its create event, as in init.
        if (mMainActivity == null && mMainActivityClass.equals(activity.getClass().getName())) {
            mMainActivity = activity;
            // Only create is forwarded here; start and resume then pass through onActivityStarted
            // and onActivityResumed, since the adopted instance now matches.
            Chartboost.startWithAppId(mMainActivity, mAppID, mAppSignature);
            Chartboost.setDelegate(cbDelegate);
            Chartboost.onCreate(mMainActivity);
        }
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
        // Clearing the field is what lets onActivityCreated adopt the next instance of the same
        // class.
        if (activity == mMainActivity) {
            Chartboost.onDestroy(activity);
            mMainActivity = null;
        }
	}

	@Override
	public void onActivityPaused(Activity activity) {
        if (activity == mMainActivity) {
            Chartboost.onPause(activity);
        }
	}

	/**
	 * Lifecycle reaches the SDK through the activity callbacks above, so the adapter-level resume
	 * and pause hooks do nothing.
	 */
	@Override
    public void onResume(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
        if (activity == mMainActivity) {
            Chartboost.onResume(activity);
        }
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
        if (activity == mMainActivity) {
            Chartboost.onStart(activity);
        }
	}

	@Override
	public void onActivityStopped(Activity activity) {
        if (activity == mMainActivity) {
            Chartboost.onStop(activity);
        }
	}

    @Override
    public void onPause(Activity activity) {

    }

	@Override
	public int requiredAdapterAPIVersion()
	{
		return REQUIRED_MEDIATION_API_VERSION;
	}

	protected void resetDelegate()
	{
		// Only the field is replaced; the SDK keeps the previous instance until a restart in
		// onActivityCreated calls setDelegate with this one.
		cbDelegate = new CBDelegate();
	}

	@Override
	public void setUserId(String userId) {
		assertMyLooperIsMainLooper();
		// Replaces the custom ID given to init.
		Chartboost.setCustomId(userId);
	}

	@Override
	public void showAd(Activity mainActivity) {
		assertMyLooperIsMainLooper();
		// Checked again at show time, because a video reported by canShowAd may no longer be
		// cached.
		if (chartboostHasRewardedVideo()) {
			mTryingShowingVideo = true;
			chartboostShowRewardedVideo();
		} else {
			delegate.mediateAdapterFailedToDisplay(this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, ADAPTER_NAME, "Chartboost stopped having an ad available just before attempting to play an ad."));
		}
	}

	@Override
	public int version() {
		assertMyLooperIsMainLooper();
        return ADAPTER_VERSION;
	}

	/**
	 * An inner class, so each callback reaches the outer delegate and mTryingShowingVideo; every
	 * callback asserts the main thread and logs.
	 */
	public class CBDelegate extends ChartboostDelegate
	{ 
		@Override
		public void didCacheRewardedVideo(String location)
		{
			assertMyLooperIsMainLooper();
			HyprMediateLog.d(String.format("%s didCacheRewardedVideo(%s)", ADAPTER_NAME, (location == null ? "null" : location)));
		}

		@Override
		public void didClickRewardedVideo(String location)
		{
			assertMyLooperIsMainLooper();
			HyprMediateLog.d(String.format("%s didClickRewardedVideo(%s)", ADAPTER_NAME, (location == null ? "null" : location)));
		}

		@Override
		public void didCloseRewardedVideo(String location)
		{
			assertMyLooperIsMainLooper();
			HyprMediateLog.d(String.format("%s didCloseRewardedVideo(%s)", ADAPTER_NAME, (location == null ? "null" : location)));
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward)
		{
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("Chartboost didCompleteRewardedVideo(" + location + "," + reward + ")");
			// The reward is reported on completion, and finishing is reported separately on
			// dismiss, so a watched video gives reward, then finished.
			delegate.mediateAdapterRewardReceived(Chartboost_HyprAdapter.this);
		}

		@Override
		public void didDismissRewardedVideo(String location)
		{
			assertMyLooperIsMainLooper();
			HyprMediateLog.d(String.format("%s didDismissRewardedVideo(%s)", ADAPTER_NAME, (location == null ? "null" : location)));
			// Dismissal ends the display whether or not the video completed.
			delegate.mediateAdapterFinishedDisplaying(Chartboost_HyprAdapter.this);
		}

		@Override
		public void didDisplayRewardedVideo(String location)
		{
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("Chartboost didDisplayRewardedVideo " + location);
		}

		@Override 
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
		{ 
			assertMyLooperIsMainLooper();
			HyprMediateLog.d(String.format("%s didFailToLoadRewardedVideo(%s, %s)", ADAPTER_NAME, (location == null ? "null" : location), error));
			// Only report errors that occurred while attempting to show a rewarded video
			if(mTryingShowingVideo) 
			{
				delegate.mediateAdapterFailedToDisplay(Chartboost_HyprAdapter.this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, ADAPTER_NAME, "Chartboost " + error));
				mTryingShowingVideo = false;
			}
		} 
		
		@Override
		public boolean shouldDisplayRewardedVideo(String location)
		{ 
			assertMyLooperIsMainLooper();
			HyprMediateLog.d(String.format("%s shouldDisplayRewardedVideo(%s)", ADAPTER_NAME, (location == null ? "null" : location)));
			// Always lets the SDK display the video.
			return true;
		}

		@Override 
		public void willDisplayVideo(String location)
		{
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("Chartboost willDisplayVideo " + location);
			// Once display starts, a show is no longer pending, so later cache failures are not
			// reported as display failures.
			mTryingShowingVideo = false;
			delegate.mediateStartedDisplaying(Chartboost_HyprAdapter.this);
		}
    }
}
