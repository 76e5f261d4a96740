// Stand-in for the AppLovin SDK (com.applovin.sdk): the SDK settings (auto preload, logging).
package com.applovin.sdk;

public class AppLovinSdkSettings {
	private String autoPreloadTypes = "";
	private String autoPreloadSizes = "";
	private boolean verboseLogging;

	public void setAutoPreloadTypes(String types) {
		autoPreloadTypes = types;
	}

	public void setAutoPreloadSizes(String sizes) {
		autoPreloadSizes = sizes;
	}

	public void setVerboseLogging(boolean verbose) {
		verboseLogging = verbose;
	}
}
