package com.privolor.inappcontent;

import android.app.IntentService;
import android.content.Intent;

import com.privolor.events.Preconditions;

public class ResourcePackageDownloader extends IntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both the "package_name" and "directory" string extras are required.
        Preconditions.check(intent.getStringExtra("package_name") != null, "package name missing");
        Preconditions.check(intent.getStringExtra("directory") != null, "folder missing");
    }

    protected ResourcePackageDownloader() {
        super(null);
    }


}
