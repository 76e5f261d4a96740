// Stand-in for the License Verification Library (com.google.android.vending.licensing): keeps the salt, package and device
// that would key the policy's stored values. Nothing is stored by the stand-in policy, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator {
    final byte[] mSalt;
    final String mApplicationId;
    final String mDeviceId;

    /**
     * Derives no AES key, unlike the library.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        mSalt = salt;
        mApplicationId = applicationId;
        mDeviceId = deviceId;
    }
}
