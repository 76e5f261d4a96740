/*
 * Tests GooglePlayGamesServices as the games service of a SelrorioActivity subclass, with
 * PlayGamesStore holding the sign-in state, unlocked achievements, steps and scores that the tests
 * set and read. Shared preferences hold the auto-sign-in and explicit-sign-out flags that carry
 * decisions across starts. Each test starts the Game activity and idles the main looper so
 * connection callbacks run. It then checks connection state, screens started for result, and the
 * onSign calls that reach native code through NativeLog. The last test shows the default games
 * service of a plain SelrorioActivity ignoring every action.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.common.PlayGamesStore;
import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.selrorio.engine.NativeLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesServicesTest {

    /** The game's activity: its games service is Google Play Games. */
    public static class Game extends SelrorioActivity {
        /**
         * Overriding this factory selects Google Play Games; the plain activity in the last test
         * keeps the default implementation.
         */
        @Override
        protected GamesServicesImpl CreateGamesServicesImpl() {
            return new GooglePlayGamesServices();
        }
    }

    /**
     * Play Games IDs that the engine names ach_first_win, ach_collector and lb_high_score resolve
     * to; the store is checked by ID, not by engine name.
     */
    private static final String ACH = "CgkIgame_ach_first_win", STEPS = "CgkIgame_ach_collector", LB = "CgkIgame_lb_high_score";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the service keeps its gplay flags in, so tests can preset and read
     * them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SelrorioPreferences", 0);
    private ActivityController<Game> controller;
    private Game activity;
    private GamesServices games;

    /**
     * games is read before controller.start(), and by the time start returns an auto sign-in is
     * already connecting, as the first test checks.
     */
    private void start() {
        controller = ActivityStarter.start(Game.class);
        activity = controller.get();
        games = activity.GetGamesServices();
        controller.start();
    }

    @Before
    public void clearLog() {
        // NativeLog is reached through static methods and shared across tests, so it is emptied
        // before each one.
        NativeLog.clear();
    }

    /** What the native half heard from the games service (ActivityResultCPP left out). */
    private static List<String> heard() {
        List<String> calls = NativeLog.calls();
        // removeIf needs calls() to give back a modifiable list; it drops every entry that isn't
        // an onSign call.
        calls.removeIf(call -> !call.startsWith("onSign"));
        return calls;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presets a signed-in account and the auto-sign-in flag so the start connects without any
     * sign-in screen.
     */
    private void startSignedIn() {
        PlayGamesStore.setSignedIn(app, true);
        prefs.edit().putBoolean("gplayAutoSignIn", true).commit();
        start();
        idle();
        assertTrue(games.isConnected());
    }

    /** The sign-in screen was started for result 1001; the player answers on it and the game receives its result. */
    private void answerSignIn(boolean ok) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        // The screen is built from the exact intent the game started, so accept or cancel sets the
        // result code that receiveResult then feeds back.
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).create().get();
        if (ok) {
            screen.accept();
        } else {
            screen.cancel();
        }
        // receiveResult calls the game's onActivityResult with the screen's code and no data.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        idle();
    }

    @Test
    public void autoSignInOnStartConnectsAndProgressReachesPlayGames() {
        PlayGamesStore.setSignedIn(app, true);
        prefs.edit().putBoolean("gplayAutoSignIn", true).commit();
        start();
        // Connecting is already set when start returns; the connection completes only once the
        // looper is idled.
        assertTrue(games.isConnecting());
        idle();
        assertTrue(games.isConnected());
        assertFalse(games.isConnecting());
        // Exactly one state change is reported for the connection.
        assertEquals(Collections.singletonList("onSignInStateChanged()"), heard());

        games.unlockAchievement("ach_first_win");
        games.incrementAchievement("ach_collector", 3);
        games.submitScore("lb_high_score", 1200);
        // The unlock, a 3-step increment and a score of 1200 are found in the store under the
        // resolved IDs.
        assertTrue(PlayGamesStore.isUnlocked(app, ACH));
        assertEquals(3, PlayGamesStore.getSteps(app, STEPS));
        assertEquals(1200, PlayGamesStore.getScore(app, LB));

        // an engine name without a string resource is skipped
        games.unlockAchievement("ach_missing");
        games.incrementAchievement("ach_missing", 1);
        games.submitScore("ach_missing", 5);
        assertFalse(PlayGamesStore.isUnlocked(app, ""));
        assertEquals(0, PlayGamesStore.getSteps(app, ""));
        assertEquals(-1, PlayGamesStore.getScore(app, ""));

        // Stopping the activity disconnects the client.
        controller.stop();
        assertFalse(games.isConnected());
    }

    @Test
    public void signInFailuresResolveThroughTheSignInScreen() {
        // No signed-in account and no auto-sign-in flag here, so the start leaves the service
        // idle.
        start();
        idle();
        assertFalse(games.isConnecting());

        // no network: the failure has no resolution, the sign-in flow ends
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the attempt fail without a resolution; the original
        // info is kept so it can be restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        games.signIn();
        assertTrue(games.isConnecting());
        idle();
        assertFalse(games.isConnecting());
        // No sign-in screen was started for that failure.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(cm).setActiveNetworkInfo(network);

        // not signed in: resolvable, the sign-in screen is started; a second failure meanwhile is ignored
        games.signIn();
        idle();
        // Two state changes have been reported across both attempts.
        assertEquals(Arrays.asList("onSignInStateChanged()", "onSignInStateChanged()"), heard());
        // peek leaves the started screen queued for answerSignIn to take later.
        IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), started.intent.getComponent().getClassName());
        ((GooglePlayGamesServices) games.getImplementation()).getGoogleAPIClient().connect();
        idle();
        // The count staying at two shows that the extra attempt reported nothing.
        assertEquals(2, heard().size());

        // Accepting connects and turns auto sign-in on for later starts, reported as a third state
        // change.
        answerSignIn(true);
        assertTrue(games.isConnected());
        assertTrue(prefs.getBoolean("gplayAutoSignIn", false));
        assertEquals("onSignInStateChanged()", heard().get(2));
    }

    @Test
    public void refusedSignInTurnsAutoSignInOff() {
        prefs.edit().putBoolean("gplayAutoSignIn", true).commit();
        start();
        idle();
        // Cleared after the start, so only what the refusal produces is left.
        NativeLog.clear();
        // Cancelling the sign-in screen started on launch reports onSignOut and writes auto
        // sign-in off.
        answerSignIn(false);
        assertFalse(prefs.getBoolean("gplayAutoSignIn", true));
        assertEquals(Collections.singletonList("onSignOut()"), heard());
        assertFalse(games.isConnected());

        // any other result (sign-in failed) turns it off too, without onSignOut
        ((GooglePlayGamesServices) games.getImplementation()).setAutoSignIn(true);
        games.signIn();
        idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started screen is answered directly with a code rather than through SignInActivity.
        shadowOf(activity).receiveResult(started.intent, 10002, null);
        idle();
        assertFalse(prefs.getBoolean("gplayAutoSignIn", true));
        assertFalse(games.isConnected());
        // onSignOut is still there from the refusal, since the log wasn't cleared between the two
        // cases; the failure adds only a state change.
        assertEquals(Arrays.asList("onSignOut()", "onSignInStateChanged()"), heard());
    }

    @Test
    public void signOutIsRememberedAcrossStarts() {
        startSignedIn();
        NativeLog.clear();
        games.signOut();
        assertFalse(games.isConnected());
        assertFalse(PlayGamesStore.isSignedIn(app));
        assertTrue(prefs.getBoolean("gplayExplicitSignOut", false));
        assertFalse(prefs.getBoolean("gplayAutoSignIn", true));
        assertEquals(Collections.singletonList("onSignInStateChanged()"), heard());

        // Even with the store signed in again, the recorded explicit sign-out keeps the next start
        // from connecting.
        PlayGamesStore.setSignedIn(app, true);
        start();
        idle();
        assertFalse(games.isConnected());
    }

    @Test
    public void screensOpenOnlyWhenConnectedAndReconnectRequiredSignsOut() {
        start();
        // Before any connection, all three screens are skipped and nothing is started for result.
        games.showAchievementsUI();
        games.showLeaderboardUI("lb_high_score");
        games.showLeaderboardsListUI();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        PlayGamesStore.setSignedIn(app, true);
        games.signIn();
        idle();
        // An engine name with no string resource opens no leaderboard, even when connected.
        games.showLeaderboardUI("ach_missing");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        games.showLeaderboardsListUI();
        IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Leaderboards.SHOW_LEADERBOARDS, list.intent.getAction());
        // Request codes are 1003 for the leaderboard list and 1002 for achievements; for the
        // single leaderboard only the resolved ID is asserted.
        assertEquals(1003, list.requestCode);
        games.showLeaderboardUI("lb_high_score");
        IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LB, board.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        games.showAchievementsUI();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Achievements.SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(1002, achievements.requestCode);

        // 10001 (reconnect required) from either screen signs out; any other result does nothing
        NativeLog.clear();
        // RESULT_OK from the achievements screen leaves the connection in place.
        shadowOf(activity).receiveResult(achievements.intent, Activity.RESULT_OK, null);
        assertTrue(games.isConnected());
        shadowOf(activity).receiveResult(achievements.intent, 10001, null);
        assertFalse(games.isConnected());
        // Reconnect so the same 10001 rule can be seen from the leaderboard screen.
        games.signIn();
        idle();
        shadowOf(activity).receiveResult(board.intent, 10001, null);
        assertFalse(games.isConnected());
        // Each 10001 yields onSignOut followed by a state change, and the middle state change
        // comes from the reconnect.
        assertEquals(Arrays.asList("onSignOut()", "onSignInStateChanged()", "onSignInStateChanged()",
                "onSignOut()", "onSignInStateChanged()"), heard());
    }

    @Test
    public void defaultServiceAnswersFalseAndIgnoresActions() {
        // The store is signed in, yet the plain activity's default service neither connects nor
        // records nor starts anything.
        PlayGamesStore.setSignedIn(app, true);
        SelrorioActivity plain = ActivityStarter.start(SelrorioActivity.class).start().get();
        GamesServices defaults = plain.GetGamesServices();
        defaults.signIn();
        defaults.unlockAchievement("ach_first_win");
        defaults.showAchievementsUI();
        defaults.showLeaderboardsListUI();
        idle();
        assertFalse(defaults.isConnected() || defaults.isConnecting());
        assertFalse(PlayGamesStore.isUnlocked(app, ACH));
        assertNull(shadowOf(plain).getNextStartedActivityForResult());
        assertEquals(Collections.emptyList(), heard());
    }
}
