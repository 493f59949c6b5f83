package com.privolor.keyboard.inappcontent;

import android.app.IntentService;
import android.content.Intent;

import com.privolor.keyboard.util.Preconditions;

/**
 * Reads and validates a package name and target folder from the start intent.
 */
public class ResourcePackageDownloader extends IntentService {

    public ResourcePackageDownloader() {
        // The null name is passed through to IntentService for its worker thread.
        super(null);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        // Missing extras fail the precondition checks on the worker thread.
        Preconditions.checkArgument(packageName != null, "package name missing");
        String folder = intent.getStringExtra("directory");
        Preconditions.checkArgument(folder != null, "folder missing");

    }
}
