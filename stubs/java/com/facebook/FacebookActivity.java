// Stand-in for the Facebook SDK's screen (com.facebook.FacebookActivity) where the person logs in, shares or
// sends an invite. It is started for result; the person goes ahead with confirm() or leaves with Back
// (RESULT_CANCELED). A login is answered by the login server's stand-in (FacebookServers), a share is posted
// to the person's feed there.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class FacebookActivity extends Activity {
    public static final int LOGIN_REQUEST = 0xFB01;
    public static final int SHARE_REQUEST = 0xFB02;
    public static final int INVITE_REQUEST = 0xFB03;

    public static final String EXTRA_ACTION = "com.facebook.action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_INVITE = "invite";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_CONTENT = "content";
    public static final String RESULT_ACCESS_TOKEN = "access_token";
    public static final String RESULT_POST_ID = "post_id";
    public static final String RESULT_ERROR = "error";

    /** The person goes ahead: logs in with the asked permissions, or posts or sends the content shown. */
    public void confirm() {
        Intent intent = getIntent();
        Intent result = new Intent();
        try {
            if (ACTION_LOGIN.equals(intent.getStringExtra(EXTRA_ACTION))) {
                result.putExtra(RESULT_ACCESS_TOKEN, FacebookServers.logIn())
                        .putExtra(EXTRA_PERMISSIONS, intent.getStringArrayListExtra(EXTRA_PERMISSIONS));
            } else if (ACTION_SHARE.equals(intent.getStringExtra(EXTRA_ACTION))) {
                String postId = "post_" + System.nanoTime();
                FacebookServers.share(postId, String.valueOf(intent.getBundleExtra(EXTRA_CONTENT)));
                result.putExtra(RESULT_POST_ID, postId);
            }
        } catch (FacebookException e) {
            result.putExtra(RESULT_ERROR, e.getMessage());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
