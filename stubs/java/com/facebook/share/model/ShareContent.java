// Stand-in for the Facebook SDK's shared content base (com.facebook.share.model.ShareContent): content the
// share dialog shows, handed to its screen as a Bundle.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    public abstract Bundle toBundle();
}
