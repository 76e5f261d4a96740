/*
 * Drives the expansion-file flow of SelrorioActivity under Robolectric: CheckOBB either finds the
 * files in place, asks for storage permission, or starts SelrorioDownloaderService, whose outcome
 * reaches the game through its download client. setUp builds the service once and registers its
 * binder for bindService, so the client's bind lands on that same instance; runStartedService then
 * hands the service the exact intent the app started it with. Manifest switches such as
 * useExpansionPak are written as boolean metadata before the game starts. Results reach native
 * code as NativeLog entries under the ids 7, for completion, and 9, for progress.
 */
package com.selrorio;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.selrorio.engine.NativeLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Expansion files, from the native half's CheckOBB through the downloader and licence stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {

    /**
     * The key Game hands to the downloader; the first test checks that the service received it.
     */
    static final String KEY = "game-public-key";

    /** The game's activity: it downloads its expansion with the engine's client and its own key. */
    public static class Game extends SelrorioActivity {
        /**
         * Counts how many clients were made, so tests can tell whether retries reuse one client or
         * whether CheckOBB never reached the downloader.
         */
        int downloadersMade;

        @Override
        protected ExpansionDownloadClient CreateExpansionDownloader() {
            downloadersMade++;
            return new SelrorioDownloaderClient(this);
        }

        @Override
        public String getBase64PublicKey() {
            return KEY;
        }
    }

    private Application app;
    /**
     * Created anew for each test in setUp; runStartedService delivers start commands to this
     * instance.
     */
    private ServiceController<SelrorioDownloaderService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the native log so that each test's assertions see only its own callbacks.
        NativeLog.clear();
        // Android's part: the downloader service exists, and binding to it gives its binder.
        service = Robolectric.buildService(SelrorioDownloaderService.class).create();
        // onBind(null) is called once here, so every bindService to the service's component gets
        // this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SelrorioDownloaderService.class), service.get().onBind(null));
    }

    /** Starts the game behind the signing check with the given manifest switches on. */
    private Game start(String... switches) {
        // Switches go into the installed package's application metadata before the activity is
        // started.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String name : switches) {
            metaData.putBoolean(name, true);
        }
        Game game = ActivityStarter.start(Game.class).get();
        // Completion is sent to native id 7 and progress to id 9, matching the NativeCall(7) and
        // NativeCallWithObject(9, ...) entries the tests expect.
        game.setDownloadCompleteCallback(new VoidCallback(7));
        game.setDownloadProgressCallback(new ObjectCallback(9));
        return game;
    }

    /** Puts a main expansion file in the obb folder on external storage, or in the app's files (sideloaded). */
    private void obbFile(boolean external) throws Exception {
        // The external copy goes in the obb folder on external storage, and the other copy goes
        // under getFilesDir as the sideloaded one; the name follows main.<version>.<package>.obb
        // with version 1.
        File dir = new File(external ? Environment.getExternalStorageDirectory() : app.getFilesDir(),
                "Android/obb/" + app.getPackageName());
        dir.mkdirs();
        // An empty file is enough for these checks; mkdirs above leaves an existing folder as it
        // is.
        new File(dir, "main.1." + app.getPackageName() + ".obb").createNewFile();
    }

    /** Android starts the service with the intent the app started it with; the controller then runs what was posted. */
    private void runStartedService() {
        // Takes the recorded start, so the call fails when neither CheckOBB nor the alarm receiver
        // started anything.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SelrorioDownloaderService.class.getName(), started.getComponent().getClassName());
        // Start flags 0 and start id 1 are passed.
        service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void grantedStorageStartsDownloadAndRefusedLicenceFallsBackToSideloadedFile() throws Exception {
        // With storage mounted, CheckOBB asks for the write permission before any download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Game game = start("useExpansionPak", "allowSideloadedExpansion");
        // The file is made after the start and only under the app's files, so the game can reach
        // it only through the sideloaded fallback.
        obbFile(false);

        // No file sits in the external obb folder, so CheckOBB returns false, makes the permission
        // request and starts no service yet.
        assertFalse(game.CheckOBB());
        assertEquals(Collections.singletonList(WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The permission is granted both in the shadow and in the result; the service then gets
        // started but has not run, so the files are not ready yet.
        game.onRequestPermissionsResult(100, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_GRANTED});
        assertFalse(game.IsOBBReady());
        runStartedService();
        // the licence server refused the game's key: state 15, cantDownloadUnlicensed, sideloaded file
        assertEquals(KEY, service.get().getPublicKey());
        assertTrue(game.IsOBBReady());
        assertEquals(Arrays.asList("NativeCall(7)"), NativeLog.calls());
        // A licence refusal is not retried, and only one client was made.
        assertEquals(0, game.mTryDownloadObbCount);
        assertEquals(1, game.downloadersMade);
        // The sideloaded file covers the refusal, so no error dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkObbIsReadyWithoutExpansionOrWithFilesInPlace() throws Exception {
        // Without useExpansionPak, CheckOBB is true at once: no permission request, no client and
        // no service.
        Game plain = start();
        assertTrue(plain.CheckOBB());
        assertTrue(plain.IsOBBReady());
        assertNull(shadowOf(plain).getLastRequestedPermission());
        assertEquals(0, plain.downloadersMade);
        assertNull(shadowOf(app).peekNextStartedService());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        obbFile(true);
        // With storage mounted, the permission held and the file in the external obb folder,
        // CheckOBB succeeds straight away and still reports completion to id 7.
        Game game = start("useExpansionPak");
        assertTrue(game.CheckOBB());
        assertTrue(game.IsOBBReady());
        assertEquals(Arrays.asList("NativeCall(7)"), NativeLog.calls());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void refusedLicenceWithoutSideloadedFileShowsDialogAndProgressReachesNative() {
        Game game = start("useExpansionPak", "allowSideloadedExpansion");
        assertFalse(game.CheckOBB()); // storage not mounted: no permission asked, download straight away
        assertNull(shadowOf(game).getLastRequestedPermission());
        // the service's progress while it works reaches the native callback as a ratio
        ((SelrorioDownloaderClient) game.getExpansionDownloader())
                .onDownloadProgress(new DownloadProgressInfo(1000, 250));
        // Progress of 250 out of 1000 becomes the ratio 0.25 sent to id 9.
        assertEquals(Arrays.asList("NativeCallWithObject(9, 0.25)"), NativeLog.calls());

        // With no sideloaded file, the licence refusal has nothing to fall back on, so the game
        // shows an alert with the licence message.
        runStartedService();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cannot download expansion file because of failed license check.",
                shadowOf(dialog).getMessage().toString());
        // The files stay missing, and this failure kind is not retried.
        assertFalse(game.IsOBBReady());
        assertEquals(0, game.mTryDownloadObbCount);
    }

    @Test
    public void forcedSideloadIsTriedBeforeTheDownloader() throws Exception {
        // The file exists before the start; with forceSideloadedExpansion it is used before any
        // client is made, so no service starts.
        obbFile(false);
        Game game = start("useExpansionPak", "allowSideloadedExpansion", "forceSideloadedExpansion");
        assertTrue(game.CheckOBB());
        assertTrue(game.IsOBBReady());
        assertEquals(Arrays.asList("NativeCall(7)"), NativeLog.calls());
        assertEquals(0, game.downloadersMade);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void otherFailureRetriesThreeTimesWithOneClientThenFallsBack() throws Exception {
        // A null active network makes the download fail for lack of a network rather than for the
        // licence.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Game game = start("useExpansionPak", "allowSideloadedExpansion");
        obbFile(false);
        assertFalse(game.CheckOBB());
        runStartedService();
        // no network: state 6 goes to CantDownload, each retry's client hears it again (2 s pause each)
        assertEquals(3, game.mTryDownloadObbCount);
        assertEquals(1, game.downloadersMade);
        assertTrue(game.IsOBBReady());
        assertEquals(Arrays.asList("NativeCall(7)"), NativeLog.calls());
    }

    @Test
    public void alarmReceiverRestartsServiceOnlyWhileFilesAreMissing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Game game = start("useExpansionPak");
        game.mMaxTryDownloadObbCount = 0; // the retries are another test's
        // The network failure leaves the files missing and schedules an alarm, which the next
        // lines look up.
        game.CheckOBB();
        runStartedService();
        // Drops the starts recorded so far, so the receiver's start is the next one found.
        shadowOf(app).clearStartedServices();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the intent it would broadcast, which is
        // addressed to SelrorioAlarmReceiver.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SelrorioAlarmReceiver.class.getName(), alarm.getComponent().getClassName());

        // onReceive is called directly with that intent, as the alarm firing would do.
        new SelrorioAlarmReceiver().onReceive(app, alarm);
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(SelrorioDownloaderService.class.getName(), restarted.getComponent().getClassName());
        // The restart carries an EPI parcelable extra; its content is not checked here.
        assertNotNull(restarted.getParcelableExtra("EPI"));

        obbFile(true);
        // Once the file is in place, the receiver starts nothing.
        new SelrorioAlarmReceiver().onReceive(app, alarm);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void deniedPermissionWithRationaleAsksAgain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Game game = start("useExpansionPak");
        assertFalse(game.CheckOBB());
        PermissionsRequest first = shadowOf(game).getLastRequestedPermission();

        // A denial with the rationale flag set leads to a dialog rather than a download.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        game.onRequestPermissionsResult(100, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets anything the click queued run before the new request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest again = shadowOf(game).getLastRequestedPermission();
        // A different request object shows that a second request was made, not that the first one
        // is being read again.
        assertNotSame(first, again);
        assertEquals(WRITE_EXTERNAL_STORAGE, again.requestedPermissions[0]);
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
