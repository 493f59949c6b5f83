/*
 * Runs package download requests from start intents on a small thread pool, then unzips each
 * fetched archive into the folder named in the intent. Request state lives in a JSON queue in
 * SharedPreferences. Each change loads, edits and writes back that queue while holding the
 * handler's lock. A request moves from idle to pending in onStartCommand, to downloading when its
 * task starts, and is removed from the queue when the handler gets an error or unzip-success
 * message on the main thread. Worker threads never broadcast directly; they post numbered messages
 * to the handler, which updates the queue and sends broadcasts.
 */
package com.privolor.keyboard.inappcontent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.privolor.keyboard.DrawerState;
import com.privolor.keyboard.inputmethod.latin.utils.StringUtils;
import com.privolor.keyboard.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads resource packages as zip archives and unzips them into the requested folder.
 */

public class DownloadPackageService extends Service {

    private static final String TAG = "DownloadPackageService";

    /**
     * Because the work queue has no capacity bound, the pool does not grow past its one core
     * thread, so tasks run one after another in submission order.
     */
    private ThreadPoolExecutor executor;
    /**
     * Created in onCreate on the main thread, so messages posted from pool threads are handled on
     * the main looper.
     */
    public DownloadPackageService.DownloadHandler handler;
    // Packages queued or running in this process; touched only on the main thread.
    private final Set<String> activePackages = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate ");
        executor = new ThreadPoolExecutor(1,3,15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets the single core thread end after 15 idle seconds instead of staying alive while the
        // service runs.
        executor.allowCoreThreadTimeOut(true);
        handler = new DownloadPackageService.DownloadHandler();

    }

    /**
     * A null intent is skipped; every path returns START_STICKY. The three extras package_name,
     * unzip_path and directory are all checked before any queue state is touched.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String packageName = intent.getStringExtra("package_name");
            Preconditions.checkArgument(packageName != null, "package name missing");
            String folder = intent.getStringExtra("unzip_path");
            Preconditions.checkArgument(folder != null, "unzip path missing");
            String subfolder = intent.getStringExtra("directory");
            Preconditions.checkArgument(subfolder != null, "folder missing");

            Log.d(TAG, "onStartCommand " + packageName);


            // a request that was not newly queued is skipped if a task for it is still waiting

            PackageQueue.QueuedRequest.RequestState state = handler.getRequestState(packageName);
            // The getRequestState call above has already moved an idle record to pending and
            // persisted it, even when this check then returns early.
            if (activePackages.contains(packageName)) {
                Log.d(TAG, "already downloading this " + packageName + " state " + state);
                return START_STICKY; // already queued or running
            }
            // Pending here means the record was idle and was just switched, so it is treated as
            // new. Any other state means a record already existed, so only tasks still waiting in
            // the executor queue are checked. A task that is already running is no longer in that
            // queue. The cast assumes only DownloadTask objects are ever submitted.
            if (state != PackageQueue.QueuedRequest.RequestState.pending) {
                Iterator itor = executor.getQueue().iterator();
                while(itor.hasNext()) {
                    if (((DownloadPackageService.DownloadTask)itor.next()).packageName.equals(packageName)) {
                        Log.d(TAG, "already downloading this " + packageName + " state " + state);
                        return START_STICKY; // already downloading
                    }
                }
            }

            // Added before submission so a repeat intent that arrives before the task starts is
            // caught by the set check.
            activePackages.add(packageName);
            // The unzip_path extra becomes the task's output folder.
            executor.execute(new DownloadPackageService.DownloadTask(packageName, folder));
        }

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through start intents.
        return null;
    }

///////////////////
// inner classes
///////////////////


    public class DownloadTask implements Runnable {
        final String outputPath;
        final String packageName;

        public DownloadTask(String packageName, String outputPath) {
            this.packageName = packageName;
            this.outputPath = outputPath;
        }

        /**
         * Runs on a pool thread. markDownloading must come first because finishRequest later
         * requires the downloading state.
         */
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            Log.d(TAG, "run() " + packageName);
            handler.markDownloading(packageName);
            // Archives are cached under the app's private files directory as <packageName>.zip
            // before extraction.
            File folder = new File(DownloadPackageService.this.getFilesDir(), "downloadedArchives/");
            if (!folder.exists())
                folder.mkdirs();
            File output = new File(folder, packageName + ".zip");

