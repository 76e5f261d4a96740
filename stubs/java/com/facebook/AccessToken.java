// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the current token of the app, cached
// in the app's SharedPreferences so that a later run picks it up, and announced to AccessTokenTrackers.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {
    private static final String CACHE = "com.facebook.AccessTokenCache";
    private static final String CACHE_KEY = "token";
    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();
    private static AccessToken sCurrent;

    private final String mToken;
    private final Set<String> mPermissions;

    /**
     * Unlike the SDK's constructor, which also takes an application id, user id, declined
     * permissions, source and expiry dates, this one keeps only the token and permissions, so a
     * stub token never expires.
     */
    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = new HashSet<>(permissions);
    }

    /**
     * This is package-private here, while getToken() is public in the SDK.
     */
    String getToken() {
        return mToken;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /** Makes a token current (null: logged out), caches it and tells the trackers on the main looper. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        final AccessToken old = sCurrent;
        sCurrent = token;
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit();
            if (token == null) {
                cache.remove(CACHE_KEY);
            } else {
                try {
                    cache.putString(CACHE_KEY, new JSONObject().put("token", token.mToken)
                            .put("permissions", new JSONArray(token.mPermissions)).toString());
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
            }
            cache.apply();
        }
        for (final AccessTokenTracker tracker : new ArrayList<>(TRACKERS)) {
            new Handler(Looper.getMainLooper()).post(() -> tracker.onCurrentAccessTokenChanged(old, token));
        }
    }

    /** A new app process: its token is the one it cached, and it has no trackers yet. */
    static synchronized void loadCurrentAccessToken(Context context) {
        TRACKERS.clear();
        sCurrent = null;
        String cached = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString(CACHE_KEY, null);
        if (cached != null) {
            try {
                JSONObject json = new JSONObject(cached);
                JSONArray permissions = json.getJSONArray("permissions");
                List<String> granted = new ArrayList<>();
                for (int i = 0; i < permissions.length(); i++) {
                    granted.add(permissions.getString(i));
                }
                sCurrent = new AccessToken(json.getString("token"), granted);
            } catch (JSONException e) {
                sCurrent = null;
            }
        }
    }

    static synchronized void track(AccessTokenTracker tracker) {
        TRACKERS.add(tracker);
    }

    static synchronized void untrack(AccessTokenTracker tracker) {
        TRACKERS.remove(tracker);
    }

    static synchronized boolean isTracked(AccessTokenTracker tracker) {
        return TRACKERS.contains(tracker);
    }

    @Override
    public String toString() {
        return "{AccessToken permissions:" + mPermissions + "}";
    }
}
