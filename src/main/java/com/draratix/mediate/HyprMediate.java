package com.draratix.mediate;

/**
 * The HyprMediate layer as the adapters see it: its version and the canShowAd answer.
 */
public final class HyprMediate {

	/**
	 * The test-mode adapter reports this as its SDK version, as the string "3".
	 */
	private static final int VERSION = 3;

	private static final HyprMediate INSTANCE = new HyprMediate();

	public interface CanShowAdCallback {
		void OnResult(boolean canShowAd);
	}

	private HyprMediate() {}

	public static HyprMediate getInstance() {
		return INSTANCE;
	}

	public int version() {
		return VERSION;
	}
}
