/*
 * Tests the device services SelrorioActivity offers the game: saved preferences, notifications
 * posted by alarms, intents started for links, asset listing, resource ids, and queries about
 * screen size and audio. Each test starts a fresh activity through ActivityStarter and checks the
 * Android side effects through Robolectric shadows rather than through the activity's own state.
 * Preferences are the one case shown here where a value must carry over from one activity instance
 * to the next. The asset test installs a shadow so that asset listing returns direct children, as
 * it does on a device.
 */
package com.selrorio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Preferences, notifications, links out, assets and resources, device queries. */
@RunWith(RobolectricTestRunner.class)
public class ActivityServicesTest {

    /**
     * Returns the activity itself rather than its controller, since no test in this class drives
     * later lifecycle steps.
     */
    private static SelrorioActivity start() {
        return ActivityStarter.start(SelrorioActivity.class).get();
    }

    @Test
    public void preferenceOutlivesTheActivityAndUnknownKeyGivesDefault() {
        // The write goes through one activity and the read through a second one, so the value has
        // to be kept in storage that outlives the instance, not in a field.
        start().SetPreferenceBoolean("sound", true);
        SelrorioActivity fresh = start();
        assertTrue(fresh.GetPreferenceBoolean("sound", false));
        // Nothing ever wrote music, so the default that was passed in, true, comes back unchanged.
        assertTrue(fresh.GetPreferenceBoolean("music", true));
    }

