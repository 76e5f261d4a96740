package com.draratix.mediate;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.hyprmx.JsonElement;
import com.google.gson.hyprmx.JsonObject;

/**
 * The test-mode ad: a video played by HyprMediateTestModeActivity, whose events it passes on to the mediation delegate.
 */
public enum HyprTestModeAdProvider implements HyprMediateAdapter {
	/**
	 * There is one instance, so delegate and videoUrl are shared by every caller, and each init
	 * replaces both.
	 */
	INSTANCE;

	/**
	 * A field in the JSON config, expecting the URL of the test video as a string.
	 */
	static final String VIDEO_URL = "videoUrl";
	private static final String AD_PROVIDER = "Test Mode";
	private static final int ADAPTER_VERSION = 1;
	private static final int REQUIRED_MEDIATION_API_VERSION = 2;

	private HyprMediateAdapterDelegate delegate;
	private String videoUrl;

	@Override
	public String adProviderSdkVersion() {
		return Integer.toString(HyprMediate.getInstance().version());
	}

	@Override
	public void canShowAd(HyprMediate.CanShowAdCallback callback) {
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		// True only after an init that accepted a URL; a refused init resets it to null.
		callback.OnResult(videoUrl != null);
	}

	@Override
	public HyprMediateAdapter init(Activity activity, JsonObject data, String userId, HyprMediateAdapterDelegate delegate) {
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		this.delegate = delegate;
		JsonElement url = data.has(VIDEO_URL) ? data.get(VIDEO_URL) : null;
		// Refuses a missing key, a JSON null, a number, an object, an array and the empty string.
		// Any other string is kept with no URL check.
		if (url == null || !url.isJsonPrimitive() || !url.getAsJsonPrimitive().isString() || url.getAsString().isEmpty()) {
			// Cleared so that after a refused re-init, canShowAd answers false and showAd fails
			// rather than play the old video.
			videoUrl = null;
			delegate.mediateAdapterFailedToInitializeWithError(this, "HyprTestModeAdProvider could not initialize - " + VIDEO_URL + " must be a non-empty string");
			return null;
		}
		videoUrl = url.getAsString();
		return this;
	}

	@Override
	public void onPause(Activity activity) {}

	@Override
	public void onResume(Activity activity) {}

	@Override
	public int requiredAdapterAPIVersion() {
		return REQUIRED_MEDIATION_API_VERSION;
	}

	@Override
	public void setUserId(String userId) {}

	@Override
	public void showAd(Activity activity) {
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		if (videoUrl == null) {
			delegate.mediateAdapterFailedToDisplay(this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, AD_PROVIDER, "No test video to play"));
			return;
		}
		// The URL travels as an extra under the same "videoUrl" key the config used.
		activity.startActivity(new Intent(activity, HyprMediateTestModeActivity.class).putExtra(VIDEO_URL, videoUrl));
		// Reported once the screen is asked to start, not when the video begins.
		delegate.mediateStartedDisplaying(this);
	}

	@Override
	public int version() {
		return ADAPTER_VERSION;
	}

	/**
	 * The test video played to its end.
	 */
	void adHasReward() {
		// The delegate is set only by init, so these callbacks must follow an init.
		delegate.mediateAdapterRewardReceived(this);
	}

	/**
	 * The test video screen closed.
	 */
	void adHasFinished() {
		delegate.mediateAdapterFinishedDisplaying(this);
	}

	/**
	 * The test video failed to play or to prepare in time.
	 */
	void adHasError() {
		delegate.mediateAdapterErrorOccurred(this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, AD_PROVIDER, "The test video could not be played"));
	}
}
