package com.draratix.mediate.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.draratix.mediate.AdColony_HyprAdapter;
import com.draratix.mediate.AppLovin_HyprAdapter;
import com.draratix.mediate.Chartboost_HyprAdapter;
import com.draratix.mediate.HyprMediateAdapter;
import com.draratix.mediate.HyprMediateAdapterDelegate;
import com.draratix.mediate.HyprMediateError;
import com.draratix.mediate.UnityAds_HyprAdapter;
import com.draratix.mediate.Vungle_HyprAdapter;
import com.google.gson.hyprmx.JsonObject;
import com.google.gson.hyprmx.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the HyprMediate layer's part for the five rewarded-video adapters under Robolectric, each on its ad SDK stand-in:
 * config text, init with a delegate that prints what it hears, canShowAd (until the network has loaded), showAd.
 * Run: mvn -q test-compile exec:exec@example
 */
public final class MediationExample {

	/**
	 * Each top-level key must match the entry at the same index in names in playEachNetwork,
	 * because that name picks the section handed to the adapter's init.
	 */
	static final String CONFIG = "{"
			+ "\"AdColony\":   {\"appID\": \"app-example\", \"zoneIds\": [\"zone-rewarded\"]},"
			+ "\"AppLovin\":   {\"sdkKey\": \"sdk-key-example\"},"
			+ "\"Chartboost\": {\"appID\": \"app-example\", \"appSignature\": \"signature-example\"},"
			+ "\"UnityAds\":   {\"gameID\": \"game-example\"},"
			+ "\"Vungle\":     {\"appID\": \"app-example\"}}";

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(MediationLayer.class);
		result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
		// The exit status is 0 only when the test passed, so a build step that runs this can tell
		// a failure apart.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The mediation layer, run in a Robolectric sandbox. */
	@RunWith(RobolectricTestRunner.class)
	public static class MediationLayer {
		@Test
		public void playEachNetwork() {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			JsonObject config = JsonParser.parseString(CONFIG).getAsJsonObject();
			HyprMediateAdapter[] adapters = {new AdColony_HyprAdapter(), new AppLovin_HyprAdapter(), new Chartboost_HyprAdapter(),
					new UnityAds_HyprAdapter(), new Vungle_HyprAdapter()};
			// names runs parallel to adapters: index i gives both the adapter and the config key
			// and print prefix for it.
			String[] names = {"AdColony", "AppLovin", "Chartboost", "UnityAds", "Vungle"};
			for (int i = 0; i < adapters.length; i++) {
				String name = names[i];
				HyprMediateAdapter adapter = adapters[i].init(activity, config.getAsJsonObject(name), "player-1", new PrintingDelegate(name));
				if (adapter == null) continue;
				System.out.println("[" + name + "] initialized: adapter " + adapter.version() + ", SDK " + adapter.adProviderSdkVersion());
				// Three tries at most. When there is no ad yet, the looper is drained so that work
				// queued by the network can complete before the next ask.
				for (int attempt = 1; attempt <= 3; attempt++) {
					// The one-element array lets the lambda set the answer. It is read right after
					// canShowAd returns, so an adapter that answers later counts as false.
					boolean[] canShow = {false};
					adapter.canShowAd(result -> canShow[0] = result);
					System.out.println("[" + name + "] canShowAd -> " + canShow[0]);
					if (canShow[0]) {
						adapter.showAd(activity);
						// Drains the main looper so the show's queued events reach the delegate
						// before the next network starts.
						shadowOf(Looper.getMainLooper()).idle();
						break;
					}
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		}
	}

	/** Prints each event an adapter reports. */
	static final class PrintingDelegate implements HyprMediateAdapterDelegate {
		private final String name;

		PrintingDelegate(String name) {
			this.name = name;
		}

		/**
		 * Each line is prefixed with the network name so that events from the different adapters
		 * can be told apart in one output stream.
		 */
		private void print(String event) {
			System.out.println("[" + name + "] " + event);
		}

		@Override public void mediateAdapterFailedToInitializeWithError(HyprMediateAdapter a, String message) { print("failed to initialize: " + message); }
		@Override public void mediateAdapterErrorOccurred(HyprMediateAdapter a, HyprMediateError error) { print("error: " + error); }
		@Override public void mediateAdapterFailedToDisplay(HyprMediateAdapter a, HyprMediateError error) { print("failed to display: " + error); }
		@Override public void mediateStartedDisplaying(HyprMediateAdapter a) { print("started displaying"); }
		@Override public void mediateAdapterRewardReceived(HyprMediateAdapter a) { print("reward received"); }
		@Override public void mediateAdapterFinishedDisplaying(HyprMediateAdapter a) { print("finished displaying"); }
	}
}
