// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): why a GoogleApiClient
// failed to connect. SIGN_IN_REQUIRED has a resolution, the sign-in screen (SignInActivity), which
// startResolutionForResult starts for result; NETWORK_ERROR has none.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean hasResolution() {
        // Unlike Play services, this needs no PendingIntent; only SIGN_IN_REQUIRED resolves.
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("no resolution for error " + mErrorCode);
        }
        activity.startActivityForResult(new Intent(activity, SignInActivity.class), requestCode);
    }
}
