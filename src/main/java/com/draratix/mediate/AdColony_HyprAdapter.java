/*
 * Connects the AdColony SDK to the mediation layer through the HyprMediateAdapter contract. init
 * validates the JSON config (an appID string and a zoneIds array), configures AdColony with the
 * first usable zone, registers itself as reward listener and issues the first request. Every
 * request goes through requestAd, which isRequestInProgress guards against duplicates; the inner
 * InterstitialListener stores an accepted fill, clears that flag, and requests again after an ad
 * closes or expires. canShowAd and showAd read the stored interstitial, and all outcomes go to the
 * delegate saved in init. Most methods start with the main-thread check, which can only throw
 * after init has found a debuggable app.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.google.gson.hyprmx.JsonArray;
import com.google.gson.hyprmx.JsonElement;
import com.google.gson.hyprmx.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the adapter for AdColony's official SDK.
 */
public class AdColony_HyprAdapter implements HyprMediateAdapter, AdColonyRewardListener {

	public static final String ADAPTER_NAME = "AdColony";

	/**
	 * A field in the JSON config, expecting the app ID as a string.
	 */
	protected static final String HYPR_MEDIATE_APP_CONFIG_APP_ID = "appID";

	/**
	 * A field in the JSON config, expecting the zone IDs as an array of strings.
	 */
	protected static final String HYPR_MEDIATE_APP_CONFIG_ZONE_ID = "zoneIds";

	/**
	 * Returned by version().
	 */
	private static final int ADAPTER_VERSION = 13;

	/**
	 * Returned by requiredAdapterAPIVersion().
	 */
	private static final int REQUIRED_MEDIATION_API_VERSION = 2;

	/**
	 * Stays null until init runs; the failure paths and the listener callbacks report through it.
	 */
	protected HyprMediateAdapterDelegate delegate = null;

	/**
	 * Last fill that onRequestFilled accepted; only onRequestNotFilled sets it back to null.
	 */
	protected AdColonyInterstitial mAdColonyInterstitial;
	private InterstitialListener mAdColonyInterstitialListener;
	/**
	 * First non-empty zone from the config; every request and the configure call use it.
	 */
	protected String mZoneId;
	/**
	 * Set when a request is issued; cleared when requestInterstitial returns false, when an
	 * acceptable fill arrives, or when the request is not filled.
	 */
	protected boolean isRequestInProgress = false;

	/**
	 * Stays false until init reads FLAG_DEBUGGABLE, so the thread check cannot throw before then.
	 */
	private boolean _canThrowException = false;

	/**
	 * False when nothing is stored, otherwise whatever show() reports; showAd turns false into a
	 * display failure.
	 */
	protected boolean adColonyShowAd() {
		return mAdColonyInterstitial != null &&
				mAdColonyInterstitial.show();
	}

	@Override
	public String adProviderSdkVersion() {
		assertMyLooperIsMainLooper();
		return AdColony.getSDKVersion();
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

		// Availability is read before requestAd runs, so the callback reports the state at call
		// time; a missing ad starts a request, which does nothing if one is already pending.
		boolean adAvailable = isAdAvailable();
		if(!adAvailable) requestAd();

		callback.OnResult(adAvailable);
	}

