/*
 * Runs theme and wallpaper downloads as a foreground service. Callers send start, cancel,
 * pending-Wi-Fi or check-pending commands through the static helpers, and onStartCommand records
 * each request in the persisted DownloadQueue and submits a DownloadRunnable to a thread pool.
 * Each worker downloads the archive or image, unpacks zips into the requested path, and reports
 * every step as a message to ThreadStatusHandler, which runs on the main thread where onCreate
 * built it. That handler updates the queue, sends analytics and broadcasts statuses in the order
 * the worker sent them. DownloadStateHandler is the listening side: it subscribes to those
 * broadcasts for one package and asks the service to replay the last in-progress status. Reads and
 * writes of the stored queue are serialized on mLock, because workers change it too.
 */
package com.privolor.inappcontent;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.app.AppState;
import com.privolor.data.ActionableStringPayload;
import com.privolor.data.AppAttrib;
import com.privolor.data.DownloadQueue;
import com.privolor.data.DownloadQueue.DownloadRequest;
import com.privolor.data.PackageName;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.receiver.ApkStatusListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import callback.ActionCallback;
import app.notification.NotificationChannelHelper;
import app.logging.CrashLogger;
import app.util.Callback2;
import app.util.GlobalEventBus;
import app.util.IntentUtils;
import app.util.Preconditions;
import app.settings.ThemeManager2;
import config.ServerUrl;
import com.privolor.analytics.Analytics;

/**
 * Theme download manager
 */
public class DownloadPackageService extends Service implements IPackageDownloadHelper {
    /**
     * Used as the maximum pool size of the executor built in onCreate.
     */
    public static final int MAX_CONCURRENT_DOWNLOADS = 3;
    /**
     * Action of the status broadcasts sent to listeners; extras carry package_name and
     * package_status, plus package_progress, package_duplicate or key_download_result depending on
     * the status.
     */
    public static final String BROADCAST_ACTION_RESPONSE = "DOWNLOAD.PACKAGE.SERVICE.RESPONSE_STATUS.ACTION";
    /**
     * Action a listener sends to ask the service to replay the last status it published for one
     * package key.
     */
    public static final String BROADCAST_ACTION_REQUEST = "DOWNLOAD.PACKAGE.SERVICE.REQUEST_STATUS.ACTION";
    private static final String TAG = "DownloadPackageService";
    private static final String FILE_EXTENSION_WEBP = ".webp";
    private static final String FILE_EXTENSION_JPG = ".jpg";
    private static final int WORKER_THREAD_TIMEOUT_SECONDS = 60;
    /**
     * Guards every read-modify-write of the stored DownloadQueue, because the main thread and
     * worker threads (through startRequest) both change it.
     */
    private final Object mLock = new Object();

    /**
     * Built in onCreate; workers post their reports through it, and its handleMessage runs on that
     * thread's looper.
     */
    public ThreadStatusHandler handler;
    private ThreadPoolExecutor mExecutor;
    /**
     * Time in milliseconds of the last pending_wifi scan; it starts at 0, so the first
     * check_pending command always runs the scan.
     */
    private long lastCheckPending;
    /**
     * The latest Future per package key, replaced on each submit and kept after completion; read
     * by cancel, by the duplicate-start check and by the stop decision on TASK_FINISH.
     */
    private HashMap<String, Future> futureHashMap = new HashMap<>();
    private boolean isImage;
    /**
     * Answers status requests from DownloadStateHandler; kept in a field so onDestroy can
     * unregister the same instance.
     */
    private BroadcastReceiver requestBroadcastReceiver;

    // generate service notification
    private Notification createForegroundNotification() {
        // make sure the notification channel exists
        NotificationChannelHelper.createNotificationChannels(getApplicationContext());
        // Builds the notification on the "services" channel that the call above creates;
        // startForeground shows it while the service runs.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "services")
                        .setSmallIcon(R.drawable.ic_stat_default) // the status icon
                        .setContentTitle(getString(R.string.services_notification_title)) // the label of the entry
                        .setContentText(getString(R.string.services_notification_text)); // the contents of the entry

        return notificationBuilder.build();
    }

