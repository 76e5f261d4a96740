/*
 * Exercises GoogleLicenseChecker's check state. The check started at construction finishes, not
 * allowed, once the main looper runs. A check still pending when the activity is destroyed never
 * finishes. A retry response leaves the check open until an application error closes it without
 * allowing.
 */
package com.selrorio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoogleLicenseCheckerTest {

    @Test
    public void checkOnConstructionIsRefusedAndDestroyStopsAPendingCheck() {
        ActivityController<SelrorioActivity> controller = ActivityStarter.start(SelrorioActivity.class);
        GoogleLicenseChecker checker = new GoogleLicenseChecker(controller.get());
        assertFalse(checker.IsCheckFinished());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checker.IsCheckFinished());
        assertFalse(checker.IsAllowed());

        // A new check is started and the activity destroyed before the looper runs, so its result
        // never arrives and IsCheckFinished stays false.
        checker.DoCheck();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checker.IsCheckFinished());
    }

    @Test
    public void retryKeepsTheCheckOpenAndAnErrorEndsItWithoutAllowing() {
        SelrorioActivity activity = ActivityStarter.start(SelrorioActivity.class).get();
        GoogleLicenseChecker checker = new GoogleLicenseChecker(activity);
        // The licensing callback methods are called directly rather than through a server
        // response.
        checker.dontAllow(291);
        assertFalse(checker.IsCheckFinished());

        checker.applicationError(LicenseCheckerCallback.ERROR_CONTACTING_SERVER);
        assertTrue(checker.IsCheckFinished());
        assertFalse(checker.IsAllowed());
        // This activity has no controller to destroy it, so its LifeCycle is told of the
        // destruction directly.
        activity.GetLifeCycle().onDestroy();
    }
}
