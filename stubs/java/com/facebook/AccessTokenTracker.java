// Stand-in for the Facebook SDK's access token tracker (com.facebook.AccessTokenTracker): tracks from creation
// until stopTracking() and hears of every change of the current token on the main looper.
package com.facebook;

public abstract class AccessTokenTracker {
    public AccessTokenTracker() {
        AccessToken.track(this);
    }

    public void stopTracking() {
        AccessToken.untrack(this);
    }

    public boolean isTracking() {
        return AccessToken.isTracked(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
