// Stand-in for Google Play Games' entry point (com.google.android.gms.games.Games): the API and scope a
// GoogleApiClient is built with, its options, signOut (the player is signed out of Play Games for this app, so the
// next connect needs the sign-in screen again), and the Achievements and Leaderboards calls.
package com.google.android.gms.games;

import com.google.android.gms.common.PlayGamesStore;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    private Games() {}

    public static final class GamesOptions {
        private GamesOptions() {}

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private Builder() {}

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final Api<GamesOptions> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static void signOut(GoogleApiClient client) {
        client.checkConnected();
        PlayGamesStore.setSignedIn(client.getContext(), false);
    }
}
