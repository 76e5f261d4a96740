// Stand-in for the AdColony SDK (com.adcolony.sdk): a filled ad. It shows once; showing reports opened, then the reward
// (to the reward listener) and closed, each through the main looper after show() returns. A shown ad counts as expired.
package com.adcolony.sdk;

public class AdColonyInterstitial {
	private final String zoneId;
	private final AdColonyInterstitialListener listener;
	private boolean used;

	AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
		this.zoneId = zoneId;
		this.listener = listener;
	}

	public String getZoneID() {
		return zoneId;
	}

	public boolean isExpired() {
		return used;
	}

	public boolean show() {
		if (used) return false;
		used = true;
		final AdColonyInterstitial ad = this;
		AdColony.post(new Runnable() {
			@Override
			public void run() {
				listener.onOpened(ad);
			}
		});
		AdColony.post(new Runnable() {
			@Override
			public void run() {
				if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward(zoneId, true));
				listener.onClosed(ad);
			}
		});
		return true;
	}
}
