/*
 * Tests FacebookManager, which links the game to the Facebook SDK, against FacebookServers, whose
 * graph paths each test seeds and whose logged events it reads back. setUp resets the servers,
 * seeds /me with the profile plus an email, starts the activity, and wires each login and friends
 * outcome to its own native id from 1 to 5. login plays the SDK's FacebookActivity screen and
 * hands its result back to the activity. callbacks reads and clears NativeLog, so each assertion
 * sees only the calls made since the last one. The main looper is idled before each result is
 * read.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookActivity;
import com.facebook.FacebookServers;
import com.selrorio.engine.NativeLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    /**
     * The profile native code should receive; the email that setUp adds to /me is left out of it,
     * as LOGIN_OK shows.
     */
    private static final String PROFILE = "{\"id\":\"10\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\"}";
    private static final String LOGIN_OK = "NativeCallWithObject(1, " + PROFILE + ")";

    private ActivityController<SelrorioActivity> controller;
    private SelrorioActivity activity;
    private FacebookManager fb;

    @Before
    public void setUp() throws Exception {
        FacebookServers.reset();
        FacebookServers.put("/me", new JSONObject(PROFILE).put("email", "ann@example.com"));
        controller = ActivityStarter.start(SelrorioActivity.class);
        activity = controller.get();
        fb = activity.GetFacebookManager();
        fb.SetLoginSuccessCallback(new ObjectCallback(1));
        fb.SetLoginCancelCallback(new VoidCallback(2));
        fb.SetLoginErrorCallback(new VoidCallback(3));
        fb.SetGetFriendsSuccessCallback(new ObjectCallback(4));
        fb.SetGetFriendsErrorCallback(new VoidCallback(5));
        // Runs the work setUp queued, so none of it lands in a test's first check.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callbacks the native half received since the last look. */
    private static List<String> callbacks() {
        // Keeps entries that start with NativeCall, which matches both NativeCall and
        // NativeCallWithObject, then clears the log so that the next call returns only newer
        // entries.
        List<String> calls = new ArrayList<>();
        for (String call : NativeLog.calls()) {
            if (call.startsWith("NativeCall")) {
                calls.add(call);
            }
        }
        NativeLog.clear();
        return calls;
    }

    /** Login on the SDK's screen, where the person goes ahead or goes back; the result goes to the activity. */
    private Intent login(boolean goAhead) {
        fb.Login();
        // Login starts FacebookActivity for a result; that intent is built into a live screen so
        // that confirm or back can produce a real result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started).create().get();
        if (goAhead) {
            screen.confirm();
        } else {
            screen.onBackPressed();
        }
        // The screen's result code and intent are given to the activity as if it were returning
        // from that screen.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return started;
    }

    private Bundle shownContent() {
        idle();
        // Each share or invite call starts a screen for a result, and the content to show travels
        // in the started intent's EXTRA_CONTENT bundle.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getBundleExtra(FacebookActivity.EXTRA_CONTENT);
    }

    @Test
    public void loginHandsNativeTheProfile() {
        Intent screen = login(true);
        assertEquals(FacebookActivity.class.getName(), screen.getComponent().getClassName());
        // Login asks for exactly these two permissions, in this order.
        assertEquals(Arrays.asList("public_profile", "user_friends"),
                screen.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
        assertEquals(Arrays.asList(LOGIN_OK), callbacks());
    }

    @Test
    public void cancelledFailedAndProfilelessLoginsReachTheirCallbacks() {
        // Going back on the screen counts as a cancel, which is id 2.
        login(false);
        assertEquals(Arrays.asList("NativeCall(2)"), callbacks());

        // With the servers unreachable, a confirmed login fails and reports error id 3.
        FacebookServers.setReachable(false);
        login(true);
        assertEquals(Arrays.asList("NativeCall(3)"), callbacks());

        FacebookServers.reset(); // the login works, the profile is not in the graph
        login(true);
        // A login whose profile request finds nothing also reports error id 3 instead of success.
        assertEquals(Arrays.asList("NativeCall(3)"), callbacks());
    }

    @Test
    public void getFriendsNeedsALoginAndPassesEachFriendObject() throws Exception {
        // With no login there is no token yet, so GetFriends reports error id 5.
        fb.GetFriends();
        idle();
        assertEquals(Arrays.asList("NativeCall(5)"), callbacks());

        login(true);
        // Drains the login's success call.
        callbacks();
        FacebookServers.put("/me/friends", new JSONArray(
                "[{\"id\":\"1\",\"name\":\"Bo\",\"email\":\"bo@x\"},\"stray\",{\"id\":\"2\",\"name\":\"Cy\"}]"));
        fb.GetFriends();
        idle();
        // An empty friends list still succeeds, with [].
        FacebookServers.put("/me/friends", new JSONArray());
        fb.GetFriends();
        idle();
        // With no success callback set, a successful fetch reports through error id 5 instead.
        fb.SetGetFriendsSuccessCallback(null);
        fb.GetFriends();
        idle();
        assertEquals(Arrays.asList("NativeCallWithObject(4, [{\"id\":\"1\",\"name\":\"Bo\"}, {\"id\":\"2\",\"name\":\"Cy\"}])",
                "NativeCallWithObject(4, [])", "NativeCall(5)"), callbacks());
    }

    @Test
    public void logoutDropsTheTokenSoGetFriendsFailsWithoutARequest() {
        login(true);
        FacebookServers.put("/me/friends", new JSONArray());
        // Logout clears the current token, so the GetFriends that follows fails at once with id 5.
        fb.Logout();
        fb.GetFriends();
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(Arrays.asList(LOGIN_OK, "NativeCall(5)"), callbacks());
    }

    @Test
    public void implicitLoginUsesAnEarlierTokenButNotAfterAnExplicitLogin() {
        // With no earlier token, implicit login fails; right after an explicit login it also
        // returns false.
        assertFalse(fb.TryImplicitLogin());
        login(true);
        assertFalse(fb.TryImplicitLogin());
        callbacks();

        // A second manager on the same activity finds the token the first login left and logs in
        // with it, reporting to its own id 6.
        FacebookManager later = new FacebookManager(activity);
        later.onCreate(null);
        later.SetLoginSuccessCallback(new ObjectCallback(6));
        idle();
        assertTrue(later.TryImplicitLogin());
        idle();
        assertEquals(Arrays.asList("NativeCallWithObject(6, " + PROFILE + ")"), callbacks());
    }

    @Test
    public void destroyingTheActivityStopsTheTokenTracker() {
        // The tracker field is private, so it is read by reflection; destroying the activity
        // through the controller has to stop it.
        AccessTokenTracker tracker = ReflectionHelpers.getField(fb, "mAccessTokenTracker");
        assertTrue(tracker.isTracking());
        controller.destroy();
        assertFalse(tracker.isTracking());
    }

    @Test
    public void showInviteBuildsTheInviteFromTheMetaData() {
        // The invite links come from the application metadata keys FbApplink and FbInviteImglink,
        // which are set here before ShowInvite.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("FbApplink", "https://fb.me/selrorio-test");
        metaData.putString("FbInviteImglink", "https://example.com/invite.png");
        fb.ShowInvite();
        Bundle invite = shownContent();
        assertEquals("https://fb.me/selrorio-test", invite.getString("app_link_url"));
        assertEquals("https://example.com/invite.png", invite.getString("preview_image_url"));
    }

    @Test
    public void postPictureAndOpenGraphStoryShowTheShareDialogWithTheContent() {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The third argument becomes the content's ref, and the same bitmap instance is carried in
        // the first photo bundle.
        fb.PostPicture(picture, "Level 3!", "level3");
        Bundle photos = shownContent();
        assertEquals("level3", photos.getString("ref"));
        Bundle photo = photos.<Bundle>getParcelableArrayList("photos").get(0);
        assertEquals("Level 3!", photo.getString("caption"));
        assertSame(picture, photo.getParcelable("bitmap"));

        // The first argument prefixes both types, so game and earn give game:earn and game and
        // reward give game:reward; reward is also the preview property and the key of the object
        // inside action.
        fb.ShareOpenGraphStory("game", "reward", "earn", "Gold", "You earned gold", "https://example.com/gold.png");
        Bundle story = shownContent();
        assertEquals("game:earn", story.getString("action_type"));
        assertEquals("reward", story.getString("preview_property_name"));
        Bundle object = story.getBundle("action").getBundle("reward");
        assertEquals("game:reward", object.getString("og:type"));
        assertEquals("Gold", object.getString("og:title"));
    }

    @Test
    public void eventsAndPurchasesAreLoggedAndAnEmptyNameIsNot() {
        // Counting starts from here, since the store may already hold events logged during setUp.
        int before = FacebookServers.events().size();
        Bundle parameters = new Bundle();
        parameters.putString("level", "3");
        // The empty name is dropped while the null parameter bundle is still logged, so three
        // events remain once the purchase is added.
        fb.logEvent("", parameters);
        fb.logEvent("level_up", null);
        fb.logEvent("level_done", parameters);
        fb.logPurchase(0.99f, "EUR", "Sword");
        idle();
        List<Bundle> events = FacebookServers.events();
        events = events.subList(before, events.size());
        assertEquals(3, events.size());
        assertEquals("level_up", events.get(0).getString("_eventName"));
        assertEquals("level_done", events.get(1).getString("_eventName"));
        assertEquals("3", events.get(1).getString("level"));
        Bundle purchase = events.get(2);
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
        assertEquals(0.99, purchase.getDouble("_valueToSum"), 0);
        assertEquals("EUR", purchase.getString("fb_currency"));
        assertEquals("Sword", purchase.getString("Name"));
    }

    @Test
    public void postAchievementPostsToMyAchievements() throws Exception {
        // /me/achievements is seeded empty so that the post has a list to add to; in the expected
        // string, the slashes appear escaped as the JSON output writes them.
        FacebookServers.put("/me/achievements", new JSONArray());
        login(true);
        fb.postAchievement("https://example.com/ach/first_win");
        idle();
        assertEquals("[{\"achievement\":\"https:\\/\\/example.com\\/ach\\/first_win\"}]",
                FacebookServers.get("/me/achievements").toString());
    }
}
