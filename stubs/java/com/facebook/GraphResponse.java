// Stand-in for the Facebook SDK's Graph response (com.facebook.GraphResponse): the answer's JSON or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJsonObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJsonObject = jsonObject;
        mError = error;
    }

    public final JSONObject getJSONObject() {
        return mJsonObject;
    }

    public final FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{Response: " + (mError != null ? mError : mJsonObject) + "}";
    }
}
