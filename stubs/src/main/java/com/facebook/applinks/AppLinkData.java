// Stand-in for the Facebook SDK (facebook-applinks) com.facebook.applinks.AppLinkData: the deferred/app-link data
// holder. No link data ever comes from a Facebook server here.
package com.facebook.applinks;

import android.net.Uri;

public class AppLinkData {
    private final Uri targetUri;

    AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
