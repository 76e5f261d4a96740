// Stand-in for the Facebook SDK's Open Graph object (com.facebook.share.model.ShareOpenGraphObject): its
// properties such as "og:type" and "og:title".
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {
    private final Bundle mProperties;

    private ShareOpenGraphObject(Builder builder) {
        mProperties = new Bundle(builder.mProperties);
    }

    Bundle toBundle() {
        return new Bundle(mProperties);
    }

    public static final class Builder {
        private final Bundle mProperties = new Bundle();

        public Builder putString(String key, String value) {
            mProperties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
