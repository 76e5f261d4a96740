/*
 * Chooses the exception type for a string response: code 400 gets BadRequestException, any other
 * code a plain ResponseException, and the class can't be instantiated.
 */
package com.brasatec.android.sdk.exceptions;

import com.brasatec.android.sdk.net.Response;

public final class ResponseExceptionFactory {
    
    private ResponseExceptionFactory() {}
    
    
    public static ResponseException create(final Response<String> response) {
        return response.code == 400
                ? new BadRequestException(response)
                : new ResponseException(response);
    }
}
