// Stand-in for the engine's native half (libmain.so): the native methods of SelrorioActivity, logged in NativeLog.
package com.selrorio.engine;

import android.content.Intent;

import com.selrorio.SelrorioActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each native method of SelrorioActivity only records its name and arguments in NativeLog; no
 * engine code runs.
 */
@Implements(SelrorioActivity.class)
public class ShadowSelrorioActivity extends ShadowActivity {

    @Implementation
    protected static void UnicodeValueCPP(int charNum) {
        NativeLog.record("UnicodeValueCPP", charNum);
    }

    @Implementation
    protected static void onNativeKeyDown(int keycode) {
        NativeLog.record("onNativeKeyDown", keycode);
    }

    @Implementation
    protected static void onNativeKeyUp(int keycode) {
        NativeLog.record("onNativeKeyUp", keycode);
    }

    @Implementation
    protected static void ExitApp() {
        NativeLog.record("ExitApp");
    }

    @Implementation
    protected static void OnResume() {
        NativeLog.record("OnResume");
    }

    @Implementation
    protected static void OnPause() {
        NativeLog.record("OnPause");
    }

    @Implementation
    protected static void ActivityResultCPP(int requestCode, int resultCode, Intent data) {
        NativeLog.record("ActivityResultCPP", requestCode, resultCode, data);
    }
}
