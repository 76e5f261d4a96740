// Stand-in for the Facebook SDK's login manager (com.facebook.login.LoginManager): a login starts the login
// screen (FacebookActivity) for result; the result, handed to the CallbackManager, makes the new token current
// and reaches the registered callback. Logging out drops the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;

    private LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(login, FacebookActivity.LOGIN_REQUEST);
    }

    public void logOut() {
        // Only the token is dropped here; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(FacebookActivity.LOGIN_REQUEST, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(FacebookActivity.RESULT_ACCESS_TOKEN) == null) {
                callback.onError(new FacebookException(data != null && data.hasExtra(FacebookActivity.RESULT_ERROR)
                        ? data.getStringExtra(FacebookActivity.RESULT_ERROR) : "Login failed: no access token"));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.RESULT_ACCESS_TOKEN),
                        data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
