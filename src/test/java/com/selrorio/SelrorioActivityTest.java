package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrorio.engine.NativeLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelrorioActivityTest {

    /** A game's activity that adds its own LifeCycle client, as LifeCycleCreated() allows. */
    public static class GameActivity extends SelrorioActivity {
        final List<String> events = new ArrayList<>();

        @Override
        protected void LifeCycleCreated() {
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
            Robolectric.buildActivity(SelrorioActivity.class).create();
            fail("an unsigned launch passed the signing check");
        } catch (NullPointerException expected) {
            // no signatures under Robolectric
        }
    }

    @Test
    public void startedBehindTheCheckCreatesComponentsAndPassesOnLifecycle() {
        ActivityController<GameActivity> controller = ActivityStarter.start(GameActivity.class);
        GameActivity activity = controller.get();
        assertEquals(Arrays.asList("onCreate"), activity.events);
        assertNotNull(activity.GetGamesServices());
        assertTrue(activity.hasAudioFocus());

        controller.start().resume();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), activity.events);
        assertEquals(Arrays.asList("OnResume()"), NativeLog.calls());

        controller.pause();
        assertEquals("onPause", activity.events.get(3));
        assertEquals(Arrays.asList("OnResume()", "OnPause()"), NativeLog.calls());
    }
}
