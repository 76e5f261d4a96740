// Stand-in for the Play Games sign-in screen that Google Play services shows (com.google.android.gms):
// ConnectionResult.startResolutionForResult starts it for result. The player's choice is accept() (signs the
// player in, RESULT_OK) or cancel() (RESULT_CANCELED); either ends the screen.
package com.google.android.gms.common;

import android.app.Activity;

public class SignInActivity extends Activity {

    public void accept() {
        PlayGamesStore.setSignedIn(this, true);
        setResult(RESULT_OK);
        finish();
    }

    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