    @Test
    public void eachNotificationIdKeepsItsAlarmWhichPostsIt() {
        SelrorioActivity a = start();
        // The second call names an icon with no drawable, yet scheduling still succeeds; both
        // alarms stay queued in the shadow AlarmManager until they are fired by hand.
        assertTrue(a.scheduleNotification("Come back", "Lives are full", "ic_notification", 7, 60));
        assertTrue(a.scheduleNotification("Gift", "A gift waits", "no_such_icon", 8, 120));
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        // Ids 7 and 8 give two alarms, so a second id does not replace the first.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Firing an alarm delivers its broadcast, and idling the main looper runs whatever that
        // delivery queued before the notifications are read.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager posted = shadowOf(a.getSystemService(NotificationManager.class));
        // Notifications are looked up by the id given when they were scheduled, which is how 7 and
        // 8 are told apart.
        assertEquals("Lives are full", posted.getNotification(7).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Gift", posted.getNotification(8).extras.getString(Notification.EXTRA_TITLE));
        // Cancelling by id removes only that notification; cancelAllNotifications then clears the
        // one that is left, leaving zero.
        a.cancelNotification(7);
        assertNull(posted.getNotification(7));
        assertNotNull(posted.getNotification(8));
        a.cancelAllNotifications();
        assertEquals(0, posted.getAllNotifications().size());
    }

    /**
     * Takes the next activity start the shadow recorded and returns its data URI; each call uses
     * up one start, so calls must follow the order in which the starts happened.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    @Test
    public void linksOutStartTheirIntents() {
        SelrorioActivity a = start();
        a.OpenURL("http://example.com/news");
        assertEquals("http://example.com/news", started(a));
        // SendEmail starts a chooser with the mail intent inside it as EXTRA_INTENT, so the
        // recipient, subject and body are read from that inner intent.
        a.SendEmail("help@example.com", "Bug", "It crashed");
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug It crashed", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
        a.GoToHomeScreen();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // ScanFile goes through MediaScannerConnection, whose shadow keeps the paths it was asked
        // to scan.
        a.ScanFile("/sdcard/shot.png", "image/png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/shot.png"));
        // With the bundle's default market, the rating link uses the market scheme with this
        // package name.
        a.rateApp();
        assertEquals("market://details?id=com.selrorio", started(a));
        a.mBundle = new android.os.Bundle(a.mBundle); // the manifest's stays as it is
        // Another market value picks a different store link scheme, as the next assertion shows.
        a.mBundle.putString("market", "amazon");
        a.rateApp();
        assertEquals("amzn://apps/android?p=com.selrorio", started(a));

        // From here on, startActivity throws ActivityNotFoundException when no known activity
        // handles the intent, just as on a device without a matching app.
        shadowOf(a.getApplication()).checkActivities(true);
        a.OpenURL("http://example.com/news"); // no browser: no crash
        // Only a browser: no store app handles the link, so the web page opens.
        ComponentName browser = new ComponentName("org.example.browser", "Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, filter);
        a.mBundle.putString("market", "google");
        // Neither the OpenURL that failed above nor the unhandled market link leaves a recorded
        // start, so the next start is the web page and nothing comes after it.
        a.rateApp();
        assertEquals("http://play.google.com/store/apps/details?id=com.selrorio", started(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Robolectric's AssetManager.list names each file below ("sub/b.txt"); Android's, each child ("sub"). */
    @Implements(AssetManager.class)
    public static class ShadowAssetListOfChildren extends ShadowArscAssetManager14 {
        /**
         * Replaces the native listing so that one call names only the direct children of the path.
         */
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws java.io.IOException {
            String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
            // Keeps the part of each name before its first slash and drops repeats, so "sub/b.txt"
            // becomes "sub" while a plain "top.txt" stays as it is; a null listing passes through
            // as null.
            return all == null ? null : Arrays.stream(all).map(n -> n.split("/")[0]).distinct().toArray(String[]::new);
        }
    }

    @Test
    @Config(shadows = ShadowAssetListOfChildren.class)
    public void listAssetsSplitsFilesFromFoldersAtAndBelowTheRoot() {
        SelrorioActivity a = start();
        // true asks for files and false for folders, and the root's two lists must not share an
        // entry.
        List<String> files = asList(a.listAssets("", true)), folders = asList(a.listAssets("", false));
        assertTrue(files.contains("top.txt") && !files.contains("data"));
        assertTrue(folders.contains("data") && !folders.contains("top.txt"));
        // One file and one folder lie directly under data, and each shows up in only the list of
        // its own kind.
        assertArrayEquals(new String[] {"a.txt"}, a.listAssets("data", true));
        assertArrayEquals(new String[] {"sub"}, a.listAssets("data", false));
        // A path with no assets gives an empty array, not null.
        assertEquals(0, a.listAssets("nothing/here", true).length);

        assertNotEquals(0, a.getResourceId("ic_notification", "drawable", "com.selrorio"));
        // A missing name gives 0, the same result the notification with no_such_icon had to
        // survive.
        assertEquals(0, a.getResourceId("no_such_icon", "drawable", "com.selrorio"));
        assertTrue(new File(a.getCachePath()).isDirectory());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-large-land-mdpi")
    public void deviceQueries() {
        SelrorioActivity a = start();
        // The 1280 by 800 large screen is at mdpi, where dp and pixels match, and it passes the
        // default thresholds.
        assertTrue(a.isTablet());
        // A minimum width of 1300 is above the 1280 width, so the check fails.
        a.setMinTabletWidth(1300);
        assertFalse(a.isTablet());
        a.setMinTabletWidth(1024);
        // A width of 1024 passes again, but a minimum height of 801 is one above the 800 height,
        // so both limits have to be met.
        a.setMinTabletHeight(801);
        assertFalse(a.isTablet());
        // A fresh activity is started after the qualifier change so that it reads the normal size
        // class.
        RuntimeEnvironment.setQualifiers("+normal");
        assertFalse(start().isTablet());

        assertFalse(a.isMusicPlaying());
        // isMusicPlaying follows AudioManager's music-active flag, which is switched on here
        // through its shadow.
        shadowOf(a.getSystemService(AudioManager.class)).setIsMusicActive(true);
        assertTrue(a.isMusicPlaying());
        assertFalse(a.IsHackDetected()); // neither package it looks for is installed
    }
}
