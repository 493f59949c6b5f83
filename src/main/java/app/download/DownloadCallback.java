/*
 * Turns status bundles from the download service into DownloadStatus events on an Rx emitter.
 * Progress bundles emit a progress event. Success and error bundles emit a final event, complete
 * the stream and unregister the state handler. Events are skipped once the subscriber has
 * disposed, but the handler is unregistered either way.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privolor.inappcontent.DownloadPackageService;
import com.privolor.inappcontent.PackageDownloadResult;

import io.reactivex.ObservableEmitter;

import java.io.Serializable;

import app.util.Callback2;

class DownloadCallback implements Callback2<Bundle> {

    final String packageName;
    final ObservableEmitter<DownloadStatus> emitter;
    final DownloadPackageService.DownloadStateHandler handler;
    final Context context;


    DownloadCallback(String packageName, ObservableEmitter<DownloadStatus> emitter, DownloadPackageService.DownloadStateHandler handler, Context context) {

        this.packageName = packageName;
        this.emitter = emitter;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onResult(Bundle bundle) {
        // A missing status key becomes the empty string, which matches no case, so that bundle is
        // ignored.
        String status = bundle.getString("package_status", "");

        Log.d("WallpaperUtils", "received status " + status + " for " + packageName + " ref " + this);

        switch (status) {
            case "download_progress":
                int progress = bundle.getInt("package_progress");
                if (!emitter.isDisposed()) {
                    DownloadStatus event = DownloadStatus.ofProgress(progress);
                    emitter.onNext(event);
                }
                break;
            case "zip_success":
                if (!emitter.isDisposed()) {
                    emitter.onNext(DownloadStatus.ofComplete());
                    emitter.onComplete();
                }
                // This sits outside the disposal check, so the handler is released even when
                // nobody is listening any more.
                handler.unregister(context);
                break;
            case "download_error":
                if (!emitter.isDisposed()) {
                    String errorMessage = "";
                    // If the serializable is absent or of another type, the error event carries an
                    // empty message.
                    Serializable raw = bundle.getSerializable("key_download_result");
                    if (raw instanceof PackageDownloadResult) {
                        PackageDownloadResult result = (PackageDownloadResult) raw;
                        errorMessage = result.error.getMessage();
                    }

                    emitter.onNext(DownloadStatus.ofError(errorMessage));
                    emitter.onComplete();
                }
                handler.unregister(context);
                break;

        }
    }
}
