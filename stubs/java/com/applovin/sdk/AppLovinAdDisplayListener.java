// Stand-in for the AppLovin SDK (com.applovin.sdk): hears an ad appear and go.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);

	void adHidden(AppLovinAd ad);
}
