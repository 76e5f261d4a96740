// Stand-in for Google Play services' Scope (com.google.android.gms.common.api): an OAuth scope a GoogleApiClient
// asks the player to grant, e.g. Games.SCOPE_GAMES.
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
