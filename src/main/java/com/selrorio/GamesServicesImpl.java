package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/**
 * This base implementation does nothing: every query returns false and every action is ignored.
 * Platform services override the methods they support.
 */
public class GamesServicesImpl {

    /**
     * This field is set by the GamesServices constructor. Until it is set, sign-in events are not
     * sent to native code.
     */
    protected GamesServices mOwner = null; /// Owner of this object
    
    /**
     * Initializes game services
     * @param activity An activity of the game
     */
    public void init(SelrorioActivity activity) {

    }
    
    /**
     * Checks if the game is connected to the service
     * @return true if the game is connected to the game service otherwise false.
     */
    public boolean isConnected() {
        return false;
    }

    /**
     * Checks if the game is connecting to the game service
     * @return true if the game is connecting to the game service
     */
    public boolean isConnecting() {
        return false;
    }

    /**
     * Triggers achievement
     * @param achievementId ID of the an achievement to trigger
     */
    public void unlockAchievement(String achievementId) {

    }

    /**
     * Increments achievement a specified number of times
     * @param achievementId Id of the achievement to trigger
     * @param steps Number of times to trigger the achievement
     */
    public void incrementAchievement(String achievementId, int steps) {

    }
    
    /**
     * Submits current value to the specified leaderboard
     * @param leaderboardId ID of the leaderboard
     * @param score Value to submit to the server
     */
    public void submitScore(String leaderboardId, int score) {

    }
    
    /**
     * Opens achievements view for the game
     */
    public void showAchievementsUI() {

    }
    
    /**
     * Opens leaderboard view for specific leaderboard
     * @param leaderboardId ID of the leaderboard to show to the user
     */
    public void showLeaderboardUI(String leaderboardId) {

    }
    
    /**
     * Opens leaderboard list for the game
     */
    public void showLeaderboardsListUI() {

    }

    public void signIn() {
    }

    public void signOut() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }
    
    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onResume() {
    }
    
    public void onRestart() {
    }
    
    /**
     * Receives activity results
     * @param requestCode Request code
     * @param responseCode Response code for already sent request
     * @param intent Data from android intent system
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        
    }

    /**
     * Set owner of the of this games services implementation object
     * @param owner Games services wrapper that uses this GamesServicesImpl implementation
     */
    public void setOwner(final GamesServices owner) {
        mOwner = owner;
    }

    /**
     * Subclasses call this when the sign-in state changes. The event is dropped if no owner has
     * been attached.
     */
    protected void onSignInStateChanged() {
        if (mOwner != null) {
            GamesServices.onSignInStateChanged();
        }
    }

    /**
     * This is the sign-out counterpart of onSignInStateChanged, under the same owner rule.
     */
    protected void onSignOut() {
        if (mOwner != null) {
            GamesServices.onSignOut();
        }
    }
}
