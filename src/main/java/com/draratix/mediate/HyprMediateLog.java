/*
 * Wraps android.util.Log so every debug, info and warning message of the mediation layer goes out
 * under the single tag HyprMediate.
 */
package com.draratix.mediate;

import android.util.Log;

/**
 * The mediation layer's log, under one tag.
 */
public final class HyprMediateLog {

	static final String TAG = "HyprMediate";

	private HyprMediateLog() {}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}
}
