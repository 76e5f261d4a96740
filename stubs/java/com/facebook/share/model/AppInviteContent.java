// Stand-in for the Facebook SDK's app invite content (com.facebook.share.model.AppInviteContent): the app link
// the invite opens and its preview image.
package com.facebook.share.model;

import android.os.Bundle;

public final class AppInviteContent {
    private final String mApplinkUrl;
    private final String mPreviewImageUrl;

    private AppInviteContent(Builder builder) {
        mApplinkUrl = builder.mApplinkUrl;
        mPreviewImageUrl = builder.mPreviewImageUrl;
    }

    /**
     * The SDK has no such method here; it offers getApplinkUrl() and getPreviewImageUrl() instead.
     */
    public Bundle toBundle() {
        Bundle content = new Bundle();
        content.putString("app_link_url", mApplinkUrl);
        content.putString("preview_image_url", mPreviewImageUrl);
        return content;
    }

    public static final class Builder {
        private String mApplinkUrl;
        private String mPreviewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            mApplinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            mPreviewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
