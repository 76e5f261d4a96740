// Stand-in for the Facebook SDK's Open Graph share content (com.facebook.share.model.ShareOpenGraphContent):
// an action and the name of its property that the story's preview shows.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphContent extends ShareContent {
    /**
     * The SDK exposes this through getAction(), and the preview property name through
     * getPreviewPropertyName(); this stub has neither getter.
     */
    private final ShareOpenGraphAction mAction;
    private final String mPreviewPropertyName;

    private ShareOpenGraphContent(Builder builder) {
        mAction = builder.mAction;
        mPreviewPropertyName = builder.mPreviewPropertyName;
    }

    @Override
    public Bundle toBundle() {
        Bundle content = new Bundle();
        content.putString("action_type", mAction.getActionType());
        content.putBundle("action", mAction.toBundle());
        content.putString("preview_property_name", mPreviewPropertyName);
        return content;
    }

    public static final class Builder {
        private ShareOpenGraphAction mAction;
        private String mPreviewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) {
            mAction = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            mPreviewPropertyName = previewPropertyName;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
