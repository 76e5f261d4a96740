// Stand-in for Google Play Games' Leaderboards (com.google.android.gms.games.leaderboard): submitted scores are
// kept (the best per leaderboard) in PlayGamesStore; the leaderboard screens are intents with actions
// SHOW_LEADERBOARD (extra EXTRA_LEADERBOARD_ID) and SHOW_LEADERBOARDS. Every call needs a connected client.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.PlayGamesStore;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Leaderboards {
    public static final String SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.checkConnected();
        PlayGamesStore.submitScore(client.getContext(), leaderboardId, score);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        client.checkConnected();
        return new Intent(SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(SHOW_LEADERBOARDS);
    }
}
