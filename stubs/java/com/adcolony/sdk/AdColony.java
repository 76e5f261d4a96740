// Stand-in for the AdColony SDK (com.adcolony.sdk): an ad network with one rewarded test video. configure() sets up the
// zones; a request for a configured zone is filled, any other is not; showing the ad reports opened, the reward and
// closed. Every answer reaches its listener through the main looper after the call returns.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdColony {
	private static final String SDK_VERSION = "3.3.0-standin";

	private static boolean configured;
	private static final List<String> zones = new ArrayList<>();
	private static AdColonyAppOptions appOptions;
	static AdColonyRewardListener rewardListener;

	private AdColony() {}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * Sets up the SDK for an app and its zones (again, when called again); false without an activity, app id or zone.
	 */
	public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
		if (activity == null || appId == null || appId.isEmpty() || zoneIds == null || zoneIds.length == 0) return false;
		configured = true;
		appOptions = options;
		zones.clear();
		zones.addAll(Arrays.asList(zoneIds));
		return true;
	}

	public static boolean setAppOptions(AdColonyAppOptions options) {
		if (!configured) return false;
		appOptions = options;
		return true;
	}

	public static void setRewardListener(AdColonyRewardListener listener) {
		rewardListener = listener;
	}

	/**
	 * The zone as the SDK knows it: a configured zone is a valid, rewarded interstitial zone.
	 */
	public static AdColonyZone getZone(String zoneId) {
		return new AdColonyZone(zoneId, configured && zones.contains(zoneId));
	}

	/**
	 * Asks for the test ad in a zone; false when the SDK is not configured. The fill is decided now and reported later.
	 */
	public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
		if (!configured || listener == null) return false;
		final boolean filled = zones.contains(zoneId);
		post(new Runnable() {
			@Override
			public void run() {
				if (filled) listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
				else listener.onRequestNotFilled(getZone(zoneId));
			}
		});
		return true;
	}
}