            // Progress callbacks are posted to the handler so the broadcasts go out from the main
            // thread.
            boolean success = new FileDownloader().download("https://api.resource-host.example/res/" + packageName + ".zip", output, new DrawerState<Integer>() {
                @Override
                public void onProgress(Integer progress) {
                    Log.d(TAG, "onProgress download " + progress + " for " + packageName);
                    handler.sendProgress(packageName, progress);
                }
            });
            // Code 3 reports download success and 2 download failure; after a failure the handler
            // removes the request.
            handler.sendStatus(success? 3 : 2, packageName);
            if (success) {
                // Unzip runs only after a successful download, and its outcome is reported as 5
                // (success) or 4 (failure).
                boolean unzipped = unzip(output, new File(outputPath));
                handler.sendStatus(unzipped? 5 : 4, packageName);
            }

            long finish = System.currentTimeMillis();
            // Integer division truncates, so 2500 ms is logged as 2 seconds.
            Log.d(TAG, "finished in " +  (finish - start) / 1000 + " seconds ");

        }

        /**
         * Returns true only when every entry has been extracted. Any IOException, including an
         * entry that resolves outside the output folder, returns false. Files written before the
         * failure stay on disk.
         */
        private boolean unzip(File src, File output) {

            int BUFFER = 1024;

            // Create the parent folder if not exist
            if (!output.exists()) {
                output.mkdirs();
            }
            else if (!output.isDirectory()) {
                // Only logs this case; extraction is still attempted.
                Log.d(TAG, "Output Path is not directory " + output);
            }
            ZipInputStream zis = null;
            FileOutputStream fout = null;
            try {
                InputStream is;
                String filename;
                is = new FileInputStream(src);
                zis = new ZipInputStream(new BufferedInputStream(is));
                ZipEntry ze;
                byte[] buffer = new byte[BUFFER];
                int count;
                // The trailing separator stops a sibling such as /data/out2/a from matching the
                // root /data/out.
                String outputRoot = output.getCanonicalPath() + File.separator;
                while ((ze = zis.getNextEntry()) != null) {
                    filename = ze.getName();

                    // reject entries that would be written outside the output folder
                    if (!new File(output, filename).getCanonicalPath().startsWith(outputRoot)) {
                        throw new IOException("Zip entry outside of output path: " + filename);
                    }

                    if (ze.isDirectory()) {
                        File fmd = new File(output, filename);
                        fmd.mkdirs();
                        continue;
                    }

                    File outFile = new File(output, filename);
                    // The parent is never null because outFile is always created under output;
                    // nested paths get their folders created here.
                    outFile.getParentFile().mkdirs();
                    fout = new FileOutputStream(outFile);
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    // Cleared so the finally block does not close a stream that is already closed.
                    fout = null;

                    zis.closeEntry();
                }

                zis.close();
            } catch(IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes whatever an exception left open in the middle of an entry.
                closeQuietly(fout);
                closeQuietly(zis);
            }

            return true;
        }

        /**
         * Close failures are ignored so they cannot replace the result already decided.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }

    }


    /**
     * Turns worker messages into queue updates and broadcasts on the main thread. Codes: 1
     * progress, 2 download error, 3 download success, 4 unzip error, 5 unzip success. Any other
     * code is ignored.
     */
    public class DownloadHandler extends Handler {

        // called on the main thread
        @Override
        public void handleMessage(Message msg) {
            // Every message built by sendStatus and sendProgress carries the package name in its
            // bundle.
            String packageName = msg.getData().getString("package_name");
            switch(msg.what) {
                case 2:
                    Log.d(TAG, "handle MESSAGE_DL_ERROR");
                    // The queue is updated before the broadcast, so receivers see the request
                    // already removed. Download and unzip errors both broadcast download_error.
                    finishRequest(packageName,false);
                    StatusBroadcaster.broadcastStatus(DownloadPackageService.this, packageName, "download_error");
                    break;
                case 3:
                    Log.d(TAG, "handle MESSAGE_DL_SUCCESS");
                    // The request is not finished here because the unzip step still follows.
                    StatusBroadcaster.broadcastStatus(DownloadPackageService.this, packageName, "download_success");
                    break;
                case 4:
                    Log.d(TAG, "handle MESSAGE_ZIP_ERROR");
                    finishRequest(packageName,false);
                    StatusBroadcaster.broadcastStatus(DownloadPackageService.this, packageName, "download_error");
                    break;
                case 5:
                    Log.d(TAG, "handle MESSAGE_ZIP_SUCCESS");
                    finishRequest(packageName, true);
                    StatusBroadcaster.broadcastStatus(DownloadPackageService.this, packageName, "zip_success");
                    break;
                case 1:
                    int progress = msg.getData().getInt("package_progress");
                    Log.d(TAG, "handle MESSAGE_PROGRESS:  " + progress + "%");

                    StatusBroadcaster.broadcastProgress(DownloadPackageService.this, packageName, progress);
                    break;
            }
        }

        /**
         * Builds a message from the handler's message pool with only the package name in its
         * bundle.
         */
        public void sendStatus(int messageType, String packageName) {
            Message msg = obtainMessage();
            msg.what = messageType;
            Bundle b = new Bundle();
            b.putString("package_name", packageName);
            msg.setData(b);
            sendMessage(msg);
        }

        /**
         * Adds the percentage under package_progress next to the name and uses code 1.
         */
        public void sendProgress(String packageName, int progress) {
            Message msg = obtainMessage();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putString("package_name", packageName);
            b.putInt("package_progress", progress);
            msg.setData(b);
            sendMessage(msg);
        }

        /**
         * Called on the main thread while markDownloading may run on a pool thread. The
         * load-edit-persist sequence holds the handler's lock so the two cannot overwrite each
         * other's writes. An unknown name gets a new idle record, so its first request always
         * returns pending.
         */
        public PackageQueue.QueuedRequest.RequestState getRequestState(String packageName) {
            synchronized (handler) {

                PackageQueue queue = PackageQueue.loadQueue(DownloadPackageService.this);
                PackageQueue.QueuedRequest request = queue.getOrCreateRequest(packageName);
                if (request.getState() != PackageQueue.QueuedRequest.RequestState.idle) {
                    return request.getState();
                } else {
                    request.setState(PackageQueue.QueuedRequest.RequestState.pending);
                    queue.persist(DownloadPackageService.this);
                    return PackageQueue.QueuedRequest.RequestState.pending;
                }
            }
        }
        /**
         * A state other than pending is only logged; the state is set to downloading anyway so the
         * task can go on.
         */
        public void markDownloading(String packageName) {
            synchronized (handler) {
                PackageQueue queue = PackageQueue.loadQueue(DownloadPackageService.this);
                PackageQueue.QueuedRequest request = queue.getOrCreateRequest(packageName);

                if (request.getState() != PackageQueue.QueuedRequest.RequestState.pending) {
                    Log.e(TAG,"expected request " + packageName + " to be pending but it is " + request.getState());
                }
                request.setState(PackageQueue.QueuedRequest.RequestState.downloading);
                queue.persist(DownloadPackageService.this);
            }
        }

        /**
         * activePackages is changed outside the lock because only the main thread touches it. A
         * record that is not downloading throws, and the throw happens on the main thread.
         * Otherwise the record is removed whether or not the request succeeded.
         */
        public void finishRequest(String packageName, boolean success) {
            activePackages.remove(packageName);
            synchronized (handler) {
                PackageQueue queue = PackageQueue.loadQueue(DownloadPackageService.this);
                PackageQueue.QueuedRequest request = queue.getOrCreateRequest(packageName);
                if (request.getState() != PackageQueue.QueuedRequest.RequestState.downloading) {
                    throw new RuntimeException("request should be downloading but it is " + request.getState());
                }
                queue.removeRequest(packageName);
                queue.persist(DownloadPackageService.this);
            }
        }


    }

    /**
     * Both methods use the same action, so receivers tell events apart by package_status:
     * download_error, download_success, zip_success or download_progress.
     */
    public static class StatusBroadcaster{

        public static void broadcastStatus(Context context, String packageName, String status) {
            Intent intent = new Intent("DOWNLOAD.PACKAGE.SERVICE.STATUS.ACTION");
            intent.putExtra("package_name", packageName);
            String message = status;
            intent.putExtra("package_status", message);
            context.sendBroadcast(intent);
        }

        public static void broadcastProgress(Context context, String packageName, int progress) {
            Intent intent = new Intent("DOWNLOAD.PACKAGE.SERVICE.STATUS.ACTION");
            intent.putExtra("package_name", packageName);
            intent.putExtra("package_status", "download_progress");
            intent.putExtra("package_progress", progress);
            context.sendBroadcast(intent);
        }
    }

    /////////////////////////////////////////////
    // persisting current queue for restoring
    /////////////////////////////////////////////

    public static class PackageQueue {

        /**
         * Serialized by Gson; null when nothing has been stored or added yet.
         */
        List<PackageQueue.QueuedRequest> requests;

        /**
         * Cached on the first load or save and shared by every queue instance.
         */
        public static SharedPreferences prefs;

        public static class QueuedRequest {
            public enum RequestState {
                /**
                 * Only idle, pending and downloading are set in this service.
                 */
                idle, pending, downloading, error, success
            }
            public QueuedRequest(String packageName) {
                this.packageName = packageName;
            }
            public String packageName;

            private RequestState state = RequestState.idle;

            public RequestState getState() {
                return state;
            }

            public void setState(RequestState state) {
                Log.d("DownloadQueue","request " + packageName + "state " + state);
                this.state = state;
            }

            @Override
            public String toString() {
                return packageName;
            }
        }

        /**
         * Returns null when the list is null or has no match.
         */
        public QueuedRequest findRequest(String packageName) {
            if (requests != null) {
                for (QueuedRequest r : requests) {
                    // Matching is by exact name. The first match in list order wins.
                    if (r.packageName.equals(packageName)) {
                        return r;
                    }
                }
            }
            return null;
        }
        /**
         * Adds a new idle record to the list, creating the list if needed. Nothing is saved until
         * persist is called.
         */
        public QueuedRequest getOrCreateRequest(String packageName) {
            QueuedRequest request = findRequest(packageName);
            if (request == null) {
                request = new QueuedRequest(packageName);
                if (requests == null) {
                    requests = new ArrayList<>();
                }
                requests.add(request);
            }
            return request;
        }

        public void persist(Context context) {
            saveQueue(context, this);
        }

        /**
         * A missing name is only logged; the list is left unchanged.
         */
        public void removeRequest(String packageName) {
            QueuedRequest request = findRequest(packageName);
            if (request != null) {
                requests.remove(request);
            } else {
                Log.e("DownloadQueue", "cannot remove request " + packageName + " not found in queue");
            }
        }


        /**
         * Returns a fresh object on each call, so edits live only in that copy until persist
         * writes them. A missing or empty stored string gives an empty queue whose list is null.
         */
        public static DownloadPackageService.PackageQueue loadQueue(Context context)  {
            DownloadPackageService.PackageQueue history = new DownloadPackageService.PackageQueue();

            if (prefs == null) {
                prefs = context.getSharedPreferences("download_manager_queue", Context.MODE_PRIVATE);
            }
            String json = prefs.getString("download_manager_queue", "");
            if (!StringUtils.isEmpty(json)) {
                history = new GsonBuilder().create().fromJson(json, DownloadPackageService.PackageQueue.class);
                Log.d("DownloadQueue","read appHistory " + history.toString());
            }


            return history;
        }

        /**
         * apply writes to disk in the background, but the in-memory preferences change at once, so
         * the next loadQueue already sees the new JSON.
         */
        public static void saveQueue(Context context, DownloadPackageService.PackageQueue appHistory) {
            Log.d("DownloadQueue","write queue " + appHistory.toString());

            if (appHistory.isEmpty()) {
                Log.d("DownloadQueue","write nothing since empty");
                return;
            }
            String json = new GsonBuilder().create().toJson(appHistory);
            if (prefs == null) {
                prefs = context.getSharedPreferences("download_manager_queue", Context.MODE_PRIVATE);
            }
            prefs.edit().putString("download_manager_queue", json).apply();
        }

        // true when there are no requests to persist
        private boolean isEmpty() {
            // Counts a null list and an empty list alike as empty.
            boolean empty = requests == null || requests.size() == 0;
            return empty;
        }

    }

}