    /**
     * Sends a cancel command: onStartCommand interrupts the package's task if one exists and
     * removes its request from the stored queue.
     */
    public static void doCancelDownload(Context context, String packageNameKey) {
        Log.d(TAG, "doCancelDownload " + packageNameKey);
        Intent intent = new Intent(context, DownloadPackageService.class);
        intent.putExtra("package_name", packageNameKey);
        intent.putExtra("command", "cancel");
        CrashLogger.logBreadcrumb(TAG, "doCancelDownload - startForegroundService");
        // Starting the service this way obliges it to call startForeground, which onStartCommand
        // does for every non-null intent.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Records the request as pending_wifi without downloading it; a later check_pending command
     * from doStartPending submits it.
     */
    public static void doSavePendingWifiDownload(Context context, String packageNameKey, String unzipPath, String actionablePayload) {
        Log.d(TAG, "doSavePendingWifiDownload " + packageNameKey);
        Intent intent = new Intent(context, DownloadPackageService.class);
        intent.putExtra("package_name", packageNameKey);
        intent.putExtra("unzip_path", unzipPath);
        intent.putExtra("directory", "downloadedArchives/");
        intent.putExtra("command", "pending_wifi");
        intent.putExtra("actionable_payload", actionablePayload);
        CrashLogger.logBreadcrumb(TAG, "doSavePendingWifiDownload - startForegroundService");
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * An empty fullUrl makes the worker build the URL from the server base URL and the theme's
     * resource; isImage selects the wallpaper path, which skips unpacking.
     */
    public static void doStartDownload(Context context, String downloadDirectory, String packageNameKey,
                                       String fullUrl, String unzipPath, boolean isImage,
                                       String actionablePayload) {
        Log.d(TAG, "doStartDownload " + packageNameKey);
        Intent intent = new Intent(context, DownloadPackageService.class);
        intent.putExtra("package_name", packageNameKey);
        intent.putExtra("unzip_path", unzipPath);
        intent.putExtra("directory", downloadDirectory);
        intent.putExtra("command", "start");
        intent.putExtra("actionable_payload", actionablePayload);
        intent.putExtra("key_full_url", fullUrl);
        intent.putExtra("is_image", isImage);
        CrashLogger.logBreadcrumb(TAG, "doStartDownload - startForegroundService");
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Passes an empty URL, so the worker looks the package up to build its download URL.
     */
    public static void doStartDownload(Context context, String packageNameKey, String unzipPath, boolean isImage, String actionablePayload) {
        String downloadDirectory = "downloadedArchives/";
        String fullUrl = "";
        doStartDownload(context, downloadDirectory, packageNameKey, fullUrl, unzipPath, isImage, actionablePayload);
    }

    /**
     * The intent has no command and no package name, so onStartCommand only enters the foreground
     * and returns; any further effect comes from onCreate when the service was not yet running.
     */
    public static void doStartEmpty(Context context) {
        Log.d(TAG, "doStartEmpty ");
        Intent intent = new Intent(context, DownloadPackageService.class);
        CrashLogger.logBreadcrumb(TAG, "doStartEmpty - startForegroundService");
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Triggers a scan that submits every request stored as pending_wifi, at most once per 10
     * seconds.
     */
    public static void doStartPending(Context context) {
        Log.d(TAG, "doStartPending ");
        Intent intent = new Intent(context, DownloadPackageService.class);
        intent.putExtra("command", "check_pending");
        CrashLogger.logBreadcrumb(TAG, "doStartPending - startForegroundService");
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null; clients reach the service only through start intents and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate ");
        CrashLogger.logBreadcrumb(TAG, "onCreate");
        // Notification id 5 is also used in onStartCommand, so repeated startForeground calls
        // update one notification.
        startForeground(5, createForegroundNotification());

        // worker pool for the downloads, idle threads time out
        mExecutor = new ThreadPoolExecutor(
                1,
                MAX_CONCURRENT_DOWNLOADS,
                WORKER_THREAD_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // This lets even the single core thread end after 60 idle seconds. Because the
        // LinkedBlockingQueue has no capacity limit, the pool adds threads beyond the core size
        // only when the queue refuses a task, so submitted downloads run one at a time in
        // submission order.
        mExecutor.allowCoreThreadTimeOut(true);

        // initializes a handler to report back status from the worker threads
        handler = new ThreadStatusHandler();

        // Replays the last in-progress status for the requested package, if one is stored, so a
        // listener that was just created learns the current state.
        requestBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals(DownloadPackageService.BROADCAST_ACTION_REQUEST)) {
                    String packageNameKey = intent.getStringExtra("package_name");
                    String fullUrl = intent.getStringExtra("key_full_url");
                    Preconditions.checkArgument(packageNameKey != null, "package name missing");
                    Log.d(TAG, "requested status for " + packageNameKey + " " + this);
                    DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                    queue.getRequest(packageNameKey, fullUrl);
                    DownloadStateHandler.publishLastIntent(context, packageNameKey);
                }
            }
        };

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver;
        // onDestroy unregisters it on the same application context.
        getApplicationContext().registerReceiver(requestBroadcastReceiver,
                new IntentFilter(DownloadPackageService.BROADCAST_ACTION_REQUEST),
                Context.RECEIVER_NOT_EXPORTED);

        // Resubmits every request the stored queue still marks as downloading when the service is
        // created, so those downloads start again.
        handler.checkDownloadingRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so a recreated service does not leave
        // an extra one behind.
        getApplicationContext().unregisterReceiver(requestBroadcastReceiver);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform restarts a sticky service with a null intent; onCreate has already
        // resubmitted stored downloading requests by then.
        if (intent == null) {
            return START_STICKY;
        }

        Log.d(TAG, "onStartCommand " + IntentUtils.intentToString(intent));
        // Each start through startForegroundService expects a startForeground call, so it is made
        // for every non-null intent, even one that is rejected below.
        startForeground(5, createForegroundNotification());
        CrashLogger.logBreadcrumb(TAG, "startForeground");
        String command = intent.getStringExtra("command");
        // double check pendings, at most every 10 seconds
        if (command != null && command.equals("check_pending")
                && System.currentTimeMillis() - lastCheckPending >= 10 * 1000) {
            // With lastCheckPending at 0, the first scan runs. A second check_pending within 10
            // seconds skips this block; its intent has no package_name, so it ends at the null
            // check below.
            handler.checkPendingRequest();
            lastCheckPending = System.currentTimeMillis();
            return START_STICKY;
        }
        String packageNameKey = intent.getStringExtra("package_name");
        // Intents without a package key, such as those from doStartEmpty or a throttled
        // check_pending, stop here.
        if (packageNameKey == null) return START_STICKY;
        Log.d(TAG, "onStartCommand " + packageNameKey);
        Preconditions.checkArgument(command != null, "command missing");
        boolean isImage = intent.getBooleanExtra("is_image", false);
        String fullUrl = intent.getStringExtra("key_full_url");
        // Stored on the service, and each DownloadRunnable copies this field when it is created,
        // so it keeps the value from its own start command.
        this.isImage = isImage;
        String unzipPath;
        // A command matching no case does nothing beyond the foreground call above.
        switch (command) {
            case "start":
                Log.d(TAG, "start ");
                unzipPath = intent.getStringExtra("unzip_path");
                Preconditions.checkArgument(unzipPath != null, "unzip path missing");
                String actionablePayload = intent.getStringExtra("actionable_payload");
                // Marks the request pending in the stored queue and submits a worker unless one is
                // still queued or running.
                executePackageStart(packageNameKey, fullUrl, unzipPath, actionablePayload);
                break;
            case "cancel":
                Log.d(TAG, "cancel ");
                executePackageCancel(packageNameKey);
                break;
            case "pending_wifi":
                Log.d(TAG, "pending_wifi ");
                unzipPath = intent.getStringExtra("unzip_path");
                Preconditions.checkArgument(unzipPath != null, "unzip path missing");
                String payload = intent.getStringExtra("actionable_payload");
                // Only stores the request with its unzip path and payload; no task is submitted
                // here.
                handler.savePendingRequest(packageNameKey, fullUrl, unzipPath, payload);
                break;
        }
        // START_STICKY asks the platform to recreate the service after its process is killed.
        return START_STICKY;
    }

    /**
     * cancel(true) interrupts the worker thread; the worker sees this through isRunning and then
     * reports MESSAGE_CANCELED, which publishes no_download.
     */
    private void executePackageCancel(String packageNameKey) {
        if (futureHashMap.get(packageNameKey) != null) {
            futureHashMap.get(packageNameKey).cancel(true);
            Log.d(TAG, "task " + packageNameKey + " canceled ");
        }
        // The request is removed even when no Future exists, so a stored pending_wifi request is
        // dropped as well.
        handler.endRequest(packageNameKey, false);
    }


    /**
     * addRequest turns an idle request into pending and otherwise returns the stored state. For
     * example, a request that checkPendingRequest resubmits returns pending_wifi, so it is
     * submitted only if getRunnable finds nothing queued for it and its last Future is absent or
     * done.
     */
    private void executePackageStart(String packageNameKey, String fullUrl, String unzipPath, String actionablePayload) {

        DownloadRequest.State state = handler.addRequest(packageNameKey, fullUrl);
        Future existing = futureHashMap.get(packageNameKey);
        // Submits when the request has just become pending, or when no task for it is waiting in
        // the executor queue, and in both cases only when no task for it is still queued or running.
        if ((state == DownloadRequest.State.pending || getRunnable(packageNameKey) == null)
                && (existing == null || existing.isDone())) {
            // The new Future replaces any finished one under this key.
            futureHashMap.put(packageNameKey, mExecutor.submit(new DownloadRunnable(packageNameKey, fullUrl, unzipPath, actionablePayload)));
        } else {
            Log.d(TAG, "already downloading this " + packageNameKey + " state " + state);
        }
    }

    /**
     * Guards unpackZip against entry names that point outside the output directory by comparing
     * canonical paths, which resolve "..", "." and symbolic links.
     */
    private static boolean isValidZipEntry(String fileName, File outputPath) throws IOException {
        File file = new File(outputPath, fileName);
        String canonicalPath = file.getCanonicalPath();

        String parentCanonicalPath = outputPath.getCanonicalPath();

        // With output /data/out, entry "a/b.png" resolves to /data/out/a/b.png and passes, while
        // "../x" resolves to /data/x and fails. The added separator also rejects a sibling such as
        // /data/out2 and an entry that resolves to the output directory itself.
        return canonicalPath.startsWith(parentCanonicalPath + File.separator);
    }

    /**
     * Ignores the finishing package's own entry, whose Future may not be done yet while its last
     * message is handled; isDone is true for finished, failed and cancelled tasks alike.
     */
    private boolean hasOtherUnfinishedTask(String packageNameKey) {
        for (String key : futureHashMap.keySet()) {
            Future f = futureHashMap.get(key);
            if (!key.equals(packageNameKey) && f != null && !f.isDone()) return true;
        }
        return false;
    }

    /**
     * Scans only the tasks waiting in the executor queue, not the running ones, and returns the
     * first DownloadRunnable there whose packageName matches, or null.
     */
    protected DownloadRunnable getRunnable(String packageNameKey) {
        Iterator it = mExecutor.getQueue().iterator();
        DownloadRunnable runnable = null;
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof DownloadRunnable && ((DownloadRunnable) o).packageName.equals(packageNameKey)) {
                runnable = (DownloadRunnable) o;
                break;
            }
        }
        return runnable;
    }

