package com.draratix.mediate;

import android.app.Activity;

import com.google.gson.hyprmx.JsonObject;

/**
 * An ad network as the HyprMediate layer drives it. The layer calls every method on the main thread.
 */
public interface HyprMediateAdapter {

	/**
	 * The version string of the network's SDK.
	 */
	String adProviderSdkVersion();

	/**
	 * Answers through the callback whether an ad can be shown now.
	 */
	void canShowAd(HyprMediate.CanShowAdCallback callback);

	/**
	 * Starts the network with its config; returns the adapter, or null after telling the delegate why it could not.
	 */
	HyprMediateAdapter init(Activity activity, JsonObject data, String userId, HyprMediateAdapterDelegate delegate);

	void onPause(Activity activity);

	void onResume(Activity activity);

	/**
	 * The HyprMediate adapter API version the adapter is written against.
	 */
	int requiredAdapterAPIVersion();

	/**
	 * An adapter may ignore this call; the test-mode one does.
	 */
	void setUserId(String userId);

	void showAd(Activity activity);

	/**
	 * This is the adapter's own version, separate from requiredAdapterAPIVersion. The test-mode
	 * adapter returns 1 here and requires 2.
	 */
	int version();
}
