// Stand-in for the AdColony SDK (com.adcolony.sdk): hears the outcome of each rewarded view.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
	void onReward(AdColonyReward reward);
}