	@Override
	public HyprMediateAdapter init(final Activity activity, final JsonObject data, final String userId, final HyprMediateAdapterDelegate delegate) {
		assertMyLooperIsMainLooper();
		// Non-zero only when the app's manifest marks it debuggable.
		_canThrowException = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		this.delegate = delegate;

		String appId = null;
		List<String> zones = new ArrayList<>();

		// Each config failure reports to the delegate passed as a parameter and returns null
		// instead of the adapter.
		if(!data.has(HYPR_MEDIATE_APP_CONFIG_APP_ID) ) {
				delegate.mediateAdapterFailedToInitializeWithError(
						this,
						"AdColony_HyprAdapter could not initialize - " + HYPR_MEDIATE_APP_CONFIG_APP_ID + " is a required field");
				return null;
		} else {
			// If converting the value throws, the error is only logged and appId stays null, so
			// the check below reports it.
			try {
				appId = data.get(HYPR_MEDIATE_APP_CONFIG_APP_ID).getAsString();
			} catch (RuntimeException e) {
				HyprMediateLog.d("Problem parsing app id");
			}

			if (appId == null || appId.isEmpty()) {
				delegate.mediateAdapterFailedToInitializeWithError(
						this,
						"AdColony_HyprAdapter could not initialize - " + HYPR_MEDIATE_APP_CONFIG_APP_ID + " must be a non-empty string");
				return null;
			}
		}

		if(!data.has(HYPR_MEDIATE_APP_CONFIG_ZONE_ID)) {
			delegate.mediateAdapterFailedToInitializeWithError(
					this,
					"AdColony_HyprAdapter could not initialize - expected key " + HYPR_MEDIATE_APP_CONFIG_ZONE_ID);
			return null;
		} else {
			JsonElement rawZoneId = data.get(HYPR_MEDIATE_APP_CONFIG_ZONE_ID);
			if(!rawZoneId.isJsonArray()) {
				delegate.mediateAdapterFailedToInitializeWithError(
						this,
						"AdColony_HyprAdapter could not initialize - expected " + HYPR_MEDIATE_APP_CONFIG_ZONE_ID + " to be an array");
				return null;
			} else {
				JsonArray zoneArray = rawZoneId.getAsJsonArray();
				// Entries that throw on conversion are logged and skipped, and empty strings are
				// dropped; for example ["", "z1", "z2"] gives zones [z1, z2], mZoneId "z1" and the
				// multiple-zones log line.
				for(int i=0; i<zoneArray.size(); i++) {
					try {
						String id = zoneArray.get(i).getAsString();
						if (!id.isEmpty()) {
							zones.add(id);
						}
					} catch (RuntimeException e) {
						HyprMediateLog.d("Problem parsing zone id");
					}
				}

				if(zones.size() == 0) {
					delegate.mediateAdapterFailedToInitializeWithError(
							this,
							"AdColony_HyprAdapter could not initialize - at least one zone is required to play ads");
					return null;
				}
				mZoneId = zones.get(0);

				if(zones.size() > 1) {
					HyprMediateLog.d("AdColony adapter has multiple zones.  " +
							"We will only be using the first one.  Zone = " + mZoneId);
				}
			}
		}

		HyprMediateLog.d("AdColony_HyprAdapter initializing with appId=" + appId);
		// Created before the first requestAd, which hands it to requestInterstitial.
		mAdColonyInterstitialListener = new InterstitialListener();

		AdColonyAppOptions appOptions = new AdColonyAppOptions();
		appOptions.setUserID(userId);
		// A false result is only logged; init still continues and returns this.
		if (!AdColony.configure(activity, appOptions, appId, mZoneId)) {
			HyprMediateLog.w("AdColony not configured correctly.");
		}
		// Routes reward results to onReward below.
		AdColony.setRewardListener(this);

		requestAd();
		return this;
	}

	protected boolean isAdAvailable() {
		assertMyLooperIsMainLooper();
		// An expired interstitial counts as unavailable, so canShowAd will request a new one.
		return mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
	}

	@Override
	public void onPause(final Activity activity) {}

	@Override
	public void onResume(final Activity activity) {}

	@Override
	public void onReward(final AdColonyReward reward) {
		assertMyLooperIsMainLooper();

		HyprMediateLog.d("AdColony onReward success = " + reward.success());

		// An unsuccessful reward is only logged; the delegate hears nothing.
		if (reward.success()) {
			delegate.mediateAdapterRewardReceived(this);
		} else {
			HyprMediateLog.d("AdColony reported an unsuccessful viewing.");
		}
	}

