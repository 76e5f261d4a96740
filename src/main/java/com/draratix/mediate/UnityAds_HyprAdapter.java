/*
 * Connects the mediation layer to Unity Ads. init checks that gameID is a non-empty string,
 * commits mediation metadata, and initializes the SDK with this adapter as its listener. showAd
 * checks readiness, then passes the stored user ID as the server ID before each show. The listener
 * callbacks map start, finish and error events to the mediation delegate. The adapter-level pause
 * and resume hooks do nothing.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.google.gson.hyprmx.JsonElement;
import com.google.gson.hyprmx.JsonObject;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityAds_HyprAdapter implements HyprMediateAdapter, IUnityAdsListener 
{
    public static final String ADAPTER_NAME = "UnityAds";
	public static final int REQUIRED_MEDIATION_API_VERSION = 2;

    public static final int ADAPTER_VERSION = 11;
    private static final String UNITYADS_ERROR_ON_SHOW_MESSAGE = "An error occurred attempting to show an ad with Unity Ads";
    private static final String UNITYADS_SKIPPED_VIDEO_MESSAGE = "User skipped video";

	public static final String DRARATIX = "DraraTix";
	public static final String GAME_ID = "gameID";

	protected HyprMediateAdapterDelegate mHyprMediateAdapterDelegate;
	
	/**
	 * Set in init from the debuggable flag; it also turns on SDK debug mode.
	 */
	private boolean mCanThrowException = false;
	/**
	 * Set by init and setUserId and read only when an ad is shown.
	 */
	private String mUserID = "";

    @Override
	public String adProviderSdkVersion()
	{
		return UnityAds.getVersion();
	}

	protected void assertMyLooperIsMainLooper() {
		if(mCanThrowException && !Looper.getMainLooper().equals(Looper.myLooper())) {
			throw new RuntimeException("Expected to be on the main thread, but something went wrong. If you experience this error, please contact publishing@mediation.example.");
		}
	}
	
	@Override 
	public void canShowAd(HyprMediate.CanShowAdCallback callback) {
		// Answers from isReady alone, without asking the SDK to load anything.
		callback.OnResult(unityAdsCanShowAd());
	}
	
	@Override 
	public HyprMediateAdapter init(Activity activity, JsonObject mediateAdapterNetworkProperties, String userID, HyprMediateAdapterDelegate delegate) 
	{
        mCanThrowException = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// The flag is set first, so in debuggable builds this check can throw.
		assertMyLooperIsMainLooper();
		UnityAds.setDebugMode(mCanThrowException);
		
		if(!mediateAdapterNetworkProperties.has(GAME_ID))
		{
			delegate.mediateAdapterFailedToInitializeWithError(this, "UnityAds_HyprAdapter could not initialize - " + 
					GAME_ID + " is a required field");
			return null;
		}

		JsonElement gameIDElement = mediateAdapterNetworkProperties.get(GAME_ID);
		// A number such as 12345 is a JSON primitive but not a string, so it is rejected here, as
		// are objects, arrays and null.
		if(!gameIDElement.isJsonPrimitive() || !gameIDElement.getAsJsonPrimitive().isString())
		{
			delegate.mediateAdapterFailedToInitializeWithError(this, "UnityAds_HyprAdapter could not initialize - " + 
					GAME_ID + " must be a string");
			return null;
		}

		String gameID = gameIDElement.getAsString();

		if(gameID.isEmpty())
		{
			delegate.mediateAdapterFailedToInitializeWithError(this, "UnityAds_HyprAdapter could not initialize - " + 
					GAME_ID + " cannot be empty");
			return null;
		}

		HyprMediateLog.i("UnityAds_HyprAdapter initializing with gameId=" + gameID);
		// Delegate and user ID are stored only after validation passes.
		mHyprMediateAdapterDelegate = delegate;
		mUserID = userID;

		MediationMetaData mediationMetaData = new MediationMetaData(activity);
		mediationMetaData.setName(DRARATIX);
		mediationMetaData.setVersion(Integer.toString(HyprMediate.getInstance().version()));
		// Metadata is committed before initialize, so the SDK has it when it starts.
		mediationMetaData.commit();

		UnityAds.initialize(activity, gameID, this);
		
		return this;
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}
	
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
	{
		HyprMediateLog.d("onUnityAdsError - " + message + " - " + unityAdsError.name() + " - " + unityAdsError.toString());
		mHyprMediateAdapterDelegate.mediateAdapterErrorOccurred(this, 
				new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, unityAdsError.name(), unityAdsError.toString()));
	}

	@Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
	{
		HyprMediateLog.d("onUnityAdsFinish - " + placementId);
		// After the switch, finished is always reported: COMPLETED gives reward, then finished;
		// SKIPPED gives only finished; ERROR gives an error, then finished.
		switch (finishState)
		{
			case ERROR:
				mHyprMediateAdapterDelegate.mediateAdapterErrorOccurred(this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, ADAPTER_NAME, UNITYADS_ERROR_ON_SHOW_MESSAGE));
				break;
			case SKIPPED:
				HyprMediateLog.d(UNITYADS_SKIPPED_VIDEO_MESSAGE);
				break;
			case COMPLETED:
				mHyprMediateAdapterDelegate.mediateAdapterRewardReceived(this);
				break;
		}

		mHyprMediateAdapterDelegate.mediateAdapterFinishedDisplaying(this);
    }

	@Override
    public void onUnityAdsReady(String placementId) 
	{
		HyprMediateLog.d("onUnityAdsReady - " + placementId);
    }

	@Override
    public void onUnityAdsStart(String placementId) 
	{
		HyprMediateLog.d("onUnityAdsStart - " + placementId);
        mHyprMediateAdapterDelegate.mediateStartedDisplaying(this);
    }

	@Override
	public int requiredAdapterAPIVersion()
	{
		return REQUIRED_MEDIATION_API_VERSION;
	}

	@Override
    public void setUserId(String userId) 
	{
		// Takes effect at the next show, when unityAdsShowAd commits it as the server ID.
		mUserID = userId;		
	}
	
	@Override
	public void showAd(Activity activity)
	{
		// Failure to display is reported when the SDK is not ready at show time.
		if (unityAdsCanShowAd())
		{
			unityAdsShowAd(activity);
		}
		else
		{
			mHyprMediateAdapterDelegate.mediateAdapterFailedToDisplay(this,
					new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, ADAPTER_NAME, UNITYADS_ERROR_ON_SHOW_MESSAGE));
		}
	}

	/**
	 * Protected wrappers over the static SDK calls, which subclasses can override.
	 */
	protected boolean unityAdsCanShowAd() {
		return UnityAds.isReady();
	}

	protected void unityAdsShowAd(Activity activity) {
		// The server ID is committed before each show, so the latest user ID applies to that ad.
		PlayerMetaData playerMetaData = new PlayerMetaData(activity);
		playerMetaData.setServerId(mUserID);
		playerMetaData.commit();
		UnityAds.show(activity);
	}

	@Override
	public int version() {
        return ADAPTER_VERSION;
	}
}
