// Stand-in for the Facebook SDK's shared photo (com.facebook.share.model.SharePhoto): a bitmap and its caption.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Unlike the SDK's SharePhoto, this stub has no getBitmap or getCaption, and its Builder takes no
 * image URL.
 */
public final class SharePhoto {
    private final Bitmap mBitmap;
    private final String mCaption;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
        mCaption = builder.mCaption;
    }

    Bundle toBundle() {
        Bundle photo = new Bundle();
        photo.putParcelable("bitmap", mBitmap);
        photo.putString("caption", mCaption);
        return photo;
    }

    public static final class Builder {
        private Bitmap mBitmap;
        private String mCaption;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
