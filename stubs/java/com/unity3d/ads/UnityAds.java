// Stand-in for the Unity Ads SDK (com.unity3d.ads): an ad network with one rewarded test placement. initialize() with a
// game id makes the placement ready (onUnityAdsReady); show() plays a ready ad (start, then finish COMPLETED) and the
// placement is ready again afterwards; showing while not ready or initializing without a game id reports an error.
// Every answer reaches the listener through the main looper after the call returns.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
	private static final String VERSION = "2.1.1-standin";
	static final String PLACEMENT = "rewardedVideo";

	public enum FinishState {
		ERROR,
		SKIPPED,
		COMPLETED
	}

	public enum UnityAdsError {
		NOT_INITIALIZED,
		INVALID_ARGUMENT,
		SHOW_ERROR
	}

	private static IUnityAdsListener listener;
	private static boolean debugMode;
	private static boolean ready;

	private UnityAds() {}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Stored but never read, so nothing is logged, unlike the SDK.
	 */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void initialize(Activity activity, final String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		ready = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (gameId == null || gameId.isEmpty()) {
					if (listener != null) listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is empty");
					return;
				}
				ready = true;
				if (listener != null) listener.onUnityAdsReady(PLACEMENT);
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	/**
	 * Shows nothing on the activity, unlike the SDK.
	 */
	public static void show(Activity activity) {
		final boolean play = ready;
		ready = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (!play) {
					listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + PLACEMENT + " is not ready");
					return;
				}
				listener.onUnityAdsStart(PLACEMENT);
				listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
				ready = true;
				listener.onUnityAdsReady(PLACEMENT);
			}
		});
	}
}
