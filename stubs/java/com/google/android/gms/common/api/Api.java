// Stand-in for Google Play services' Api (com.google.android.gms.common.api): names an API a GoogleApiClient
// is built with, e.g. Games.API; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