    /**
     * Client side of the status broadcasts. An instance listens for responses for one package key,
     * or for all packages when the key is null, while the static methods send statuses and
     * remember the last in-progress one per package.
     */
    public static class DownloadStateHandler {
        private static final String TAG = "DownloadStateHandler";

        /**
         * The last replayable intent per package key. Started, pending and progress intents are
         * stored, and every other status stores null, so a replay after a download has ended finds
         * nothing. It is written from the service handler and read by the request receiver, both
         * on the main thread.
         */
        static HashMap<String, Intent> lastSentIntentMap = new HashMap<>();
        String packageName;
        BroadcastReceiver receiver;
        /**
         * Cleared by unregister so broadcasts still in flight afterwards are ignored.
         */
        private boolean handlesEvents;

        public DownloadStateHandler() {
        }

        public DownloadStateHandler(Context context, String packageNameKey, Callback2<Bundle> callback) {
            init(context, packageNameKey, callback);
        }

        public static void publish(Context context, String packageKey, String status, String unzipPath) {
            publish(context, packageKey, status, unzipPath, false);
        }

        public static void publish(Context context, String packageKey, String status) {
            publish(context, packageKey, status, null, false);
        }

        /**
         * setPackage limits delivery to one named package, and package_duplicate is false for live
         * updates.
         */
        public static void publish(Context context, String packageKey, String status, String unzipPath, boolean duplicate) {
            Intent intent = new Intent(BROADCAST_ACTION_RESPONSE);
            intent.putExtra("package_name", packageKey);
            intent.putExtra("package_status", status);
            intent.putExtra("package_duplicate", duplicate);
            intent.setPackage("com.privolor.keyboard");
            context.sendBroadcast(intent);
            // Only pending and started are kept for replay; download_success, zip_success and
            // no_download clear the entry.
            if (status.equals("download_pending") || status.equals("download_started")) {
                // keep track of last message sent in case the UI is being destroyed and remounted
                lastSentIntentMap.put(packageKey, intent);
            } else {
                lastSentIntentMap.put(packageKey, null);
            }
        }

