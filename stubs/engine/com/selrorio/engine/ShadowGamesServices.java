// Stand-in for the engine's native half (libmain.so): the native methods of GamesServices, logged in NativeLog.
package com.selrorio.engine;

import com.selrorio.GamesServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GamesServices.class)
public class ShadowGamesServices {

    @Implementation
    protected static void onSignInStateChanged() {
        NativeLog.record("onSignInStateChanged");
    }

    @Implementation
    protected static void onSignOut() {
        NativeLog.record("onSignOut");
    }
}