	protected void requestAd() {
		assertMyLooperIsMainLooper();

		// A second call while a request is pending is ignored.
		if(isRequestInProgress) {
			HyprMediateLog.d("AdColony ad request already in progress.");
		} else {
			isRequestInProgress = true;

			// A synchronous false reports an AD_ERROR and clears the flag, so a later canShowAd
			// can retry.
			if(!AdColony.requestInterstitial(mZoneId, mAdColonyInterstitialListener)) {
				delegate.mediateAdapterErrorOccurred(
						this,
						new HyprMediateError(
								HyprMediateError.ErrorType.AD_ERROR,
								"Ad Colony",
								"AdColony failed when requesting an ad"));
				isRequestInProgress = false;
			}
		}
	}

	@Override
	public int requiredAdapterAPIVersion() {
		assertMyLooperIsMainLooper();
		return REQUIRED_MEDIATION_API_VERSION;
	}

	@Override
	public void setUserId(final String userId) {
		assertMyLooperIsMainLooper();

		// The new options carry only the user ID.
		AdColonyAppOptions appOptions = new AdColonyAppOptions();
		appOptions.setUserID(userId);
		AdColony.setAppOptions(appOptions);
	}

	@Override
	public void showAd(final Activity activity) {
		assertMyLooperIsMainLooper();
		if(!adColonyShowAd()) {
			delegate.mediateAdapterFailedToDisplay(this, new HyprMediateError(
					HyprMediateError.ErrorType.AD_ERROR,
					"showAd failed",
					"AdColony stopped having an ad available just before attempting to play an ad."));
		}
	}

	@Override
	public int version() {
		assertMyLooperIsMainLooper();
		return ADAPTER_VERSION;
	}

	class InterstitialListener extends AdColonyInterstitialListener {
		@Override
		public void onClosed(final AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onClosed " + ad.getZoneID());
			// The delegate is told first, then a replacement ad is requested.
			delegate.mediateAdapterFinishedDisplaying(AdColony_HyprAdapter.this);

			requestAd();
		}

		@Override
		public void onExpiring(final AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onExpiring " + ad.getZoneID());

			// The stored interstitial is kept until a new fill replaces it.
			requestAd();
		}

		@Override
		public void onIAPEvent(final AdColonyInterstitial ad, final String productId, final int engagementType) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onIAPEvent " + ad.getZoneID());
		}

		@Override
		public void onOpened(final AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onOpened " + ad.getZoneID());
			delegate.mediateStartedDisplaying(AdColony_HyprAdapter.this);
		}

		@Override
		public void onRequestFilled(final AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			// The zone's type, reward and validity settings decide whether the fill is accepted.
			final AdColonyZone zone = AdColony.getZone(ad.getZoneID());
			HyprMediateLog.d("AdColony onRequestFilled for zone " + zone.getZoneID());

			// Only valid, rewarded interstitial zones (zone type 0) are accepted
			if(!zone.isValid() ||
					zone.getZoneType() != 0 ||
					!zone.isRewarded()) {

				// The rejected ad is not stored; the message lists each failed test, for example a
				// valid rewarded zone of type 1 adds only " Zone is not interstitial."
				delegate.mediateAdapterErrorOccurred(
						AdColony_HyprAdapter.this,
						new HyprMediateError(
								HyprMediateError.ErrorType.AD_ERROR,
								"Request Error",
								"AdColony request filled for zone " + zone.getZoneID() + "." +
										((zone.getZoneType() != 0) ? " Zone is not interstitial." : "") +
										((zone.isRewarded()) ? "" : " Zone is not rewarded.") +
										((zone.isValid()) ? "" : " Zone is not valid.") +
										" Ad will not be shown."
						));
			} else {
				mAdColonyInterstitial = ad;
				isRequestInProgress = false;
			}
		}

		@Override
		public void onRequestNotFilled(final AdColonyZone zone) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d(
				"AdColony onRequestNotFilled for zone " + zone.getZoneID() + "." +
				((zone.getZoneType() != 0) ? " Zone is not interstitial." : "") +
				((zone.isRewarded()) ? "" : " Zone is not rewarded.") +
				((zone.isValid()) ? "" : " Zone is not valid."));

			// Dropping the stored ad makes isAdAvailable false, and clearing the flag lets the
			// next canShowAd start a new request.
			mAdColonyInterstitial = null;
			isRequestInProgress = false;
		}
	}
}
