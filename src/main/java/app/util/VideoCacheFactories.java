/*
 * Lazily builds and keeps process-wide ExoPlayer data source factories for two separate disk
 * caches, one in "downloads" and one in "kbcache". Each public factory reads through its cache
 * with an HTTP upstream, and both share one HTTP factory, one database provider and one base
 * directory. Every getter is synchronized on the class, so concurrent first calls create each
 * object once.
 */
package app.util;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class VideoCacheFactories {
    private static DataSource.Factory downloadFactory;
    private static DataSource.Factory kbFactory;
    private static File cacheDir;
    private static Cache downloadCache;
    private static Cache kbCache;
    private static DataSource.Factory httpFactory;

    /**
     * A null sink factory leaves the cache read-only: cached data is served when present, but
     * fetched data is not written back. After a cache error, reads bypass the cache instead of
     * failing.
     */
    private static CacheDataSource.Factory createCacheFactory(DataSource.Factory upstreamFactory, Cache cache){
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public static synchronized DataSource.Factory getDownloadFactory(Context context) {
        if (downloadFactory == null) {
            // The application context is used so the kept factories never hold on to an Activity.
            Context appContext = context.getApplicationContext();
            DataSource.Factory upstreamFactory =
                    new DefaultDataSourceFactory(appContext, getHttpFactory(appContext));

            downloadFactory = createCacheFactory(upstreamFactory, getDownloadCache(appContext));
        }
        return downloadFactory;
    }

    public static synchronized DataSource.Factory getKbFactory(Context context) {
        if (kbFactory == null) {
            Context appContext = context.getApplicationContext();
            DataSource.Factory upstreamFactory =
                    new DefaultDataSourceFactory(appContext, getHttpFactory(appContext));

            kbFactory = createCacheFactory(upstreamFactory, getKbCache(appContext));
        }
        return kbFactory;
    }


    private static DatabaseProvider databaseProvider;

    /**
     * One provider is shared by both caches for their index data.
     */
    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }


    /**
     * NoOpCacheEvictor never removes entries. Keeping one instance per directory matters because
     * SimpleCache locks its folder and a second instance on the same folder fails.
     */
    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadDirectory = new File(getCacheDir(context), "downloads");

            downloadCache =
                    new SimpleCache(downloadDirectory, new NoOpCacheEvictor(),
                            getDatabaseProvider(context));
        }
        return downloadCache;
    }

    private static synchronized Cache getKbCache(Context context) {
        if (kbCache == null) {
            File downloadDirectory = new File(getCacheDir(context), "kbcache");
            kbCache =
                    new SimpleCache(downloadDirectory, new NoOpCacheEvictor(),
                            getDatabaseProvider(context));
        }
        return kbCache;
    }

    /**
     * External app storage is preferred; it is null when unavailable, and the internal files
     * directory is used instead. The choice is made once and reused.
     */
    private static synchronized File getCacheDir(Context context) {
        if (cacheDir == null) {
            cacheDir = context.getExternalFilesDir(null);
            if (cacheDir == null) {
                cacheDir = context.getFilesDir();
            }
        }
        return cacheDir;
    }

    public static synchronized DataSource.Factory getHttpFactory(Context context) {
        if (httpFactory == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            // Installs the cookie manager as the JVM-wide default handler, accepting cookies only
            // from the server that sent them; connect and read timeouts are 4 seconds each.
            CookieHandler.setDefault(cookieManager);
            httpFactory = new DefaultHttpDataSource.Factory()
                    .setConnectTimeoutMs(4000)
                    .setReadTimeoutMs(4000);
        }
        return httpFactory;
    }
}
