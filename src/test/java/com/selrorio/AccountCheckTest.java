package com.selrorio;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 account check and permissions. */
@RunWith(RobolectricTestRunner.class)
public class AccountCheckTest {

    /** A game's activity that hears each permission result. */
    public static class GameActivity extends SelrorioActivity {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onPermissionsGranted(String permission) {
            heard.add("granted " + permission);
        }

        @Override
        public void onPermissionsDenied(String permission) {
            heard.add("denied " + permission);
        }
    }

    private static GameActivity start(boolean checkAccountExistence) {
        GameActivity a = ActivityStarter.start(GameActivity.class).get();
        a.mCheckAccountExistence = checkAccountExistence;
        return a;
    }

    private static void addGoogleAccount(SelrorioActivity a) {
        shadowOf(AccountManager.get(a)).addAccount(new Account("player@example.com", "com.google"));
    }

    @Test
    public void checkOffCompletesAtOnce() {
        GameActivity a = start(false);
        assertTrue(a.checkAccount());
        assertTrue(a.checkAccountComplete());
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void withoutPermissionItAsksAndCompletesAfterTheGrant() {
        GameActivity a = start(true);
        assertFalse(a.checkAccount());
        assertFalse(a.checkAccountComplete());
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {GET_ACCOUNTS}, asked.requestedPermissions);

        shadowOf(a.getApplication()).grantPermissions(GET_ACCOUNTS);
        addGoogleAccount(a);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertTrue(a.checkAccountComplete());
        assertEquals(asList("granted " + GET_ACCOUNTS), a.heard);
    }

    @Test
    public void withoutGoogleAccountItStartsAddingOneAndCompletesOnceItExists() {
        GameActivity a = start(true);
        shadowOf(a.getApplication()).grantPermissions(GET_ACCOUNTS);
        assertFalse(a.checkAccount());
        assertNull(shadowOf(a).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.checkAccountComplete());

        addGoogleAccount(a); // the add-account flow ends with an account
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.checkAccountComplete());
        assertTrue(a.checkAccount());
    }

    @Test
    public void denialShowsTheRationaleUntilItIsPermanent() {
        GameActivity a = start(true);
        assertFalse(a.checkAccount());
        PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        int code = first.requestCode;
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, true);
        a.onRequestPermissionsResult(code, new String[] {GET_ACCOUNTS}, new int[] {PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        assertFalse(a.checkAccountComplete());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertTrue(again != first && asList(again.requestedPermissions).equals(asList(GET_ACCOUNTS)));

        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, false);
        a.onRequestPermissionsResult(code, new String[] {GET_ACCOUNTS}, new int[] {PERMISSION_DENIED});
        assertTrue(a.checkAccountComplete());
        assertEquals(asList("denied " + GET_ACCOUNTS, "denied " + GET_ACCOUNTS), a.heard);
    }

    @Test
    public void requestPermissionsAsksOnlyForUngrantedOnesAndEachResultIsHeard() {
        GameActivity a = start(false);
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        assertFalse(a.requestPermissions(CAMERA + "," + RECORD_AUDIO));
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(a.requestPermissions(CAMERA + "," + RECORD_AUDIO));

        a.onRequestPermissionsResult(asked.requestCode, new String[] {CAMERA, RECORD_AUDIO},
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        a.onRequestPermissionsResult(asked.requestCode + 1, new String[] {CAMERA}, new int[] {PERMISSION_GRANTED});
        assertEquals(asList("granted " + CAMERA, "denied " + RECORD_AUDIO), a.heard);
    }
}
