// Stand-in for the engine's native half (libmain.so): the native method of ObjectCallback, logged in NativeLog
// with the object's text.
package com.selrorio.engine;

import com.selrorio.ObjectCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ObjectCallback.class)
public class ShadowObjectCallback {

    @Implementation
    protected void NativeCallWithObject(long ptr, Object object) {
        NativeLog.record("NativeCallWithObject", ptr, object);
    }
}
