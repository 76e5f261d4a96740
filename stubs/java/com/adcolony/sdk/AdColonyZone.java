// Stand-in for the AdColony SDK (com.adcolony.sdk): a zone. Zone type 0 is the interstitial type.
package com.adcolony.sdk;

public class AdColonyZone {
	private final String zoneId;
	private final boolean configured;

	AdColonyZone(String zoneId, boolean configured) {
		this.zoneId = zoneId;
		this.configured = configured;
	}

	public String getZoneID() {
		return zoneId;
	}

	public boolean isValid() {
		return configured;
	}

	/**
	 * Always 0 here, whatever the zone; AdColony reports the type the zone is set up with.
	 */
	public int getZoneType() {
		return 0;
	}

	public boolean isRewarded() {
		return configured;
	}
}
