/*
 * Checks, at most once per instance, whether either of two named packages is installed, and keeps
 * the outcome for later queries. testForUnwantedSoftware spells the first name into a char array
 * and checks it through testPackageExists, which asks the activity's PackageManager. Only if that
 * name is absent does it change one character and check the second name. isHackDetected and
 * wasHackTested just read the two flags.
 */
package com.selrorio;

import android.app.NativeActivity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HackDetector {

    private boolean mHackDetected = false;

    private boolean mWasTested = false;

    public boolean isHackDetected() {
        return mHackDetected;
    }

    public void testForUnwantedSoftware(NativeActivity activity) {
        if (mWasTested) {
            return;
        }
        // Set before any lookup, so a second call returns at once, even when the first call's
        // lookups threw and counted as absent.
        mWasTested = true;

        // "com.android.vending.billing.InAppBillingService.LA" + "CK"
        char[] s = new char[52];
        // The 52 writes fill the array exactly, so new String(s) has no trailing zero chars.
        int i = 0;
        s[i++] = 'c';
        s[i++] = 'o';
        s[i++] = 'm';
        s[i++] = '.';
        s[i++] = 'a';
        s[i++] = 'n';
        s[i++] = 'd';
        s[i++] = 'r';
        s[i++] = 'o';
        s[i++] = 'i';
        s[i++] = 'd';
        s[i++] = '.';
        s[i++] = 'v';
        s[i++] = 'e';
        s[i++] = 'n';
        s[i++] = 'd';
        s[i++] = 'i';
        s[i++] = 'n';
        s[i++] = 'g';
        s[i++] = '.';
        s[i++] = 'b';
        s[i++] = 'i';
        s[i++] = 'l';
        s[i++] = 'l';
        s[i++] = 'i';
        s[i++] = 'n';
        s[i++] = 'g';
        s[i++] = '.';
        s[i++] = 'I';
        s[i++] = 'n';
        s[i++] = 'A';
        s[i++] = 'p';
        s[i++] = 'p';
        s[i++] = 'B';
        s[i++] = 'i';
        s[i++] = 'l';
        s[i++] = 'l';
        s[i++] = 'i';
        s[i++] = 'n';
        s[i++] = 'g';
        s[i++] = 'S';
        s[i++] = 'e';
        s[i++] = 'r';
        s[i++] = 'v';
        s[i++] = 'i';
        s[i++] = 'c';
        s[i++] = 'e';
        s[i++] = '.';
        s[i++] = 'L';
        s[i++] = 'A';
        s[i++] = 'C';
        s[i++] = 'K';
        if (testPackageExists(new String(s), activity)) {
            mHackDetected = true;
        } else {
            // Index 49 holds the 'A' after 'L' (indices 48 to 51 are "LACK"), so this one write
            // turns the suffix into "LUCK" and leaves the rest of the name as it was.
            s[49] = 'U';
            //"com.android.vending.billing.InAppBillingService.L" + "UCK"
            if (testPackageExists(new String(s), activity)) {
                mHackDetected = true;
            }
        }
    }

    /**
     * Any exception, such as a package that is not found or a null activity, gives false, so a
     * failed lookup counts as absent rather than reaching the caller.
     */
    public boolean testPackageExists(String targetPackage, NativeActivity activity) {
        ApplicationInfo info;
        try {
            PackageManager pm = activity.getPackageManager();
            info = pm.getApplicationInfo(targetPackage, 0);
        } catch (Exception e) {
            return false;
        }
        return info != null;
    }

    public boolean wasHackTested() {
        return mWasTested;
    }

}
