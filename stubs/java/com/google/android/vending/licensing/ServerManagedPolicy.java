// Stand-in for the License Verification Library (com.google.android.vending.licensing): the policy the server's answer is
// given to. The stand-in server never licenses, so the policy only carries its context and obfuscator.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Has no allowAccess, unlike the library's policy.
 */
public class ServerManagedPolicy {
    final Context mContext;
    final AESObfuscator mObfuscator;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        mContext = context;
        mObfuscator = obfuscator;
    }
}
