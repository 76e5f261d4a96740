package com.brasatec.android.sdk.exceptions;

import com.brasatec.android.sdk.net.Response;

/**
 * Exception for an HTTP response that did not succeed; it keeps the response.
 */
public class ResponseException extends Exception {

    public final Response response;

    /**
     * The response must not be null, because its code is read for the message. For example, a 404
     * response gives "HTTP 404".
     */
    public ResponseException(final Response response) {
        super("HTTP " + response.code);
        this.response = response;
    }
}
