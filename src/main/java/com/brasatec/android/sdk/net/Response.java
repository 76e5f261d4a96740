package com.brasatec.android.sdk.net;

/**
 * An HTTP response: its status code and its body.
 */
public class Response<T> {

    public final int code;
    public final T body;

    public Response(final int code, final T body) {
        this.code = code;
        this.body = body;
    }
}
