/*
 * Download progress view that keeps all base behavior, with an empty onPrepareViews hook and only
 * the two-argument constructor.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class DownloadProgressViewImpl extends DownloadProgressView {

    public DownloadProgressViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareViews() {
    }
}
