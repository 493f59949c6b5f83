/*
 * Starts package downloads through the in-app content service and exposes them as an Observable of
 * DownloadStatus. Nothing starts until subscription, and each subscriber calls doDownload again.
 * doDownload initialises a state handler with a DownloadCallback that feeds the emitter, then
 * starts the download into the app's downloads/vfx/<vfxDirectoryName> folder. isDownloaded only
 * checks that downloads/<packageName> exists under the app's files directory.
 */
package app.download;

import android.content.Context;

import com.privolor.inappcontent.DownloadPackageService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;

public class PackageDownloader {
    public static Observable<DownloadStatus> download(Context context, String packageName, String vfxDirectoryName, String zipSource) {
        // The application context is taken once, so the handler and callback hold it rather than
        // the caller's context.
        final Context appContext = context.getApplicationContext();
        return Observable.create(emitter -> doDownload(appContext, packageName, vfxDirectoryName, zipSource, emitter));
    }

    public static boolean isDownloaded(Context context, String packageName) {
        File extractedFolder = new File(context.getFilesDir(), "downloads" + File.separator + packageName);

        return extractedFolder.exists();
    }

    private static void doDownload(Context context, String packageName, String vfxDirectoryName, String zipSource, ObservableEmitter<DownloadStatus> emitter) throws Exception {
        final DownloadPackageService.DownloadStateHandler downloadStateHandler = new DownloadPackageService.DownloadStateHandler();
        // The handler gets its callback before doStartDownload is called, so the callback is in
        // place before the download begins.
        downloadStateHandler.init(context, packageName, new DownloadCallback(packageName, emitter, downloadStateHandler, context));
        File vfxDir = new File(context.getFilesDir(), "downloads" + File.separator + "vfx" + File.separator + vfxDirectoryName);
        DownloadPackageService.doStartDownload(context, "downloadedArchives/", packageName, zipSource, vfxDir.getAbsolutePath(), false, null);
    }
}
