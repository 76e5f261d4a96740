/*
 * Wraps a ResponseException whose response must have status code 400; the parent constructor runs
 * first, then Preconditions checks the code.
 */
package com.brasatec.android.sdk.exceptions;

import com.brasatec.android.sdk.helpers.Preconditions;
import com.brasatec.android.sdk.net.Response;

public final class BadRequestException extends ResponseException {
    
    public BadRequestException(final Response response) {
        super(response);
        Preconditions.checkArg(
                response.code == 400,
                "response must be a 400 Bad Request");
    }
}
