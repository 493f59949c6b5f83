package com.privolor.helper;

import android.content.Context;
import android.os.Bundle;

import com.privolor.inappcontent.DownloadPackageService;

import app.settings.ThemeDiskManager;
import app.util.Callback2;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import storage.ThemePaths;

/**
 * Downloads a theme package into the downloaded themes folder, or a wallpaper package into the
 * wallpapers folder, through DownloadPackageService and reports its progress on
 * getStatusStream(). One helper follows one download at a time; release() stops listening.
 */
public class ThemeDownloadHelper {

    public enum Status {
        IN_PROGRESS,
        SUCCESS,
        ERROR
    }

    public static class DownloadResult {
        public final Status status;
        /** Percent done, for IN_PROGRESS. */
        public final int progress;

        DownloadResult(Status status, int progress) {
            this.status = status;
            this.progress = progress;
        }
    }

    private final Context context;
    private final PublishSubject<DownloadResult> statusStream = PublishSubject.create();
    private DownloadPackageService.DownloadStateHandler stateHandler;

    public ThemeDownloadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Downloads the package from the server; the service finds its address in the catalogue.
     */
    public void downloadInternalTheme(String packageName, boolean isImage) {
        follow(packageName);
        DownloadPackageService.doStartDownload(context, packageName, getUnzipPath(), isImage, null);
    }

    /**
     * Downloads the wallpaper package from the given address into ThemePaths.THEMES_DIR, where the
     * wallpaper carousels look for it.
     */
    public void downloadArchive(String packageName, String url, boolean isImage) {
        follow(packageName);
        DownloadPackageService.doStartDownload(context, "downloadedArchives/", packageName, url,
                ThemeDiskManager.getBaseDir(context, ThemePaths.THEMES_DIR).getAbsolutePath(), isImage, null);
    }

    public Observable<DownloadResult> getStatusStream() {
        return statusStream;
    }

    public void release() {
        if (stateHandler != null) {
            stateHandler.unregister(context);
            stateHandler = null;
        }
    }

    private String getUnzipPath() {
        return ThemeDiskManager.getBaseDir(context, "downloadedThemes/").getAbsolutePath();
    }

    private void follow(String packageName) {
        release();
        stateHandler = new DownloadPackageService.DownloadStateHandler(context, packageName, new Callback2<Bundle>() {
            @Override
            public void onResult(Bundle extras) {
                String status = extras.getString("package_status", "");
                switch (status) {
                    case "download_progress":
                        statusStream.onNext(new DownloadResult(Status.IN_PROGRESS, extras.getInt("package_progress")));
                        break;
                    case "zip_success":
                        statusStream.onNext(new DownloadResult(Status.SUCCESS, 100));
                        break;
                    case "download_error":
                    case "no_download":
                        statusStream.onNext(new DownloadResult(Status.ERROR, 0));
                        break;
                }
            }
        });
    }
}
