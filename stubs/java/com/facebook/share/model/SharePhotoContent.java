// Stand-in for the Facebook SDK's photo share content (com.facebook.share.model.SharePhotoContent): the photos
// and the ref (a hint the app gets back in its insights).
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> mPhotos;
    private final String mRef;

    private SharePhotoContent(Builder builder) {
        mPhotos = new ArrayList<>(builder.mPhotos);
        mRef = builder.mRef;
    }

    @Override
    public Bundle toBundle() {
        ArrayList<Bundle> photos = new ArrayList<>();
        for (SharePhoto photo : mPhotos) {
            photos.add(photo.toBundle());
        }
        Bundle content = new Bundle();
        content.putParcelableArrayList("photos", photos);
        content.putString("ref", mRef);
        return content;
    }

    /**
     * This Builder extends nothing, unlike the SDK's, which inherits setRef and the other common
     * setters from ShareContent.Builder.
     */
    public static final class Builder {
        private final List<SharePhoto> mPhotos = new ArrayList<>();
        private String mRef;

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                mPhotos.add(photo);
            }
            return this;
        }

        public Builder setRef(String ref) {
            mRef = ref;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
