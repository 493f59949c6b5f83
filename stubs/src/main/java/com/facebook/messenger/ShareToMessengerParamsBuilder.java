// Stand-in for the Facebook Messenger SDK (facebook-messenger) com.facebook.messenger.ShareToMessengerParamsBuilder.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {
    final Uri uri;
    final String mimeType;
    Uri externalUri;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParamsBuilder setExternalUri(Uri externalUri) {
        this.externalUri = externalUri;
        return this;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
