// Stand-in for the AppLovin SDK (com.applovin.adview): the rewarded video of an SDK instance, with one test ad.
// preload() loads it (adReceived); show() plays a loaded ad: displayed, playback began and ended, reward verified for
// the user identifier, hidden; without a loaded ad the reward listener hears -300. Every answer comes through the
// main looper after the call returns.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
	private static final int NO_INCENTIVIZED_AD_PRELOADED = -300;

	private final AppLovinSdk sdk;
	private String userIdentifier;
	private AppLovinAd loadedAd;

	private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
		this.sdk = sdk;
	}

	public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
		return new AppLovinIncentivizedInterstitial(sdk);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public boolean isAdReadyToDisplay() {
		return loadedAd != null;
	}

	public void preload(final AppLovinAdLoadListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				if (loadedAd == null) loadedAd = new AppLovinAd() {};
				if (listener != null) listener.adReceived(loadedAd);
			}
		});
	}

	public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
			final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener) {
		final AppLovinAd ad = loadedAd;
		loadedAd = null;
		final String user = userIdentifier;
		post(new Runnable() {
			@Override
			public void run() {
				if (ad == null) {
					if (rewardListener != null) rewardListener.validationRequestFailed(null, NO_INCENTIVIZED_AD_PRELOADED);
					return;
				}
				if (displayListener != null) displayListener.adDisplayed(ad);
				if (playbackListener != null) playbackListener.videoPlaybackBegan(ad);
				if (playbackListener != null) playbackListener.videoPlaybackEnded(ad, 100.0, true);
				if (rewardListener != null) {
					// A fixed answer here; AppLovin's comes from its server's check of the view.
					Map<String, String> response = new HashMap<>();
					response.put("currency", "coins");
					response.put("amount", "10");
					response.put("user", String.valueOf(user));
					rewardListener.userRewardVerified(ad, response);
				}
				if (displayListener != null) displayListener.adHidden(ad);
			}
		});
	}
}
