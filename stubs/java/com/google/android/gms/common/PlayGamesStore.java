// Stand-in for what Google Play services keeps on the device for one app (com.google.android.gms): whether the
// player is signed in to Play Games, and the player's achievement unlocks, increments and best scores. Kept in the
// app's own SharedPreferences file "gms-play-games", so a fresh app starts signed out with nothing kept.
// Tests read what was kept through isUnlocked, getSteps and getScore.
package com.google.android.gms.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PlayGamesStore {
    private PlayGamesStore() {}

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("gms-play-games", Context.MODE_PRIVATE);
    }

    public static boolean isSignedIn(Context context) {
        return prefs(context).getBoolean("signedIn", false);
    }

    public static void setSignedIn(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean("signedIn", signedIn).commit();
    }

    public static boolean isUnlocked(Context context, String achievementId) {
        return prefs(context).getBoolean("unlocked:" + achievementId, false);
    }

    public static void unlock(Context context, String achievementId) {
        prefs(context).edit().putBoolean("unlocked:" + achievementId, true).commit();
    }

    public static int getSteps(Context context, String achievementId) {
        return prefs(context).getInt("steps:" + achievementId, 0);
    }

    public static void addSteps(Context context, String achievementId, int steps) {
        prefs(context).edit().putInt("steps:" + achievementId, getSteps(context, achievementId) + steps).commit();
    }

    /** The best score kept for the leaderboard, or -1 when none was submitted. */
    public static long getScore(Context context, String leaderboardId) {
        return prefs(context).getLong("score:" + leaderboardId, -1);
    }

    /** Keeps the score when it beats the one kept. */
    public static void submitScore(Context context, String leaderboardId, long score) {
        if (score > getScore(context, leaderboardId)) {
            prefs(context).edit().putLong("score:" + leaderboardId, score).commit();
        }
    }
}
