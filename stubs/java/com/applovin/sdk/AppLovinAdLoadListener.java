// Stand-in for the AppLovin SDK (com.applovin.sdk): hears the outcome of a preload.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
