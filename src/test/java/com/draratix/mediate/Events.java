package com.draratix.mediate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.hyprmx.JsonObject;
import com.google.gson.hyprmx.JsonParser;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

/** The mediation layer's part in tests: a delegate that records what it hears, in order. */
class Events implements HyprMediateAdapterDelegate {
	/**
	 * Package-visible so that refuses in AdaptersTest can read and remove entries directly.
	 */
	final List<String> seen = new ArrayList<>();

	static JsonObject cfg(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean canShow(HyprMediateAdapter adapter) {
		// The answer is read as soon as canShowAd returns. An adapter that calls back later counts
		// as false.
		boolean[] answer = {false};
		adapter.canShowAd(result -> answer[0] = result);
		return answer[0];
	}

	/** Checks what was heard since the last check: one event per given start, in order. */
	void expect(String... starts) {
		// The sizes must match exactly, so an extra or missing event fails even when every prefix
		// matches; the failure message lists everything that was seen.
		assertTrue(seen.toString(), seen.size() == starts.length);
		for (int i = 0; i < starts.length; i++) assertTrue(seen.toString(), seen.get(i).startsWith(starts[i]));
		// Cleared only after every check passes, so each expect covers just the events since the
		// previous one.
		seen.clear();
	}

	@Override public void mediateAdapterFailedToInitializeWithError(HyprMediateAdapter a, String message) { seen.add("init failed: " + message); }
	@Override public void mediateAdapterErrorOccurred(HyprMediateAdapter a, HyprMediateError e) { seen.add("error: " + e); }
	@Override public void mediateAdapterFailedToDisplay(HyprMediateAdapter a, HyprMediateError e) { seen.add("failed to display: " + e); }
	@Override public void mediateStartedDisplaying(HyprMediateAdapter a) { seen.add("started"); }
	@Override public void mediateAdapterRewardReceived(HyprMediateAdapter a) { seen.add("reward"); }
	@Override public void mediateAdapterFinishedDisplaying(HyprMediateAdapter a) { seen.add("finished"); }
}
