// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api) with its Builder and
// callbacks. connect() answers through the main looper after it returns: onConnected when the player is signed in
// to Play Games (PlayGamesStore), else onConnectionFailed with SIGN_IN_REQUIRED (resolvable: the sign-in screen),
// or NETWORK_ERROR (not resolvable) when the device has no connected network. disconnect() drops a pending answer.
package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.PlayGamesStore;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls onConnectionSuspended, unlike the SDK, which calls it when the
         * connection to the service drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The API and its options are ignored here. The SDK's build throws when no API was added,
         * but this stub's build never does.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * The scope is ignored here, so no grant is asked for. Only the sign-in flag kept in
         * PlayGamesStore decides the outcome.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;
    private int mAttempt = 0;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = new ArrayList<>(builder.mCallbacks);
        mFailedListeners = new ArrayList<>(builder.mFailedListeners);
    }

    /** The context the client was built with (the stand-in's Games calls keep their data there). */
    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mState != DISCONNECTED) {
            return;
        }
        mState = CONNECTING;
        final int attempt = ++mAttempt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attempt != mAttempt || mState != CONNECTING) {
                    return; // disconnected meanwhile
                }
                if (!networkConnected()) {
                    fail(ConnectionResult.NETWORK_ERROR);
                } else if (!PlayGamesStore.isSignedIn(mContext)) {
                    fail(ConnectionResult.SIGN_IN_REQUIRED);
                } else {
                    mState = CONNECTED;
                    for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    private void fail(int errorCode) {
        mState = DISCONNECTED;
        ConnectionResult result = new ConnectionResult(errorCode);
        for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
            listener.onConnectionFailed(result);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean networkConnected() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void disconnect() {
        mState = DISCONNECTED;
        mAttempt++;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }

    /** Play Games calls need a connected client, as in the real SDK. */
    public void checkConnected() {
        if (mState != CONNECTED) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
