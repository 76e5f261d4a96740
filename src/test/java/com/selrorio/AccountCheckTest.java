/*
 * Tests SelrorioActivity's account check and permission requests through a subclass that records
 * each permission result. Activities come from ActivityStarter and then have
 * mCheckAccountExistence set, so checkAccount follows the flag each test picks. The tests cover
 * adding an account when none exists, a flow that ends with a non-Google account, a denial with
 * rationale followed by a grant, the check switched off, and a permanent denial. They also check
 * that requestPermissions asks only for permissions not yet granted, and that results under an
 * unknown request code are ignored.
 */
package com.selrorio;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Account check and permissions. */
@RunWith(RobolectricTestRunner.class)
public class AccountCheckTest {

    /** A game's activity that hears each permission result. */
    public static class GameActivity extends SelrorioActivity {
        /**
         * Entries are + or - followed by the permission, in the order the results arrive.
         */
        final List<String> heard = new ArrayList<>();

        @Override public void onPermissionsGranted(String permission) { heard.add("+" + permission); }
        @Override public void onPermissionsDenied(String permission) { heard.add("-" + permission); }
    }

    private static GameActivity start(boolean checkAccountExistence) {
        GameActivity a = ActivityStarter.start(GameActivity.class).get();
        // Set after start, so the flag only affects later calls to checkAccount.
        a.mCheckAccountExistence = checkAccountExistence;
        return a;
    }

    private static void addGoogleAccount(SelrorioActivity a) {
        // The account type com.google is what the check looks for, as the test that uses another
        // type shows.
        shadowOf(AccountManager.get(a)).addAccount(new Account("p@example.com", "com.google"));
    }

    @Test
    public void withoutAccountItAddsOneAndCompletesOnceItExists() {
        GameActivity a = start(true);
        // With the permission already granted, checkAccount returns false and starts an
        // add-account flow instead of asking for it.
        shadowOf(a.getApplication()).grantPermissions(GET_ACCOUNTS);
        assertFalse(a.checkAccount());
        // Idling lets the flow come back; with no account yet, the check stays incomplete.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.checkAccountComplete());
        addGoogleAccount(a); // the add-account flow ends with an account
        // The next idle lets the activity see the new account and complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.checkAccountComplete());
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void aFlowEndingWithoutAGoogleAccountStartsOneNewFlow() {
        GameActivity a = start(true);
        shadowOf(a.getApplication()).grantPermissions(GET_ACCOUNTS);
        assertFalse(a.checkAccount());
        // The flow ends with an account of another type, which does not satisfy the check.
        shadowOf(AccountManager.get(a)).addAccount(new Account("p@example.com", "com.example"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.checkAccountComplete());
        List<?> flows = ReflectionHelpers.getField(shadowOf(AccountManager.get(a)), "addAccountOptionsList");
        // Two recorded flows: the first one plus exactly one new one, started after the wrong
        // account came back.
        assertEquals(2, flows.size());
    }

    @Test
    public void asksForThePermissionShowsTheRationaleOnDenialAndCompletesAfterTheGrant() {
        GameActivity a = start(true);
        assertFalse(a.checkAccount());
        PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertEquals(asList(GET_ACCOUNTS), asList(first.requestedPermissions));
        // Rationale is enabled so that the denial shows a dialog rather than counting as
        // permanent.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, true);
        a.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[] {PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing() && !a.checkAccountComplete());
        // Accepting the rationale asks for GET_ACCOUNTS again as a new request, checked by
        // identity against the first one.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertTrue(again != first && asList(again.requestedPermissions).equals(asList(GET_ACCOUNTS)));

        // The grant and the account are both in place before the result arrives, so that single
        // result completes the check.
        shadowOf(a.getApplication()).grantPermissions(GET_ACCOUNTS);
        addGoogleAccount(a);
        a.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertTrue(a.checkAccountComplete());
        // One entry per result: the denial first, then the grant.
        assertEquals(asList("-" + GET_ACCOUNTS, "+" + GET_ACCOUNTS), a.heard);
    }

    @Test
    public void checkOffOrPermanentDenialCompletesAndOnlyUngrantedPermissionsAreAsked() {
        GameActivity a = start(false);
        // With the check off, checkAccount returns true at once, the check completes, and no
        // permission is asked.
        assertTrue(a.checkAccount() && a.checkAccountComplete());
        assertNull(shadowOf(a).getLastRequestedPermission());
        GameActivity denied = start(true); // a permanent denial completes the check
        denied.checkAccount();
        PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        // With no rationale to show, this denial counts as permanent.
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_DENIED});
        assertTrue(denied.checkAccountComplete());

        // CAMERA is granted beforehand, so a request for both asks only RECORD_AUDIO and returns
        // false. Once both are granted, the same call returns true with nothing to ask.
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        assertFalse(a.requestPermissions(CAMERA + "," + RECORD_AUDIO));
        asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(asList(RECORD_AUDIO), asList(asked.requestedPermissions));
        shadowOf(a.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(a.requestPermissions(CAMERA + "," + RECORD_AUDIO));

        String[] both = {CAMERA, RECORD_AUDIO};
        // Results under the recorded request code are reported per permission. The same
        // permissions under another code reach neither callback.
        a.onRequestPermissionsResult(asked.requestCode, both, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        a.onRequestPermissionsResult(asked.requestCode + 1, both, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Only the first result set was heard: CAMERA granted, RECORD_AUDIO denied.
        assertEquals(asList("+" + CAMERA, "-" + RECORD_AUDIO), a.heard);
    }
}
