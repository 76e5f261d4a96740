// Stand-in for the engine's native half (libmain.so): the native method of VoidCallback, logged in NativeLog.
package com.selrorio.engine;

import com.selrorio.VoidCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VoidCallback.class)
public class ShadowVoidCallback {

    @Implementation
    protected void NativeCall(long ptr) {
        NativeLog.record("NativeCall", ptr);
    }
}
