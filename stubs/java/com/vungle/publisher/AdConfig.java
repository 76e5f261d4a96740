// Stand-in for the Vungle SDK (com.vungle.publisher): the global ad config (incentivized play and its user id).
package com.vungle.publisher;

public class AdConfig {
	private String incentivizedUserId;
	private boolean incentivized;

	AdConfig() {}

	public void setIncentivizedUserId(String userId) {
		incentivizedUserId = userId;
	}

	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}
}