        /**
         * Attaches the PackageDownloadResult as a Serializable extra when there is one and always
         * clears the replay entry; no package_duplicate extra is set.
         */
        public static void publishError(Context context, String packageKey, String status, Serializable result) {
            Intent intent = new Intent(BROADCAST_ACTION_RESPONSE);
            intent.putExtra("package_name", packageKey);
            intent.putExtra("package_status", status);

            if (result != null) {
                intent.putExtra("key_download_result", result);
            }
            intent.setPackage("com.privolor.keyboard");
            context.sendBroadcast(intent);
            lastSentIntentMap.put(packageKey, null);
        }

        /**
         * Resends the stored intent with package_duplicate true so listeners can tell a replay
         * from a live update. The flag is written into the stored intent, so later replays keep
         * it. Returns false and logs when nothing is stored, for example after zip_success.
         */
        public static boolean publishLastIntent(Context context, String packageNameKey) {

            if (lastSentIntentMap.get(packageNameKey) != null) {
                Intent intent = lastSentIntentMap.get(packageNameKey);
                intent.putExtra("package_duplicate", true);
                intent.setPackage("com.privolor.keyboard");
                context.sendBroadcast(intent);
                return true;
            } else {
                Log.e(TAG, "no intent for this package name ");
            }
            return false;
        }

        public static void publishProgress(Context context, String packageNameKey, int progress) {
            publishProgress(context, packageNameKey, progress, false);
        }

        /**
         * Each progress intent replaces the stored one, so a replay shows the latest percentage,
         * for example 45 halfway through the download phase.
         */
        public static void publishProgress(Context context, String packageNameKey, int progress, boolean duplicate) {
            Intent intent = new Intent(BROADCAST_ACTION_RESPONSE);
            intent.putExtra("package_name", packageNameKey);
            intent.putExtra("package_status", "download_progress");
            intent.putExtra("package_duplicate", duplicate);
            intent.putExtra("package_progress", progress);
            intent.setPackage("com.privolor.keyboard");
            context.sendBroadcast(intent);
            lastSentIntentMap.put(packageNameKey, intent);
        }

        /**
         * Received by the service's requestBroadcastReceiver, which answers through
         * publishLastIntent.
         */
        public static void publishRequest(Context context, String packageNameKey) {
            Intent intent = new Intent(BROADCAST_ACTION_REQUEST);
            intent.putExtra("package_name", packageNameKey);
            intent.setPackage("com.privolor.keyboard");
            context.sendBroadcast(intent);
        }

        /**
         * handlesEvents is set before registering so the first delivered broadcast is accepted.
         */
        private void register(Context context) {
            handlesEvents = true;

            context.registerReceiver(receiver,
                    new IntentFilter(BROADCAST_ACTION_RESPONSE),
                    Context.RECEIVER_NOT_EXPORTED);
        }

