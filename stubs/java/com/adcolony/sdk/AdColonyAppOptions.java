// Stand-in for the AdColony SDK (com.adcolony.sdk): the app options (the user id).
package com.adcolony.sdk;

public class AdColonyAppOptions {
	private String userId;

	public AdColonyAppOptions setUserID(String userId) {
		this.userId = userId;
		return this;
	}
}
