// Stand-in for the Facebook SDK's Open Graph action (com.facebook.share.model.ShareOpenGraphAction): its type
// ("namespace:action") and the objects it acts on, by property name.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction {
    private final String mActionType;
    private final Bundle mObjects;

    private ShareOpenGraphAction(Builder builder) {
        mActionType = builder.mActionType;
        mObjects = new Bundle(builder.mObjects);
    }

    /**
     * This is package-private here, while getActionType() is public in the SDK.
     */
    String getActionType() {
        return mActionType;
    }

    Bundle toBundle() {
        Bundle action = new Bundle(mObjects);
        action.putString("og:type", mActionType);
        return action;
    }

    public static final class Builder {
        private final Bundle mObjects = new Bundle();
        private String mActionType;

        public Builder setActionType(String actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            mObjects.putBundle(key, object.toBundle());
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
