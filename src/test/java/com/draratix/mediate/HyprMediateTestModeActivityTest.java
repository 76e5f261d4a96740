/*
 * Tests the test-mode ad from showAd through its video screen. Before each test, showAd runs on
 * the test-mode provider, and the started intent is checked for the screen class and the video
 * URL. The screen is then built with that intent and set up by hand: layout, listeners, URI,
 * prepare timer and playback. Tests drive the video's listeners through Robolectric's
 * ShadowVideoView and check the delegate events and that the screen finishes.
 */
package com.draratix.mediate;

import static com.draratix.mediate.Events.cfg;
import static com.draratix.mediate.Events.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/** The test-mode ad, its video screen started behind the screen's signing check. */
@RunWith(RobolectricTestRunner.class)
public class HyprMediateTestModeActivityTest {
	private static final String URL = "file:///android_asset/test-ad.mp4";
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private final Events d = new Events();
	private Intent intent;
	private ActivityController<HyprMediateTestModeActivity> screen;
	private VideoView video;

	@Before
	public void showAd() throws Throwable {
		HyprTestModeAdProvider.INSTANCE.init(host, cfg("{videoUrl: '" + URL + "'}"), "user-1", d).showAd(host);
		intent = shadowOf(host).getNextStartedActivity();
		assertEquals(HyprMediateTestModeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(URL, intent.getStringExtra("videoUrl"));

		// Behind the signing check: built and attached, not created; then what onCreate does after verifySignature().
		screen = Robolectric.buildActivity(HyprMediateTestModeActivity.class, intent);
		HyprMediateTestModeActivity a = screen.get();
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		// findSpecial invokes Activity.onCreate itself, skipping the screen's own override, as a
		// super.onCreate call would. privateLookupIn grants the access that this needs.
		MethodHandles.privateLookupIn(HyprMediateTestModeActivity.class, MethodHandles.lookup())
				.findSpecial(Activity.class, "onCreate", MethodType.methodType(void.class, Bundle.class), HyprMediateTestModeActivity.class)
				.invoke(a, (Bundle) null);
		a.setContentView(R.layout.activity_hypr_mediate_test_mode);
		video = a.findViewById(R.id.videoView);
		// The screen's own videoView field is set by reflection so that its pause, resume and
		// timer code act on the view the test drives.
		ReflectionHelpers.setField(a, "videoView", video);
		video.setOnPreparedListener(a);
		video.setOnCompletionListener(a);
		video.setOnErrorListener(a);
		video.setVideoURI(Uri.parse(a.getIntent().getStringExtra("videoUrl")));
		// Called by reflection to start the prepare timeout that the timeout tests below wait out.
		ReflectionHelpers.callInstanceMethod(a, "startTimer");
		video.start();
		// Brings the screen to the resumed state so that later tests have a running screen to
		// pause.
		screen.start().resume();
	}

	@Test
	public void launchEndsAtTheSigningCheckAndCompletionRewards() {
		// A screen created the normal way throws a NullPointerException whose top frame is
		// verifySignature.
		NullPointerException unsigned = assertThrows(NullPointerException.class,
				() -> Robolectric.buildActivity(HyprMediateTestModeActivity.class, intent).create());
		assertEquals("verifySignature", unsigned.getStackTrace()[0].getMethodName());
		assertEquals(URL, shadowOf(video).getVideoURIString());
		// Prepared, then completed: after the started from showAd, the delegate hears reward and
		// finished, and the screen finishes.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		d.expect("started", "reward", "finished");
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void errorAndPrepareTimeoutEachReportErrorThenFinished() throws Throwable {
		// An error callback ends playback: after started, the delegate hears an error and then
		// finished, with no reward.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		d.expect("started", "error: AD_ERROR Test Mode", "finished");
		assertTrue(screen.get().isFinishing());

		// Runs the setup again for a fresh screen whose prepare is never signalled. The loop idles
		// every 100 ms for up to 15 seconds until three events arrive, so the prepare timeout
		// fires.
		showAd();
		for (long end = System.currentTimeMillis() + 15000; d.seen.size() < 3 && System.currentTimeMillis() < end; idle()) Thread.sleep(100);
		d.expect("started", "error: AD_ERROR Test Mode", "finished");
		// The timeout also stops the video as well as reporting the error.
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void screenDestroyedBeforeThePrepareTimeoutReportsNothingMore() throws Exception {
		// Destroyed before the timeout. 5.5 seconds of idling must add nothing after started, so a
		// destroyed screen must not report the timeout.
		screen.pause().stop().destroy();
		for (long end = System.currentTimeMillis() + 5500; System.currentTimeMillis() < end; idle()) Thread.sleep(100);
		d.expect("started");
	}

	@Test
	public void pauseThenResumeContinuesFromThePosition() {
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Position 1500 is kept across pause. The seek to 0 while paused moves the view away, and
		// resume must bring back 1500 and restart playback.
		video.seekTo(1500);
		screen.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		video.seekTo(0);
		screen.resume();
		assertEquals(1500, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
