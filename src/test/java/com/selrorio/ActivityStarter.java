package com.selrorio;

import android.media.AudioManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts a SelrorioActivity behind its signing check: the activity is built and attached by
 * Robolectric, not created, and then does what its onCreate does after verifySignature(), with its
 * own code. Left out: preloadLibrary() (the native stand-in replaces libmain.so) and
 * NativeActivity.onCreate (it can't load native code under Robolectric).
 */
public final class ActivityStarter {

    private ActivityStarter() {}

    public static <T extends SelrorioActivity> ActivityController<T> start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass);
        T activity = controller.get();

        // Each start replaces the static singleton with the new instance.
        SelrorioActivity.mSingleton = activity;
        // Each start gets its own LifeCycle. It has to be in place before GetLifeCycle().onCreate
        // below uses it.
        ReflectionHelpers.setField(SelrorioActivity.class, activity, "mLifeCycle", new LifeCycle());
        activity.LifeCycleCreated();
        ReflectionHelpers.callInstanceMethod(SelrorioActivity.class, activity, "createComponents");
        // A null bundle makes this a first creation with no saved state.
        activity.GetLifeCycle().onCreate(null);
        activity.cacheValues();

        AudioManager audioManager = (AudioManager) activity.getSystemService(SelrorioActivity.AUDIO_SERVICE);
        // The activity is the focus listener, so focus changes reach it.
        audioManager.requestAudioFocus(activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return controller;
    }
}
