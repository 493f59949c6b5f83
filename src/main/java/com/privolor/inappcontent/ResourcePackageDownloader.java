/*
 * IntentService whose worker-thread handler checks that the start intent carries "package_name"
 * and "directory" string extras, failing through Preconditions when either is missing.
 */
package com.privolor.inappcontent;

import android.app.IntentService;
import android.content.Intent;

import app.util.Preconditions;

public class ResourcePackageDownloader extends IntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        Preconditions.checkArgument(intent.getStringExtra("package_name") != null, "package name missing");
        Preconditions.checkArgument(intent.getStringExtra("directory") != null, "folder missing");
    }

    public ResourcePackageDownloader() {
        super(null);
    }


}
