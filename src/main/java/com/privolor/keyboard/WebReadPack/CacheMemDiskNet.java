package com.privolor.keyboard.WebReadPack;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads data for a URL and hands it to weakly held listeners, keeps it in memory keyed by URL, and
 * then writes it to a disk file named after the URL.
 */
public class CacheMemDiskNet {

    final static public int TYPE_DATA_STRING = 2;   // string data from json for events etc.

    public static final String EVENT_DELAYED_READ = "CacheMemDiskNet.EVENT_DELAYED_READ";

    private static String TAG = "CacheMemDiskNet";

    protected String HDD_SUFFIX = ".cache.tmp";
    protected String HDD_PREFIX = "disk_";
    protected String EVENT_DELAY_NAME = EVENT_DELAYED_READ;
    protected String diskDirectoryPath = "/";
    /**
     * The defaults are 5 MB for memory (5,242,880) and 20 MB for disk (20,971,520).
     */
    protected int cacheSizeMemBytes = 1024 * 1024 * 5;
    protected int cacheSizeDiskBytes = 1024 * 1024 * 20;

    protected int type; // application specific type

    protected HashMap<String, Request> requestHash = new HashMap<>();
    protected HashMap<String, MemoryItem> memoryHash = new HashMap<>();

    private static CacheMemDiskNet instance;

    /**
     * The instance is created lazily. Only this first creation trims old disk files down to
     * getDiskCacheSize(); CacheString.getInstance does not.
     */
    public static CacheMemDiskNet getInstance() {
        if (instance == null) {
            instance = new CacheMemDiskNet();

            // clear out old cache files that are too big
            instance.purgeDiskCacheSize();
        }
        return instance;
    }

    //
    //  public interfaces
    //

    // apps get a "Request" object that is callbackable
    public Object get(String url, Callback call) {
        return get(url, call, 0);
    }

    /**
     * This always starts a new network read and never reads memory or disk first. The reference
     * value is passed back to every listener as the third callback argument.
     */
    public Object get(String url, Callback call, int reference) {
        // always reads from the network
        Log.d(TAG, "requesting: '" + url + "'");
        return getObjectFromNet(url, call, reference);
    }

    protected void setType(int newType) {
        type = newType;
    }

    protected int getType() {
        return type;
    }

    public String getDiskDirectoryPath() {
        return diskDirectoryPath;
    }

    public String getFullAbsoluteFileName(String url) {
        return getDiskDirectoryPath() + getDiskFileNameFromURL(url);
    }

    public int getMemoryCacheSize() {
        return cacheSizeMemBytes;
    }

    public int getDiskCacheSize() {
        return cacheSizeDiskBytes;
    }

    //
    //  Internal Read methods
    //

    protected Request getObjectFromNet(String url, Callback call, int reference) {
        Log.d(TAG, "getObjectFromNet");
        Request req = new Request(url, this, Request.REQUEST_TYPE_FROM_NET, reference);
        // A request already stored under the same key is replaced, not reused.
        addRequestToHash(url, req);
        req.addCallback(call);
        req.load();
        return req;
    }

    private String removeBadCharsFromString(String input) {
        return input.replaceAll("[\\/:*?\"<>|]+", "_");
    }

    protected String getMemHashFromURL(String in) {
        return "mem_" + removeBadCharsFromString(in);
    }

    protected String getDiskFileNameFromURL(String in) {
        return HDD_PREFIX + removeBadCharsFromString(in) + HDD_SUFFIX;
    }

    //
    //  Loading Data
    //

    protected void addObjectToMemory(String url, Object data) {
        String hash = getMemHashFromURL(url);

        int memorySizeKB = 0;

        // try to compute size for memory limit
        if (data instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data;
            memorySizeKB = (int) (bitmap.getByteCount() / 1024);
        } else if (data instanceof String) {
            // This estimates 16 per char, so a 2048-char string counts as 32.
            memorySizeKB = ((String) data).length() * 16 / 1024;
        }

        // remove older memory images so we make memory room to hold bitmap
        Log.d(TAG, "addObjectToMemory " + url + "  (" + memorySizeKB + ")");
        // The new item's estimate is subtracted from the cache limit, floored at 0, before it is
        // stored.
        makeRoomForMemory(memorySizeKB);

        MemoryItem item = new MemoryItem(url, data);

        // A second value for the same URL replaces the first.
        memoryHash.put(hash, item);
    }

    // set limit to max now, so we can shift the memory size down to make room for new object
    // If new object is small, then this will just return. If new object is large, then we'll push out older ones

    protected void makeRoomForMemory(int memorySizeKB) {
        purgeMemCacheSize(Math.max(getMemoryCacheSize() / 1024 - memorySizeKB, 0));
    }

    protected void purgeMemCacheSize(int maxSizeKB) {
    }

