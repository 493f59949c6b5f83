// Stand-in for the Facebook Messenger SDK (facebook-messenger) com.facebook.messenger.ShareToMessengerParams.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;
    public final Uri externalUri;

    ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
        this.uri = builder.uri;
        this.mimeType = builder.mimeType;
        this.externalUri = builder.externalUri;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}
