// Stand-in for the Vungle SDK (com.vungle.publisher): an ad network with one test video. init() with an app id
// downloads it (onAdPlayableChanged(true)); playAd() plays a playable ad (onAdStart, onVideoView, onAdEnd as a
// successful view) and then has it playable again; playAd() with nothing playable reports onAdUnavailable. Every
// event reaches the listeners through the main looper after the call returns.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
	private static final VunglePub INSTANCE = new VunglePub();
	private static final int VIDEO_MILLIS = 15000;

	private final AdConfig globalAdConfig = new AdConfig();
	private final List<EventListener> listeners = new ArrayList<>();
	private String appId;
	private boolean playable;
	private boolean paused;

	private VunglePub() {}

	public static VunglePub getInstance() {
		return INSTANCE;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void init(Context context, final String id) {
		appId = id;
		playable = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (appId == null || appId.isEmpty()) return;
				playable = true;
				for (EventListener l : listeners) l.onAdPlayableChanged(true);
			}
		});
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners.clear();
		listeners.addAll(Arrays.asList(eventListeners));
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	/**
	 * Plays nothing on screen and ignores the ad config, unlike the SDK.
	 */
	public void playAd() {
		final boolean play = playable;
		playable = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (!play) {
					for (EventListener l : listeners) l.onAdUnavailable("No cached or streaming ad available");
					return;
				}
				for (EventListener l : listeners) l.onAdPlayableChanged(false);
				for (EventListener l : listeners) l.onAdStart();
				for (EventListener l : listeners) l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
				for (EventListener l : listeners) l.onAdEnd(true, false);
				playable = true;
				for (EventListener l : listeners) l.onAdPlayableChanged(true);
			}
		});
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}
}