    protected void addObjectToDisk(String url, Object data, Callback callback) {
        String filename = getFullAbsoluteFileName(url); // for saving

        Log.d(TAG, "SAVING TO: " + filename);
        DiskFileSave save = new DiskFileSave(data, filename, callback);
        // The write runs as an AsyncTask, so it finishes after this returns. The callback fires on
        // completion even if the write failed.
        save.execute();
    }

    //
    // purge cache to desired size
    //

    protected void purgeDiskCacheSize() {
        purgeDiskCacheSize(getDiskCacheSize());
    }

    protected void purgeDiskCacheSize(int maxSize) {

        Log.d(TAG, "purgeDiskCacheSize: " + maxSize + "---------------------------------------------------- ");

        // 1) get the list of files names to potentially check

        // Get the directory listing ordered by modified date
        File[] fileArray = Code.getFileListOrderedModifiedBiggestFirst(getDiskDirectoryPath());

        // Determine what file extensions we want to test for
        String regexStr = getRegExFileNames();

        // 2) get the total size of all files matching names from file list
        int totalSize = 0;
        // Only names that end in the suffix count, but any file with that suffix in the directory
        // is included. The base ".cache.tmp" pattern also matches ".string.cache.tmp" files.
        for (int i = 0; i < fileArray.length; i++) {
            String name = fileArray[i].getName();
            if (name.matches(regexStr)) {
                Log.d(TAG, "FOUND " + name);
                totalSize += fileArray[i].length();
            }
        }
        Log.d(TAG, "TOTAL FILE SIZES: " + totalSize);

        // 3) start deleting files until sum of remaining files is under the purge limit

        for (int i = 0; i < fileArray.length && totalSize > maxSize; i++) {
            String name = fileArray[i].getName();
            if (name.matches(regexStr)) {
                Log.d(TAG, "DELETED " + name);
                totalSize -= fileArray[i].length();
                fileArray[i].delete();
            }
        }
    }

    protected String getRegExFileNames() {
        // Dots are escaped so they match literally: ".string.cache.tmp" gives
        // ".*\.string\.cache\.tmp$".
        String regex = ".*" + HDD_SUFFIX.replaceAll("\\.", "\\\\.") + "$";
        return regex;
    }

    //
    //  Request Hash to prevent multiple requests for the same data
    //

    protected void addRequestToHash(String url, Request req) {
        String hash = getMemHashFromURL(url);

        Log.d(TAG, "addRequestToHash " + req);

        requestHash.put(hash, req);
    }

    /**
     * Should be called when request is being destroyed
     */
    protected void removeRequestFromHash(String url, Request req) {
        String hash = getMemHashFromURL(url);

        Log.d(TAG, "removeRequestFromHash " + req);

        // The entry is removed only when it is this exact request, so a finishing older request
        // cannot drop a newer one that replaced it under the same URL.
        Object item = requestHash.get(hash);
        if (item == req) {
            requestHash.remove(hash);
        }
    }

    //
    // a request object
    //
    public static class Request implements Callback {
        /**
         * This counter is shared by all requests and gives each started web task a new id.
         */
        private static int TASK_ID = 0;

        public static final int REQUEST_TYPE_UNKNOWN = -1;
        public static final int REQUEST_TYPE_DISK_TO_MEMORY = 1;
        public static final int REQUEST_TYPE_FROM_DISK = 2;         // initiate disk read request
        public static final int REQUEST_TYPE_NET_TO_MEMORY = 3;
        public static final int REQUEST_TYPE_NET_TO_DISK = 4;       // initiate a store this string to file
        public static final int REQUEST_TYPE_FROM_NET = 5;          // initiate a store to memory and read from network

        protected int timestampSeconds = -1;
        protected int type = REQUEST_TYPE_UNKNOWN;
        protected String url = null;
        protected CacheMemDiskNet cache = null;
        protected ArrayList<WeakReference<Callback>> requestList = new ArrayList<>();

        protected WebDataReadTask taskWeb = null;
        protected DiskFileLoad taskFile = null;

        // reference to object requesting this object
        protected int reference = -1;

        public Request(String url, CacheMemDiskNet cache, int type, int reference) {
            timestampSeconds = Code.getTimeStampSeconds();

            this.url = url;
            this.cache = cache;
            this.type = type;

            this.reference = reference;
        }

        private void removeFromList() {
            if (type == REQUEST_TYPE_FROM_NET || type == REQUEST_TYPE_FROM_DISK
                    || type == REQUEST_TYPE_NET_TO_MEMORY || type == REQUEST_TYPE_DISK_TO_MEMORY) {
                cache.removeRequestFromHash(url, this);
            }
        }

