package com.draratix.mediate;

import static com.draratix.mediate.Events.canShow;
import static com.draratix.mediate.Events.cfg;
import static com.draratix.mediate.Events.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyReward;
import com.chartboost.sdk.Model.CBError;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.function.Supplier;

/** The five adapters as the mediation layer drives them, each through its ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts with a fresh resumed
	 * activity and an empty Events.
	 */
	private final ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
	private final Activity activity = main.get();
	private final Events d = new Events();

	private void play(HyprMediateAdapter a, String config) {
		assertSame(a, a.init(activity, cfg(config), "user-1", d));
		// The first answer must be false and the one after idle true: the ad only becomes
		// available once the main looper has run.
		assertFalse(canShow(a));
		idle();
		assertTrue(canShow(a));
		a.showAd(activity);
		idle();
	}

	/** Pairs of config text and the end of the message the delegate hears; init returns null. */
	private void refuses(Supplier<HyprMediateAdapter> adapter, String... cases) {
		// cases alternates config text and the expected end of the message, so i steps by two over
		// each pair.
		for (int i = 0; i < cases.length; i += 2) {
			// A new adapter is built for each case, so no state from an earlier refusal carries
			// over. The config text serves as the assertion message to name the failing case.
			assertNull(cases[i], adapter.get().init(activity, cfg(cases[i]), "user-1", d));
			// Exactly one event per refusal. It is removed here so the next case starts from an
			// empty list.
			assertTrue(d.seen.toString(), d.seen.size() == 1 && d.seen.remove(0).endsWith(cases[i + 1]));
		}
	}

	private static long logged(String message) {
		// Counts exact-match messages under the mediation tag from the start of the test, so the
		// numbers are cumulative rather than per step.
		return ShadowLog.getLogsForTag(HyprMediateLog.TAG).stream().filter(l -> l.msg.equals(message)).count();
	}

	@Test
	public void adColony() throws Exception {
		AdColony_HyprAdapter a = new AdColony_HyprAdapter();
		play(a, "{appID: 'app', zoneIds: ['z1', 'z2']}");
		d.expect("started", "reward", "finished");
		assertEquals(1, logged("AdColony ad request already in progress."));
		assertTrue(canShow(a));
		// Unfilled (the zone is gone by the next request): the adapter may ask again, and has no ad to show.
		AdColony.configure(activity, new AdColonyAppOptions(), "app", "other");
		a.showAd(activity);
		idle();
		assertFalse(canShow(a));
		idle();
		// Still exactly one: the unfilled round above added no duplicate-request log line.
		assertEquals(1, logged("AdColony ad request already in progress."));
		a.showAd(activity);
		// The first showAd still plays the ad that was loaded before the zone changed. The second
		// finds none and fails to display.
		d.expect("started", "reward", "finished", "failed to display: AD_ERROR showAd failed");
		// Rejected: filled for a zone that is no longer a valid rewarded one by then.
		AdColony.configure(activity, new AdColonyAppOptions(), "app", "z1");
		assertFalse(canShow(a));
		AdColony.configure(activity, new AdColonyAppOptions(), "app", "other");
		idle();
		assertFalse(canShow(a));
		d.expect("error: AD_ERROR Request Error: AdColony request filled for zone z1. Zone is not rewarded. Zone is not valid.");
		// The reward is built by reflection with setAccessible. Passing an unsuccessful reward to
		// onReward must send nothing to the delegate.
		Constructor<AdColonyReward> reward = AdColonyReward.class.getDeclaredConstructor(String.class, boolean.class);
		reward.setAccessible(true);
		a.onReward(reward.newInstance("z1", false));
		d.expect();

		// The pairs walk the AdColony config rules in order: appID present, appID a non-empty
		// string, zoneIds present, zoneIds an array, and at least one usable zone. Both an object
		// and an empty string fail to count as a zone.
		refuses(AdColony_HyprAdapter::new, "{}", "required field", "{appID: []}", "non-empty string",
				"{appID: ''}", "non-empty string", "{appID: 'app'}", "expected key zoneIds", "{appID: 'app', zoneIds: 'z1'}",
				"to be an array", "{appID: 'app', zoneIds: [{}, '']}", "at least one zone is required to play ads");
	}

	@Test
	public void appLovin() {
		AppLovin_HyprAdapter a = new AppLovin_HyprAdapter();
		play(a, "{sdkKey: 'key-1'}");
		a.showAd(activity);
		a.showAd(activity);
		idle();
		d.expect("started", "reward", "finished", "started", "reward", "finished",
				"error: REWARD_ERROR validationRequestFailed: the developer called for a rewarded video before");
		// While a preload is out canShowAd starts none; after a failed load it starts one, not one per call.
		String preload = "AppLovin_HyprAdapter canShowAd: Beginning video preload";
		// Zero so far, even though play called canShowAd on a.
		assertEquals(0, logged(preload));
		AppLovin_HyprAdapter b = new AppLovin_HyprAdapter();
		b.init(activity, cfg("{sdkKey: 'key-2'}"), "user-1", d);
		// Simulates a failed load. Both of the following canShowAd calls answer false, but only
		// the first logs a preload, so the count is exactly one.
		b.failedToReceiveAd(204);
		assertFalse(canShow(b));
		assertFalse(canShow(b));
		assertEquals(1, logged(preload));
		idle();
		// The preload started by canShowAd completes when the looper runs, so b now has an ad.
		assertTrue(canShow(b));
		// -600 (the user left early) is no error.
		a.validationRequestFailed(null, -600);
		// A quota hit reports the response map as text. A rejection with a null response reports
		// {}, so null shows as an empty map.
		a.userOverQuota(null, Map.of("limit", "5"));
		a.userRewardRejected(null, null);
		d.expect("error: REWARD_ERROR didExceedQuotaWithResponse: {limit=5}", "error: REWARD_ERROR userRewardRejected: {}");

		// sdkKey must be present, must be a string and must have at least 4 characters. The empty
		// key and 'abc' both fail the length rule.
		refuses(AppLovin_HyprAdapter::new, "{}", "required field", "{sdkKey: 1234}", "must be a string",
				"{sdkKey: ''}", "at least 4 characters", "{sdkKey: 'abc'}", "at least 4 characters");
	}

	@Test
	public void chartboost() {
		Chartboost_HyprAdapter a = new Chartboost_HyprAdapter();
		play(a, "{appID: 'app', appSignature: 'sig'}");
		d.expect("started", "reward", "finished");
		// A load failure counts only while a show is under way; a paused main activity cannot show.
		a.cbDelegate.didFailToLoadRewardedVideo("Default", CBError.CBImpressionError.NO_AD_FOUND);
		main.pause();
		a.showAd(activity);
		idle();
		a.cbDelegate.didFailToLoadRewardedVideo("Default", CBError.CBImpressionError.NO_AD_FOUND);
		d.expect("failed to display: AD_ERROR Chartboost: Chartboost NO_HOST_ACTIVITY");
		// A new instance of the main activity, once the old one is gone, takes over.
		main.stop().destroy();
		// The new activity is built but not kept. The adapter must find it by itself, while showAd
		// is still passed the destroyed one.
		Robolectric.buildActivity(Activity.class).setup();
		a.showAd(activity);
		idle();
		d.expect("started", "reward", "finished");

		// The pairs cover appID present and a non-empty string, then appSignature present and a
		// non-empty string, with both the wrong type and the empty value refused.
		refuses(Chartboost_HyprAdapter::new, "{}", "required field", "{appID: {}}", "non-empty string",
				"{appID: ''}", "non-empty string", "{appID: 'app'}", "expected key appSignature",
				"{appID: 'app', appSignature: []}", "appSignature must be a non-empty string",
				"{appID: 'app', appSignature: ''}", "appSignature must be a non-empty string");
	}

	@Test
	public void unityAds() {
		UnityAds_HyprAdapter a = new UnityAds_HyprAdapter();
		// play is not used here. After the load, two shows in a row give one display failure and
		// then a full play, and setUserId in between must reach Unity's metadata.
		assertSame(a, a.init(activity, cfg("{gameID: 'game-1'}"), "user-1", d));
		assertFalse(canShow(a));
		idle();
		a.setUserId("user-2");
		a.showAd(activity);
		a.showAd(activity);
		idle();
		d.expect("failed to display: AD_ERROR UnityAds", "started", "reward", "finished");
		assertEquals("user-2", activity.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("player.server_id", null));
		// A skipped finish reports only finished, with no reward. An error finish reports the
		// error and then finished.
		a.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
		a.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.ERROR);
		d.expect("finished", "error: AD_ERROR UnityAds: An error occurred attempting to show an ad", "finished");

		refuses(UnityAds_HyprAdapter::new, "{}", "required field", "{gameID: 7}", "must be a string",
				"{gameID: ''}", "cannot be empty");
	}

	@Test
	public void vungle() throws Exception {
		Vungle_HyprAdapter a = new Vungle_HyprAdapter();
		play(a, "{appID: 'vungle-1'}");
		// Vungle's order puts finished before reward, unlike the other networks.
		d.expect("started", "finished", "reward");
		// Events from the SDK's thread reach the delegate on the main thread; an unsuccessful view earns nothing.
		Thread sdk = new Thread(() -> {
			a.vungleListener.onAdStart();
			a.vungleListener.onAdEnd(false, false);
			a.vungleListener.onAdUnavailable("no fill");
		});
		sdk.start();
		sdk.join();
		// Nothing yet: join waits until the thread has made all three calls, and the events only
		// reach the delegate on the next idle.
		d.expect();
		idle();
		a.showAd(activity);
		a.showAd(activity);
		d.expect("started", "finished", "failed to display: AD_ERROR Vungle: No ad available to play : no fill",
				"failed to display: AD_ERROR Vungle: Vungle stopped having an ad available");

		// appID must be a string and must be non-empty, the same two rules as Unity's gameID.
		refuses(Vungle_HyprAdapter::new, "{}", "required field", "{appID: 1}", "must be a string",
				"{appID: ''}", "cannot be empty");
	}
}
