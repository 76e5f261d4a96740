/*
 * Covers SelrorioActivity's start-up and the parts it wires together: the signing check that stops
 * a plain launch, the LifeCycle that relays activity events to registered clients, audio focus,
 * the hidden navigation bar, activity results passed to native code, and the defaults when the
 * manifest has no meta-data. GameActivity records every ILifeCycle method its client receives, so
 * tests compare those names with controller steps and with NativeLog calls.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.selrorio.engine.NativeLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelrorioActivityTest {

    /** A game's activity that adds its own LifeCycle client, as LifeCycleCreated() allows. */
    public static class GameActivity extends SelrorioActivity {
        /**
         * Filled by the proxy client, in the order LifeCycle calls it.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected void LifeCycleCreated() {
            // A dynamic proxy implements every ILifeCycle method at once, recording the name of
            // each method called on it.
            GetLifeCycle().AddClient((ILifeCycle) Proxy.newProxyInstance(getClassLoader(), new Class<?>[] {ILifeCycle.class},
                    (proxy, method, args) -> {
                        events.add(method.getName());
                        return null;
                    }));
        }
    }

    @Test
    public void launchStopsAtTheSigningCheck() {
        try {
            // Without ActivityStarter, create() reaches the signing check, and the top stack frame
            // shows that this is where it fails.
            Robolectric.buildActivity(SelrorioActivity.class).create();
            fail("an unsigned launch passed the signing check");
        } catch (NullPointerException expected) {
            // no signatures under Robolectric
            assertEquals("verifySignature", expected.getStackTrace()[0].getMethodName());
        }
    }

    @Test
    public void startedBehindTheCheckCreatesComponentsAndPassesOnLifecycle() {
        ActivityController<GameActivity> controller = ActivityStarter.start(GameActivity.class);
        GameActivity activity = controller.get();
        // LifeCycleCreated adds the client in time to hear onCreate, and nothing later has reached
        // it yet.
        assertEquals(Arrays.asList("onCreate"), activity.events);
        assertNotNull(activity.GetGamesServices());
        // Audio focus is held right after creation.
        assertTrue(activity.hasAudioFocus());

        controller.start().resume();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), activity.events);
        // Resume and pause are also forwarded to native code as OnResume() and OnPause(); start is
        // not.
        assertEquals(Arrays.asList("OnResume()"), NativeLog.calls());

        controller.pause();
        assertEquals("onPause", activity.events.get(3));
        assertEquals(Arrays.asList("OnResume()", "OnPause()"), NativeLog.calls());
    }

    @Test
    public void audioFocusResultsAndNavigationBarFollowTheirRules() {
        ActivityController<GameActivity> controller = ActivityStarter.start(GameActivity.class);
        GameActivity activity = controller.get();
        // A transient loss keeps focus; only a full loss drops it, and a gain restores it.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(activity.hasAudioFocus());
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(activity.hasAudioFocus());
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.hasAudioFocus());
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        controller.start().resume();
        assertTrue(activity.hasAudioFocus()); // assumed again on every resume

        View decor = activity.getWindow().getDecorView();
        // The navigation bar is hidden from the start; clearing the flags and notifying the
        // listener brings the hiding back.
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decor.setSystemUiVisibility(0);
        shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(0);
        // The looper is advanced one second so anything the listener posted, delayed or not, has
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        Intent data = new Intent("picked");
        // Cleared so the result's own events can be checked from here on.
        activity.events.clear();
        activity.onActivityResult(5, Activity.RESULT_OK, data);
        // Native code gets the request code, the result code (-1 for RESULT_OK) and the intent's
        // string form; OnResume() is still there from the earlier resume.
        assertEquals(Arrays.asList("OnResume()", "ActivityResultCPP(5, -1, " + data + ")"), NativeLog.calls());
        assertEquals(Arrays.asList("onActivityResult"), activity.events);
        controller.pause().stop().restart().destroy();
        // restart reports onRestart followed by onStart.
        assertEquals(Arrays.asList("onActivityResult", "onPause", "onStop", "onRestart", "onStart", "onDestroy"), activity.events);
    }

    @Test
    public void aClientLeavingDuringAnEventLetsTheNextOneHearIt() {
        ActivityController<GameActivity> controller = ActivityStarter.start(GameActivity.class);
        LifeCycle lifeCycle = controller.get().GetLifeCycle();
        lifeCycle.AddClient((ILifeCycle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILifeCycle.class},
                (proxy, method, args) -> {
                    // Identity equals lets RemoveClient find this proxy, which removes itself from
                    // within its own onPause.
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("onPause")) lifeCycle.RemoveClient((ILifeCycle) proxy);
                    return null;
                }));
        List<String> next = new ArrayList<>();
        lifeCycle.AddClient((ILifeCycle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILifeCycle.class},
                (proxy, method, args) -> {
                    next.add(method.getName());
                    return null;
                }));
        controller.start().resume().pause();
        // The second client still hears onPause, so a removal during dispatch doesn't skip the
        // client after the one removed.
        assertEquals(Arrays.asList("onStart", "onResume", "onPause"), next);
    }

    @Test
    public void aManifestWithoutMetaDataStartsWithEveryFeatureOff() {
        // Clearing the package's meta-data before the start makes the activity read a manifest
        // with none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        SelrorioActivity activity = ActivityStarter.start(SelrorioActivity.class).get();
        // With every feature off, the OBB check, the account check and the OBB download each
        // report true.
        assertTrue(activity.CheckOBB() && activity.checkAccount() && activity.startObbDownload());
    }
}
