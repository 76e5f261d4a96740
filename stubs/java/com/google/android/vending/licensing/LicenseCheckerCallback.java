// Stand-in for the License Verification Library (com.google.android.vending.licensing): the callback a licence check answers.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    int ERROR_INVALID_PACKAGE_NAME = 1;
    int ERROR_NON_MATCHING_UID = 2;
    int ERROR_NOT_MARKET_MANAGED = 3;
    int ERROR_SERVER_FAILURE = 101;
    int ERROR_OVER_QUOTA = 102;
    int ERROR_CONTACTING_SERVER = 257;

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
