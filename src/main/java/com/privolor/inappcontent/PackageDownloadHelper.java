package com.privolor.inappcontent;

import android.util.Log;

import callback.ActionCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.util.Callback2;

public class PackageDownloadHelper implements IPackageDownloadHelper {

    private static final String TAG = "PackageDownloadHelper";

    /**
     * Set by downloadOkHttp and read by saveToFile, so downloads must not overlap on one instance.
     */
    private Response response;

    /**
     * @param callbackWifi called once, the first time the download progress changes
     */
    public PackageDownloadResult downloadOkHttp(DownloadPackageService.DownloadRunnable serviceRunnable,
                                                String fileURL, File downloadedFile, ActionCallback callbackWifi, Callback2<Integer> callbackProgress) throws IOException {
        // Cancellation is checked before the request, after the response and after the file is
        // written, so a cancel at any stage yields the canceled result instead of success.
        Log.d(TAG, "downloadOkHttp requesting " + fileURL);
            //Make sure we are still alive and not cancelled
            if (!serviceRunnable.isRunning())
                return canceledResult();

        Request request = new Request.Builder()
                .url(fileURL)
                .build();

        //Create the connection and execute it
        response = new OkHttpClient().newCall(request).execute();

        //If response not successful, we need to end here
        if (!(HttpURLConnection.HTTP_OK == response.code())) {
            // Only 200 counts as success; any other status, including other 2xx codes, becomes an
            // error carrying the status and body.
            String msg = "";
            try {
                msg = response.body().string();
            } catch (IOException eIoException) {
                Log.e(TAG, "downloadOkHttp", eIoException);
            }
            return new PackageDownloadResult(new PackageDownloadError(response.code(), msg));
        }

        //Make sure we are still alive and not cancelled
        if (!serviceRunnable.isRunning()) {
            response.close();
            return canceledResult();
        }

        // This can already be a canceled result if the cancel came during the copy.
        PackageDownloadResult result;
        try {
            result = saveToFile(downloadedFile, serviceRunnable, callbackWifi, callbackProgress);
        } finally {
            response.close();
        }

        //Make sure we were not cancelled meanwhile
        if (!serviceRunnable.isRunning())
            return canceledResult();
        Log.d(TAG, "downloadOkHttp success " + fileURL);
        return result;
    }


    /**
     * Writes the response body to the given file, reporting progress along the way.
     */
    private PackageDownloadResult saveToFile(File downloadedFile,
                                             DownloadPackageService.DownloadRunnable downloadRunnable,
                                             ActionCallback callbackWifi,
                                             Callback2<Integer> callbackProgress) throws IOException {
        InputStream input = response.body().byteStream();
        long contentLength = response.body().contentLength();
        // OkHttp reports -1 when the length is unknown; without a length no percentage can be
        // computed, so such responses are rejected.
        if (contentLength < 0) {
            throw new FileNotFoundException("Empty server response");
        }

        Log.d(TAG, "downloadOkHttp contentLength " + contentLength);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(input);
        OutputStream output = new FileOutputStream(downloadedFile);
        try {
            byte data[] = new byte[1024];
            long downloaded = 0;
            int progressNow = 0;
            int progressNew;
            int count;
            boolean switchToWiFiNotifiedOnce = false; //true once the first-progress callback has fired
            while ((count = bufferedInputStream.read(data)) != -1) {
                //Make sure we are still alive and not cancelled
                if (!downloadRunnable.isRunning())
                    return canceledResult();

                downloaded += count;
                output.write(data, 0, count);
                // Whole percent, truncated; e.g. 512 of 2048 bytes gives 25.
                progressNew = (int) (((float)downloaded * 100) / ((float)contentLength));
                // Callbacks fire only when the whole percent changes, not once per 1024-byte read.
                if (progressNew != progressNow) {
                    //only call this callback the first time
                    if(!switchToWiFiNotifiedOnce) {
                        callbackWifi.callback();
                        switchToWiFiNotifiedOnce = true;
                    }
                    // Reports the percentage from before this change, then advances to the new one.
                    callbackProgress.onResult(progressNow);
                    progressNow = progressNew;
                }
            }
            bufferedInputStream.close();
            output.flush();
        } finally {
            output.close();
        }

        //Make sure we were not cancelled meanwhile
        if (!downloadRunnable.isRunning())
            return canceledResult();

        return new PackageDownloadResult();
    }

    /**
     * Cancellation is returned as a failed result holding an InterruptedException, not thrown.
     */
    private PackageDownloadResult canceledResult() {
        return  new PackageDownloadResult(new InterruptedException("Download has been canceled"));
    }
}
