// Stand-in for Google Play Games' Achievements (com.google.android.gms.games.achievement): unlocks and increments
// are kept for the player in PlayGamesStore; the achievements screen is an intent with action SHOW_ACHIEVEMENTS.
// Every call needs a connected client.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.PlayGamesStore;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Achievements {
    public static final String SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public void unlock(GoogleApiClient client, String id) {
        client.checkConnected();
        PlayGamesStore.unlock(client.getContext(), id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        client.checkConnected();
        // Steps grow without cap and never unlock, unlike Play Games.
        PlayGamesStore.addSteps(client.getContext(), id, numSteps);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(SHOW_ACHIEVEMENTS);
    }
}
