// Stand-in for the Chartboost SDK (com.chartboost.sdk): the app's delegate for rewarded videos (every method optional).
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
	public void didCacheRewardedVideo(String location) {}

	public void didClickRewardedVideo(String location) {}

	public void didCloseRewardedVideo(String location) {}

	public void didCompleteRewardedVideo(String location, int reward) {}

	public void didDismissRewardedVideo(String location) {}

	public void didDisplayRewardedVideo(String location) {}

	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}

	public boolean shouldDisplayRewardedVideo(String location) {
		return true;
	}

	public void willDisplayVideo(String location) {}
}