        /**
         * Duplicates are found by identity. The result is true only when the listener was added,
         * and false for null or an existing listener.
         */
        public boolean addCallback(Callback call) {
            if (call != null) {
                int size = requestList.size();
                for (int i = 0; i < size; i++) {
                    WeakReference<Callback> weakRef = requestList.get(i);

                    if (weakRef.get() == call) {
                        return false; // our object is already in list
                    }
                }

                WeakReference<Callback> weakCall = new WeakReference<>(call);
                requestList.add(weakCall); // add a reference to our object
                return true;
            }
            return false;
        }

        protected void doCallback(Object data) {
            // call back to each one of these
            int size = requestList.size();

            Log.d(TAG, "CALLING BACK: " + size + " ITEMS");
            for (int i = 0; i < size; i++) {
                WeakReference<Callback> weakRef = requestList.get(i);
                if (weakRef != null) {
                    Callback call = weakRef.get();
                    if (call != null) {
                        // Every live listener gets the same event name, data and reference.
                        call.callbackFxn(cache.EVENT_DELAY_NAME, data, reference);
                    }
                    // The list is emptied after one pass, so each listener is notified at most
                    // once per request.
                    weakRef.clear();
                }
            }
            requestList.clear();

            // now destroy ourselves from the requesthash so we don't get called again
            removeFromList();
        }

        //
        // loads the data for the current request type
        //
        public void load() {
            if (type == REQUEST_TYPE_FROM_NET)
            {
                // This guard keeps a second load() call from starting another read.
                if (taskWeb == null) {
                    // String caches use the string reader, and every other cache type uses the raw
                    // reader.
                    if (cache.type == TYPE_DATA_STRING) {
                        // assume json data for now
                        Log.d(TAG, "READ STRING");
                        taskWeb = new WebPageReadTask(this, TASK_ID++);
                    } else {
                        // assume raw data, for now
                        Log.d(TAG, "READ RAW");
                        taskWeb = new WebDataReadTask(this, TASK_ID++);
                    }
                    taskWeb.execute(url);
                }
            } else if (type == REQUEST_TYPE_FROM_DISK) {
                String path = cache.getFullAbsoluteFileName(url);
                Log.d(TAG, "REQUEST LOADING: " + path);

                if (taskFile == null) {
                    // For non-string caches the type stays TYPE_UNKNOWN, so DiskFileLoad reads
                    // nothing and returns null data.
                    int fileReadType = DiskFileLoad.TYPE_UNKNOWN;
                    if (cache.type == TYPE_DATA_STRING) {
                        fileReadType = DiskFileLoad.TYPE_STRING;
                    }
                    taskFile = new DiskFileLoad(path, this, fileReadType);
                    taskFile.execute(url);
                }
            } else {
                Log.d(TAG, "UNKNOWN TYPE");
            }
        }

        //
        //  Cancels a loading image
        //
        public boolean cancel() {
            Log.d(TAG, "CANCELED");

            // Only one task is cancelled, and the web task is preferred. The result is always
            // false.
            if (taskWeb != null) {
                taskWeb.cancelRead();
            } else if (taskFile != null) {
                taskFile.cancel(true);
            }

            return false;
        }

        // called back from our web page or file read
        @Override
        public void callbackFxn(String event, Object... args) {
            Log.d(TAG, event);

            Object data = null;

            // if we get null data, we still send it on to make sure all callback get some notificaiton
            if (args.length > 0) {
                data = args[0];
            }

            // Memory is filled before listeners run, so they see the value already cached.
            if (type == REQUEST_TYPE_FROM_NET) {
                Log.d(TAG, "READ IN: " + data);

                // a web read will change to net to memory ASAP to signify the change
                type = REQUEST_TYPE_NET_TO_MEMORY;
                cache.addObjectToMemory(url, data);

                // everybody who is listening now gets the value
                doCallback(data);

                // The type changes before the save. When DiskFileSave calls back into this request
                // on completion, neither branch matches, so that callback does nothing.
                type = REQUEST_TYPE_NET_TO_DISK;
                cache.addObjectToDisk(url, data, this);
            } else if (type == REQUEST_TYPE_FROM_DISK) {
                // disk is now moving to memory, signifying task completion
                type = REQUEST_TYPE_DISK_TO_MEMORY;
                cache.addObjectToMemory(url, data);

                // everybody who is listening now gets the value
                doCallback(data);
            }
        }

    }

    //
    // a memory data item
    //

    protected class MemoryItem {

        protected int timestampSeconds = -1;
        protected String url = null;
        protected Object payload = null;
        protected int sizeInBytes = 0;

        public MemoryItem(String url, Object data) {
            timestampSeconds = Code.getTimeStampSeconds();
            this.url = url;
            this.payload = data;
        }

        public int size() {
            return sizeInBytes;
        }

        public Object get() {
            return payload;
        }

        public String url() {
            return url;
        }
    }

}
