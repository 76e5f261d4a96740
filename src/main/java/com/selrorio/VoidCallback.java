/*
 * Holds a native pointer and calls into it; a zero pointer makes Call do nothing.
 */
package com.selrorio;

public class VoidCallback {

    VoidCallback(long ptr) { m_Ptr = ptr; }
    private long m_Ptr = 0;

    void Call()
    {
        if (m_Ptr != 0)
            NativeCall(m_Ptr);
    }

    private native void NativeCall(long ptr);

}
