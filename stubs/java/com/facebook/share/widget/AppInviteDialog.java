// Stand-in for the Facebook SDK's app invite dialog (com.facebook.share.widget.AppInviteDialog): shows the
// invite on the SDK's screen (FacebookActivity), started for result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private AppInviteDialog() {}

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Intent invite = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_INVITE)
                .putExtra(FacebookActivity.EXTRA_CONTENT, content.toBundle());
        activity.startActivityForResult(invite, FacebookActivity.INVITE_REQUEST);
    }
}
