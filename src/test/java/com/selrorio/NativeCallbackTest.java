/*
 * Checks that ObjectCallback and VoidCallback forward to native code with their pointer and that a
 * zero pointer sends nothing, so only the calls for 42 and 43 are logged.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;

import com.selrorio.engine.NativeLog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCallbackTest {

    @Test
    public void callbacksReachTheNativeHalfOnlyWithAPointer() {
        new ObjectCallback(42).Call("friends");
        new VoidCallback(43).Call();
        new ObjectCallback(0).Call("lost");
        new VoidCallback(0).Call();

        assertEquals(Arrays.asList("NativeCallWithObject(42, friends)", "NativeCall(43)"), NativeLog.calls());
    }
}
