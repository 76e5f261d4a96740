// Stand-in for the Chartboost SDK (com.chartboost.sdk.Model): why an impression could not be loaded or shown.
package com.chartboost.sdk.Model;

public final class CBError {
	private CBError() {}

	public enum CBImpressionError {
		SESSION_NOT_STARTED,
		NO_HOST_ACTIVITY,
		NO_AD_FOUND
	}
}
