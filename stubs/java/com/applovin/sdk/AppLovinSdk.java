// Stand-in for the AppLovin SDK (com.applovin.sdk): one SDK instance per SDK key.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per SDK key, made without using the context.
 */
public final class AppLovinSdk {
	private static final Map<String, AppLovinSdk> instances = new HashMap<>();

	private final AppLovinSdkSettings settings;

	private AppLovinSdk(AppLovinSdkSettings settings) {
		this.settings = settings;
	}

	public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
		AppLovinSdk sdk = instances.get(sdkKey);
		if (sdk == null) {
			sdk = new AppLovinSdk(settings);
			instances.put(sdkKey, sdk);
		}
		return sdk;
	}
}
