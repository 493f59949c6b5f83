/*
 * Builds a new OkHttpClient on each call; all of them share one disk cache, created lazily on
 * first use.
 */
package app.content;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP client: a small disk cache in the app's cache folder and fixed timeouts.
 */
public class HttpClientFactory {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE_BYTES = 10L * 1024 * 1024;
    private static final long TIMEOUT_SECONDS = 20;
    private static Cache sharedCache;

    /**
     * Synchronized so that two threads creating clients at once still make only one Cache. The
     * first caller's context decides the cache folder.
     */
    private static synchronized Cache getSharedCache(Context context) {
        if (sharedCache == null) {
            sharedCache = new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE_BYTES);
        }
        return sharedCache;
    }

    public static OkHttpClient createClient(Context context) {
        return new OkHttpClient.Builder()
                .cache(getSharedCache(context))
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }
}
