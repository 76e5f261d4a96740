// Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest): executeAsync sends it to the
// servers' stand-in (FacebookServers) and hands the answer to the callback on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;
    private Bundle mParameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
        mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response -> {
            JSONObject json = response.getJSONObject();
            callback.onCompleted(json != null ? json.optJSONArray("data") : null, response);
        });
    }

    public final void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Here this returns void, while the SDK returns a GraphRequestAsyncTask; the request itself is
     * answered on the main looper rather than in a background task.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = FacebookServers.answer(mAccessToken, mGraphPath, mParameters, mHttpMethod);
            if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
                Log.d("GraphRequest", mHttpMethod + " " + mGraphPath + " " + mParameters + " -> " + response);
            }
            if (mCallback != null) {
                mCallback.onCompleted(response);
            }
        });
    }
}