        /**
         * The receiver is registered before the status request goes out, so it is already
         * listening when the service replies with the replayed status.
         */
        public void init(Context context, String packageNameKey, Callback2<Bundle> callback) {
            this.packageName = packageNameKey;
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!handlesEvents) return; // ignore events after unregister
                    // A null key accepts every package; otherwise broadcasts for other packages
                    // are skipped.
                    if (packageNameKey != null && !packageNameKey.equals(intent.getStringExtra("package_name"))) {
                        return;
                    }
                    Log.d(TAG, "onReceive " + IntentUtils.intentToString(intent));
                    // Hands the callback all extras of the broadcast, so it reads package_status,
                    // package_progress, package_duplicate or key_download_result itself.
                    callback.onResult(intent.getExtras());
                }
            };

            register(context);

            // With a null key no replay is requested, because the service needs a package name.
            if (packageNameKey != null) {
                Log.d(TAG, "publishRequest " + this + " packageName " + packageNameKey);
                publishRequest(context, packageNameKey);
            }
        }

        /**
         * Exceptions from unregisterReceiver, such as for a receiver not registered on this
         * context, are logged and swallowed; the receiver field then stays set. handlesEvents is
         * cleared in both cases, so stray deliveries are ignored.
         */
        public void unregister(Context context) {
            Log.d(TAG, "unregister " + receiver);
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                } catch (Exception e) {
                    Log.v(TAG, "DownloadStateHandler - unregister ", e);
                }
            }
            handlesEvents = false;
        }
    }

    /**
     * Built in onCreate with no Looper argument, it binds to the main thread's looper. Workers
     * call its send methods from pool threads, and handleMessage then runs every report on the
     * main thread. Its queue methods hold mLock because startRequest runs on a worker.
     */
    public class ThreadStatusHandler extends Handler {
        /**
         * Codes carried in Message.what; handleMessage maps each one to queue cleanup, a status
         * broadcast and analytics.
         */
        public static final int MESSAGE_PROGRESS = 1;
        public static final int MESSAGE_DL_ERROR = 2;
        public static final int MESSAGE_DL_SUCCESS = 3;
        public static final int MESSAGE_STARTED = 0;
        public static final int MESSAGE_ZIP_ERROR = 4;
        public static final int MESSAGE_ZIP_SUCCESS = 5;
        public static final int MESSAGE_CANCELED = 6;
        public static final int MESSAGE_TASK_FINISH = 7;

        /**
         * Called from onStartCommand and from the scans below; the scans already hold mLock, and
         * Java monitors are reentrant, so taking it again here does not block.
         */
        public DownloadRequest.State addRequest(String packageNameKey, String url) {
            synchronized (mLock) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                DownloadRequest request = queue.getRequest(packageNameKey, url);
                // Any state other than idle is returned unchanged, for example downloading for a
                // task that is already running.
                if (request.getState() != DownloadRequest.State.idle) return request.getState();
                request.setState(DownloadRequest.State.pending);
                queue.write(DownloadPackageService.this);
                return DownloadRequest.State.pending;
            }
        }

        /**
         * Resubmits requests stored as downloading; each goes through executePackageStart, which
         * skips those with a live Future.
         */
        public void checkDownloadingRequest() {
            synchronized (mLock) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                List<DownloadRequest> downloadRequests = queue.getAll();
                if (downloadRequests == null) return;
                for (DownloadRequest request : downloadRequests) {
                    Log.d(TAG, "request path " + request.unzipPath);
                    if (request.getState().equals(DownloadRequest.State.downloading)) {
                        executePackageStart(request.packageName, request.fullUrl, request.unzipPath, request.actionablePayload);
                    }
                }
            }
        }

        /**
         * Resubmits requests stored as pending_wifi; addRequest leaves them in that state until
         * the worker's startRequest marks them downloading.
         */
        public void checkPendingRequest() {
            synchronized (mLock) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                List<DownloadRequest> pendingRequests = queue.getAll();
                if (pendingRequests == null) return;
                for (DownloadRequest request : pendingRequests) {
                    Log.d(TAG, "request path " + request.unzipPath);
                    if (request.getState().equals(DownloadRequest.State.pending_wifi)) {
                        executePackageStart(request.packageName, request.fullUrl, request.unzipPath, request.actionablePayload);
                    }
                }
            }
        }

        /**
         * Removes the request from the stored queue and writes the queue back; it is called on
         * download and unzip errors, on cancel and on unzip success.
         */
        public void endRequest(String packageNameKey, boolean unzippingSucceeded) {
            synchronized (mLock) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                queue.removeRequest(packageNameKey);
                queue.write(DownloadPackageService.this);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Both extras come from sendMessageFor; key_download_result is null for messages sent
            // without a result.
            String packageNameKey = msg.getData().getString("package_name");
            Serializable downloadResult = msg.getData().getSerializable("key_download_result");
            switch (msg.what) {
                case MESSAGE_STARTED:
                    Log.d(TAG, "handle MESSAGE_STARTED");
                    DownloadStateHandler.publish(DownloadPackageService.this, packageNameKey, "download_started");
                    break;
                case MESSAGE_DL_ERROR:
                    Log.d(TAG, "handle MESSAGE_DL_ERROR");
                    endRequest(packageNameKey, false);
                    DownloadStateHandler.publishError(DownloadPackageService.this, packageNameKey, "download_error", downloadResult);
                    Analytics.sendEvent("DownloadedThemes", "DownloadError", packageNameKey);
                    break;
                case MESSAGE_DL_SUCCESS:
                    Log.d(TAG, "handle MESSAGE_DL_SUCCESS");
                    // download_success is not the last status: ZIP_SUCCESS or ZIP_ERROR follows
                    // from the same worker. Publishing it clears the replay entry, so a listener
                    // created during unpacking gets no replay.
                    DownloadStateHandler.publish(DownloadPackageService.this, packageNameKey, "download_success");
                    Analytics.sendEvent("DownloadedThemes", "DownloadFinished", packageNameKey);
                    if (AppState.getInstance().activityState != AppState.ActivityState.Resumed) {
                        Analytics.sendEvent("DownloadedThemes", "DownloadFinishedInBackground", packageNameKey);
                    }
                    break;
                case MESSAGE_ZIP_SUCCESS:
                    Log.d(TAG, "handle MESSAGE_ZIP_SUCCESS");
                    // Images also arrive here, because the worker reports success for them without
                    // unpacking.
                    endRequest(packageNameKey, true);

                    Analytics.sendEvent("DownloadedThemes", "DownloadFinished", packageNameKey);
                    if (AppState.getInstance().activityState != AppState.ActivityState.Resumed) {
                        Analytics.sendEvent("DownloadedThemes",
                                "DownloadFinishedInBackground", packageNameKey);
                    }
                    ThemeManager2.getInstance().showMessage("added new theme ");
                    // With this feature flag on, listeners receive the added package key;
                    // otherwise a general status event is posted.
                    if (Config.NO_REQUEST_HTTP_WHEN_DOWNLOAD_THEMES_TO_LOCAL_DISK_ONLY_REFRESH_VIEW.isEnabled()) {
                        GlobalEventBus.getBus().post(new ApkStatusListener.PackageAddedEvent(packageNameKey));
                    } else {
                        GlobalEventBus.getBus().post(new ApkStatusListener.ApkStatusEvent());
                    }
                    // zip_success goes out after the queue and event-bus updates above, so
                    // receivers see the finished state.
                    DownloadStateHandler.publish(DownloadPackageService.this, packageNameKey, "zip_success");
                    break;
                case MESSAGE_ZIP_ERROR:
                    Log.d(TAG, "handle MESSAGE_ZIP_ERROR");
                    endRequest(packageNameKey, false);
                    DownloadStateHandler.publishError(DownloadPackageService.this, packageNameKey, "download_error", downloadResult);

                    Analytics.sendEvent("DownloadedThemes", "ZipError", packageNameKey);
                    break;
                case MESSAGE_PROGRESS:
                    int percent = msg.getData().getInt("package_progress");
                    Log.d(TAG, "handle MESSAGE_PROGRESS:  " + percent + "%");
                    // Stores the progress intent for replay as well as broadcasting it.
                    DownloadStateHandler.publishProgress(DownloadPackageService.this, packageNameKey, percent);
                    break;
                case MESSAGE_CANCELED:
                    Log.d(TAG, "handle MESSAGE_CANCELED");
                    // The interrupted worker sends this; the request is removed and listeners get
                    // no_download.
                    endRequest(packageNameKey, false);
                    DownloadStateHandler.publish(DownloadPackageService.this, packageNameKey, "no_download");
                    break;
                case MESSAGE_TASK_FINISH:
                    // The service stops only when no other task is queued or executing. Otherwise
                    // a finishing task would kill downloads that are still running.
                    if (!hasOtherUnfinishedTask(packageNameKey)) {
                        DownloadPackageService.this.stopForeground(true);
                        DownloadPackageService.this.stopSelf();
                    }
                    break;
            }
        }

        /**
         * Stores the unzip path and payload so checkPendingRequest can resubmit the request later
         * with the same arguments.
         */
        public void savePendingRequest(String packageNameKey, String fullUrl, String unzipPath, String payload) {
            synchronized (mLock) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                DownloadRequest request = queue.getRequest(packageNameKey, fullUrl);
                // A state other than idle is only logged; the request is switched to pending_wifi
                // anyway.
                if (request.getState() != DownloadRequest.State.idle)
                    Log.e(TAG, "was expecting idle state but was " + request.getState());
                request.setUnzipPath(unzipPath);
                request.setActionablePayload(payload);
                Log.d(TAG, "request setUnzipPath " + request.unzipPath);
                request.setState(DownloadRequest.State.pending_wifi);
                queue.write(DownloadPackageService.this);
            }
        }

        /**
         * obtainMessage takes a pooled Message already targeted at this handler, and sendMessage
         * queues it behind earlier ones, which keeps each worker's reports in order.
         */
        public void sendMessageFor(int what, String packageNameKey) {
            Message completeMessage = this.obtainMessage();
            completeMessage.what = what;
            Bundle bundle = new Bundle();
            bundle.putString("package_name", packageNameKey);
            completeMessage.setData(bundle);
            this.sendMessage(completeMessage);
        }

        public void sendMessageFor(int what, String packageNameKey, int progress) {
            Message completeMessage = this.obtainMessage();
            completeMessage.what = what;
            Bundle bundle = new Bundle();
            bundle.putString("package_name", packageNameKey);
            bundle.putInt("package_progress", progress);
            completeMessage.setData(bundle);
            this.sendMessage(completeMessage);
        }

        /**
         * The result travels both in the Bundle, where handleMessage reads it, and in Message.obj.
         */
        public void sendMessageFor(int what, String packageNameKey, PackageDownloadResult result) {
            Message completeMessage = this.obtainMessage();
            completeMessage.what = what;
            Bundle bundle = new Bundle();
            bundle.putString("package_name", packageNameKey);
            if (result != null)
                bundle.putSerializable("key_download_result", result);
            completeMessage.setData(bundle);
            completeMessage.obj = result;
            this.sendMessage(completeMessage);
        }

        /**
         * Same as the progress variant of sendMessageFor, with MESSAGE_PROGRESS fixed.
         */
        public void sendProgressFor(String packageNameKey, int progress) {
            Message completeMessage = this.obtainMessage();
            completeMessage.what = MESSAGE_PROGRESS;
            Bundle bundle = new Bundle();
            bundle.putString("package_name", packageNameKey);
            bundle.putInt("package_progress", progress);
            completeMessage.setData(bundle);
            this.sendMessage(completeMessage);
        }

        /**
         * Marks a queued request as downloading and stores its unzip path and payload
         *
         * @param packageNameKey the package name
         */
        public void startRequest(String packageNameKey, String fullUrl, String unzipPath, String payload) {
            // Runs on the worker thread, so mLock keeps it from overlapping a main-thread write of
            // the same queue; a state other than pending is logged but overwritten with
            // downloading.
            synchronized (mLock) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                DownloadRequest request = queue.getRequest(packageNameKey, fullUrl);
                if (request.getState() != DownloadRequest.State.pending)
                    Log.e(TAG, "expected request " + packageNameKey + " to be pending but it is " + request.getState());
                request.setState(DownloadRequest.State.downloading);
                request.setUnzipPath(unzipPath);
                request.setActionablePayload(payload);
                queue.write(DownloadPackageService.this);
            }
        }
    }

    /**
     * One download of one package. run executes on a pool thread and reports each step through
     * handler, and executePackageCancel interrupts it through its Future.
     */
    public class DownloadRunnable implements Runnable {

        private final String payload;
        final String packageName;
        private String fullUrl;
        final String unzipPath;
        /**
         * The last progress value sent; the download phase maps to 0–90 and unpacking to 90–100.
         */
        private int myProgress;
        private final boolean isImage = DownloadPackageService.this.isImage;

        public static final int PROGRESS_DOWNLOAD_LIMIT = 90; // the maximum amount until zip unpacking ends at 100%
        public DownloadRunnable(String packageNameKey, String fullUrl, String unzipPath, String payload) {
            this.packageName = packageNameKey;
            this.unzipPath = unzipPath;
            this.payload = payload;
            this.fullUrl = fullUrl;
        }

        /**
         * Extracts every entry whose name stays inside outputPath, reporting the entry position as
         * a 0–100 percentage. Any IOException is returned as a failed result instead of being
         * thrown.
         */
        private PackageDownloadResult unpackZip(File toUnzip, File outputPath, Callback2<Integer> progress) {
            Log.d(TAG, "upackZip " + toUnzip.getName());
            if (!outputPath.exists()) {
                outputPath.mkdirs();
            } else if (!outputPath.isDirectory()) {
                Log.d(TAG, "Output Path is not directory " + outputPath);
            }

            InputStream is;
            ZipInputStream zis = null;
            FileOutputStream fout = null;
            try {
                is = new FileInputStream(toUnzip);
                zis = new ZipInputStream(new BufferedInputStream(is));
                ZipEntry ze;
                int numberFiles = 0;
                // The first pass only counts entries, so the second pass has a denominator for the
                // percentage.
                while ((ze = zis.getNextEntry()) != null) {
                    numberFiles++;
                    zis.closeEntry();
                }
                zis.close();

                is = new FileInputStream(toUnzip);
                zis = new ZipInputStream(new BufferedInputStream(is));
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((ze = zis.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    // The percentage is reported before each entry is written, and count grows
                    // only for written files. With 4 files it reports 0, 25, 50 and 75.
                    float ratio = (float) count / (float) numberFiles * 100f;
                    if (progress != null)
                        progress.onResult((int) ratio);
                    // Entries that resolve outside the output directory are skipped without
                    // writing anything.
                    if (!isValidZipEntry(fileName, outputPath))
                        continue;
                    if (ze.isDirectory()) {
                        File fmd = new File(outputPath, fileName);
                        fmd.mkdirs();
                        continue;
                    }
                    // create parent directories
                    File parentDir = new File(outputPath, fileName);
                    // Creates the directory chain above the entry before it is written, since zip
                    // archives need not list parent directories as separate entries.
                    do {
                        parentDir = parentDir.getParentFile();
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                    } while (!parentDir.exists());
                    fout = new FileOutputStream(new File(outputPath, fileName));

                    Log.d(TAG, "unzipped " + fileName);
                    // Copies the entry in 1024-byte chunks until the stream for this entry reports
                    // end with -1.
                    for (int c = zis.read(buffer); c != -1; c = zis.read(buffer)) {
                        fout.write(buffer, 0, c);
                    }

                    fout.close();
                    zis.closeEntry();
                    count++;
                }
                zis.close();

            } catch (IOException e) {
                Log.e(TAG, "unpackZip", e);
                return new PackageDownloadResult(e);
            } finally {
                // Closes whatever stream was open if an exception interrupted the copy.
                try {
                    if (fout != null) fout.close();
                } catch (IOException ignored) {
                }
                try {
                    if (zis != null) zis.close();
                } catch (IOException ignored) {
                }
            }
            return new PackageDownloadResult();
        }

        /**
         * Reads the thread's interrupt flag without clearing it, so the result is meaningful only
         * on the worker thread running this task.
         */
        public boolean isRunning() {
            return !Thread.currentThread().isInterrupted();
        }

        // Downloads the package and unpacks it
        @Override
        public void run() {

            long timeStarted = System.currentTimeMillis();
            Log.d(TAG, "run() " + packageName + " fullUrl " + fullUrl);

            // A task cancelled before it started reports MESSAGE_CANCELED and returns without a
            // TASK_FINISH message.
            if (!isRunning()) {
                handler.sendMessageFor(ThreadStatusHandler.MESSAGE_CANCELED, packageName, new PackageDownloadResult(new InterruptedException()));
                return;
            }
            // Moves the stored request from pending to downloading before any network work.
            handler.startRequest(packageName, fullUrl, unzipPath, payload);
            PackageDownloadHelper packageDownloadHelper = new PackageDownloadHelper();
            // Images get their own folder under the image directory, named by package key, and zip
            // archives share downloadedArchives.
            File downloadPath = new File(getFilesDir(), isImage ?
                    Analytics.IMAGE_DIRECTORY + packageName :
                    "downloadedArchives/"
            );
            if (!downloadPath.exists()) downloadPath.mkdirs();

            if (isImage) {
                // Every ".webp" in the URL becomes ".jpg", so "a/b.webp" becomes "a/b.jpg"; the
                // preview download below uses the changed URL too.
                fullUrl = fullUrl.replace(FILE_EXTENSION_WEBP, FILE_EXTENSION_JPG);

                try {
                    // The JSON marker is written only when missing; a failure is printed and the
                    // download continues.
                    File configFile = new File(downloadPath.getAbsolutePath() + "/config.json");
                    if (!configFile.exists()) {
                        PrintWriter writer = new PrintWriter(configFile, "UTF-8");
                        writer.println("{\"type\":\"image\"}");
                        writer.close();
                    }
                } catch (Exception e) {
                    // File could not be created
                    e.printStackTrace();
                }

            }

            // The image is saved as wallpaper.jpg in its folder, and archives as the package key
            // plus ".zip".
            File archiveFile = new File(downloadPath, isImage ?
                    "wallpaper.jpg" : packageName + ".zip");
            Log.d(TAG, "unzip Path " + unzipPath);
            final File unzipFilePointer = new File(unzipPath);

            try {
                // Deletes any leftover file first, so the download writes a fresh copy.
                if (archiveFile.exists())
                    //noinspection ResultOfMethodCallIgnored
                    archiveFile.delete();
            } catch (Exception ex) {
                CrashLogger.recordException(ex);
            }

            PackageDownloadResult downResult;

            try {
                String url;
                // An empty URL, as sent by the short doStartDownload overload, is replaced by the
                // server base URL plus the theme's resource path.
                if (TextUtils.isEmpty(fullUrl)) {
                    AppAttrib theme = ReadTopNewJson.getThemeAllSources(PackageName.from(packageName));
                    String baseUrl = ServerUrl.getBaseUrl(getApplicationContext());
                    url = baseUrl + theme.resource;
                } else {
                    url = fullUrl;
                }

                // Passes this runnable to the helper together with a start callback that publishes
                // download_started and a progress callback that scales percentages.
                downResult = packageDownloadHelper.downloadOkHttp(DownloadRunnable.this,
                        url, archiveFile,
                        new ActionCallback() {
                            @Override
                            public void callback() {
                                handler.sendMessageFor(ThreadStatusHandler.MESSAGE_STARTED, packageName, null);
                            }
                        }, new Callback2<Integer>() {
                            @Override
                            public void onResult(Integer result) {
                                // A reported 50 becomes 50/100×90 = 45, and 100 becomes 90; the
                                // clamp keeps values in 0–90.
                                myProgress = (int) ((float) result / 100f * PROGRESS_DOWNLOAD_LIMIT);
                                myProgress = Math.min(Math.max(0, myProgress), PROGRESS_DOWNLOAD_LIMIT);
                                handler.sendProgressFor(packageName, myProgress);
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, "DownloadRunnable - run", e);
                downResult = new PackageDownloadResult(e);
            }
            // Fetches the same image URL again into previewLW.jpg; its result is not checked, and
            // IOExceptions are only logged.
            if (isImage) {
                // download preview image
                File previewArchiveFile = new File(downloadPath, "previewLW.jpg");

                try {
                    PackageDownloadHelper downloadHelper = new PackageDownloadHelper();
                    downloadHelper.downloadOkHttp(DownloadRunnable.this,
                            fullUrl, previewArchiveFile,
                            new ActionCallback() {
                                @Override
                                public void callback() {
                                }
                            }, new Callback2<Integer>() {
                                @Override
                                public void onResult(Integer result) {
                                }
                            });
                } catch (IOException e) {
                    Log.e(TAG, "DownloadRunnable - dl preview", e);
                }
            }
            PackageDownloadResult unzipResult;
            Log.d(TAG, "finished downloading isRunning() " + isRunning());
            // If the thread was interrupted during the download, the results are not reported and
            // the else branch sends MESSAGE_CANCELED instead.
            if (isRunning()) {
                // Reported before the unzip step, so listeners get download_success or
                // download_error first.
                handler.sendMessageFor(downResult.success ? ThreadStatusHandler.MESSAGE_DL_SUCCESS : ThreadStatusHandler.MESSAGE_DL_ERROR, packageName, downResult);
                Log.d(TAG, "sent message");
                Log.d(TAG, "unpack 2");
                // unpack zip
                if (!downResult.success) {
                    Log.e(TAG, "download failed, returning ", downResult.error);
                    handler.sendMessageFor(ThreadStatusHandler.MESSAGE_TASK_FINISH, packageName);
                    return;
                }
                // Images need no unpacking, so they count as unpacked at once.
                if (isImage) {
                    unzipResult = new PackageDownloadResult();
                } else {
                    unzipResult = unpackZip(archiveFile, unzipFilePointer, new Callback2<Integer>() {
                        @Override
                        public void onResult(Integer result) {
                            // Unzip ratio 50 gives step 5, so progress is 95; ratio 75 gives step
                            // 7, so progress is 97. The clamp keeps values in 90–100.
                            int step = (int) (result * 10 / 100f);
                            myProgress = step + PROGRESS_DOWNLOAD_LIMIT;
                            myProgress = Math.min(Math.max(PROGRESS_DOWNLOAD_LIMIT, myProgress), 100);
                            handler.sendProgressFor(packageName, myProgress);
                        }
                    });
                }
                Log.d(TAG, "unpack result = " + unzipResult);
                // report the unpack result
                handler.sendMessageFor(unzipResult.success ? ThreadStatusHandler.MESSAGE_ZIP_SUCCESS : ThreadStatusHandler.MESSAGE_ZIP_ERROR, packageName, unzipResult);
                Log.d(TAG, "payload " + payload);
                // The payload is parsed and executed only when its text contains "action", and it
                // runs whether unpacking succeeded or failed.
                if (payload != null && payload.contains("action")) {
                    ActionableStringPayload stringPayload = ActionableStringPayload.get(payload);
                    stringPayload.execute(DownloadPackageService.this);
                }


                try {
                    // The downloaded zip is removed once unpacked; an image download keeps
                    // wallpaper.jpg as its result.
                    if (!isImage) {
                        //noinspection ResultOfMethodCallIgnored
                        archiveFile.delete();
                    }
                } catch (Exception ex) {
                    CrashLogger.recordException(ex);
                }

                long ellapsed = System.currentTimeMillis() - timeStarted;
                Log.d(TAG, "finished in " + ellapsed / 1000 + " seconds ");
                // Sent last, so the handler can stop the service once no other task is unfinished.
                handler.sendMessageFor(ThreadStatusHandler.MESSAGE_TASK_FINISH, packageName);
            } else {
                // Interrupted after the download: listeners get no_download, the request is
                // removed, and TASK_FINISH still follows so the service can stop.
                handler.sendMessageFor(ThreadStatusHandler.MESSAGE_CANCELED, packageName, new PackageDownloadResult(new InterruptedException()));
                Log.d(TAG, "not running MESSAGE_CANCELED ");
                handler.sendMessageFor(ThreadStatusHandler.MESSAGE_TASK_FINISH, packageName);
            }
        }
    }

}
