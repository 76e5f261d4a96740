// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): shows the content on the
// SDK's screen (FacebookActivity), started for result; the result reaches the registered callback through the
// CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** The screen shows photos and Open Graph stories. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Link content gives false here, unlike the SDK, whose canShow also accepts
        // ShareLinkContent.
        return contentType == SharePhotoContent.class || contentType == ShareOpenGraphContent.class;
    }

    public void show(ShareContent content) {
        Intent share = new Intent(mActivity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE)
                .putExtra(FacebookActivity.EXTRA_CONTENT, content.toBundle());
        mActivity.startActivityForResult(share, FacebookActivity.SHARE_REQUEST);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(FacebookActivity.SHARE_REQUEST, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.hasExtra(FacebookActivity.RESULT_ERROR)) {
                callback.onError(new FacebookException(data == null ? "Share failed"
                        : data.getStringExtra(FacebookActivity.RESULT_ERROR)));
            } else {
                callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.RESULT_POST_ID)));
            }
        });
    }
}
