package com.draratix.mediate;

import android.os.Looper;

/**
 * Shared helpers of the mediation layer.
 */
public final class HyprUtilities {

	private static final HyprUtilities INSTANCE = new HyprUtilities();

	private HyprUtilities() {}

	public static HyprUtilities getInstance() {
		return INSTANCE;
	}

	/**
	 * Throws when called off the main thread.
	 */
	public void assertMyLooperIsMainLooper() {
		// Compares the loopers by identity; a thread with no looper gets null and also throws.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Expected to be on the main thread");
		}
	}
}
