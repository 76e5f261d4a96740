/*
 * Holds a native pointer and passes an object to it; a zero pointer makes Call do nothing.
 */
package com.selrorio;

public class ObjectCallback {

    ObjectCallback(long ptr) { m_Ptr = ptr; }
    private long m_Ptr = 0;

    void Call(Object value)
    {
        if (m_Ptr != 0)
            NativeCallWithObject(m_Ptr, value);
    }

    private native void NativeCallWithObject(long ptr, Object value);

}
