package com.brasatec.android.sdk.net;

/**
 * An HTTP response, as far as the exceptions read it: its status code.
 */
public class Response<T> {

    public final int code;

    /**
     * Any int is accepted; no range check is made on the code.
     */
    public Response(final int code) {
        this.code = code;
    }
}
