// Stand-in for the Chartboost SDK (com.chartboost.sdk): an ad network with one rewarded test video per location.
// startWithAppId() starts a new session; its host is the activity whose lifecycle the app forwards after it
// (onCreate ... onDestroy).
// cacheRewardedVideo() caches the video for a location (it fails without a session or host activity); showing a
// cached video needs the host activity resumed and reports will-display, displayed, completed (reward), closed and
// dismissed, then caches again when auto caching is on; otherwise the load fails. Every answer reaches the delegate
// through the main looper after the call returns.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static final String SDK_VERSION = "6.6.3-standin";
	private static final int REWARD = 10;

	public enum CBFramework {
		CBFrameworkUnity
	}

	public enum CBMediation {
		CBMediationDraraTix
	}

	private static String appId;
	private static Activity hostActivity;
	private static boolean hostResumed;
	private static ChartboostDelegate delegate;
	private static boolean autoCache = true;
	private static String customId;
	private static String framework;
	private static String mediation;
	private static CBLogging.Level loggingLevel = CBLogging.Level.NONE;
	private static final Set<String> cached = new HashSet<>();

	private Chartboost() {}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static void startWithAppId(Activity activity, String id, String signature) {
		// Only empty values are refused here; Chartboost checks the id and signature with its
		// servers.
		appId = (id == null || id.isEmpty() || signature == null || signature.isEmpty()) ? null : id;
		hostActivity = null;
		hostResumed = false;
	}

	public static void setFramework(CBFramework f, String version) {
		framework = f + " " + version;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		loggingLevel = level;
	}

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	public static void setAutoCacheAds(boolean auto) {
		autoCache = auto;
	}

	public static void setCustomId(String id) {
		customId = id;
	}

	public static void setMediation(CBMediation m, String version) {
		mediation = m + " " + version;
	}

	public static void onCreate(Activity activity) {
		hostActivity = activity;
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
		if (activity == hostActivity) hostResumed = true;
	}

	public static void onPause(Activity activity) {
		if (activity == hostActivity) hostResumed = false;
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		if (activity == hostActivity) {
			hostActivity = null;
			hostResumed = false;
		}
	}

	public static boolean hasRewardedVideo(String location) {
		return cached.contains(location);
	}

	public static void cacheRewardedVideo(final String location) {
		final CBError.CBImpressionError error = appId == null ? CBError.CBImpressionError.SESSION_NOT_STARTED
				: hostActivity == null ? CBError.CBImpressionError.NO_HOST_ACTIVITY : null;
		post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					if (delegate != null) delegate.didFailToLoadRewardedVideo(location, error);
					return;
				}
				cached.add(location);
				if (delegate != null) delegate.didCacheRewardedVideo(location);
			}
		});
	}

	public static void showRewardedVideo(final String location) {
		final CBError.CBImpressionError error = appId == null ? CBError.CBImpressionError.SESSION_NOT_STARTED
				: hostActivity == null || !hostResumed ? CBError.CBImpressionError.NO_HOST_ACTIVITY
				: !cached.contains(location) ? CBError.CBImpressionError.NO_AD_FOUND : null;
		post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					if (delegate != null) delegate.didFailToLoadRewardedVideo(location, error);
					return;
				}
				if (delegate != null && !delegate.shouldDisplayRewardedVideo(location)) return;
				cached.remove(location);
				if (delegate != null) {
					delegate.willDisplayVideo(location);
					delegate.didDisplayRewardedVideo(location);
					// Always 10 here; Chartboost's reward amount is set for the app on its
					// dashboard.
					delegate.didCompleteRewardedVideo(location, REWARD);
					delegate.didCloseRewardedVideo(location);
					delegate.didDismissRewardedVideo(location);
				}
				if (autoCache) cacheRewardedVideo(location);
			}
		});
	}
}
