package app.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import e7.a0_2;
import e7.v_2;

import g5.i0_2;

import i7.z_2;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import k6.y_2;

/**
 * Each instance owns one player. The cache, its database provider, the download directory and both
 * data source factories are process-wide statics. They are created lazily under the class lock and
 * shared by every instance.
 */
public class VideoPlayerHolder {
    private static j5.a_2 databaseProvider;
    private static File downloadDirectory;
    private static Cache downloadCache;

    private static DataSource.Factory httpFactory;

    private static DataSource.Factory dataSourceFactory;

    /**
     * All instances read through the same static data source factory, and so through the single
     * shared cache.
     */
    public VideoPlayerHolder(Context context) {
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(getDataSourceFactory(context));
        player = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .l();

        // The URI points into the APK's assets, not the network.
        player.K(MediaItem.fromUri(Uri.parse("file:///android_asset/neon_lines_prev_movie.mp4")));
        player.prepare();
        player.q(1);
        // The listener is added after prepare(), so it sees only callbacks raised from this point
        // on.
        player.X(playerListener);
    }

    /**
     * With FLAG_IGNORE_CACHE_ON_ERROR, a cache read failure makes the rest of that request bypass
     * the cache and read from upstream.
     */
    private static CacheDataSource.Factory createCacheFactory(DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .d(cache)
                .g(upstreamFactory)
                .e(null)
                .f(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    /**
     * Only the first call builds the factory, and the context passed to later calls is ignored.
     * Every cache and network read made through it goes through the cache.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            // The statics keep only the application context, so no Activity or Service is held
            // alive by them.
            context = context.getApplicationContext();
            DataSource.Factory upstreamFactory =
                    new DefaultDataSource.Factory(context, getHttpDataSourceFactory(context));
            CacheDataSource.Factory fac = createCacheFactory(upstreamFactory, getDownloadCache(context));
            dataSourceFactory = fac;
        }
        return dataSourceFactory;
    }

    /**
     * Created once and handed to the single SimpleCache; it must outlive that cache.
     */
    private static synchronized j5.a_2 getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new j5.c_2(context);
        }
        return databaseProvider;
    }
    /**
     * SimpleCache allows only one instance per directory in a process; creating a second one
     * throws. The lazy singleton here is what keeps that rule.
     */
    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadContentDirectory =
                    new File(getDownloadDirectory(context), "downloads");
            downloadCache =
                    new SimpleCache(
                            downloadContentDirectory, new g7.k_2(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    /**
     * External app storage is preferred. getExternalFilesDir returns null when that storage is
     * unavailable, and the internal files dir is used instead. The choice is cached, so a later
     * change in storage state is not picked up.
     */
    private static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    public static synchronized DataSource.Factory getHttpDataSourceFactory(Context context) {
        if (httpFactory == null) {
            // Accept cookies only from the originating server
            CookieManager defaultCookieManager = new CookieManager();
            defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            // This replaces the default cookie handler for the whole process, not just for this
            // player, and it happens once.
            CookieHandler.setDefault(defaultCookieManager);
            httpFactory = new DefaultHttpDataSource.Factory().c(4000).d(4000);
        }

        return httpFactory;
    }


    private ExoPlayer player;

    /**
     * Every callback except onPlayerError is passed straight to the matching i0_2 helper.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onAudioAttributesChanged(i5.e_2 audioAttributes) {
            i0_2.a(this, audioAttributes);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {
            i0_2.c(this, availableCommands);
        }

        @Override
        public void onCues(List cues) {
            i0_2.d(this, cues);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            i0_2.e(this, deviceInfo);
        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {
            i0_2.f(this, volume, muted);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            i0_2.g(this, player, events);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            i0_2.h(this, isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            i0_2.i(this, isPlaying);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            i0_2.j(this, isLoading);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            i0_2.l(this, mediaItem, reason);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            i0_2.m(this, mediaMetadata);
        }

        @Override
        public void onMetadata(z5.a_2 metadata) {
            i0_2.n(this, metadata);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            i0_2.o(this, playWhenReady, reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            i0_2.p(this, playbackParameters);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            i0_2.q(this, playbackState);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            i0_2.r(this, playbackSuppressionReason);
        }

        // Errors are only logged; nothing here stops, retries or re-prepares the player.
        @Override
        public void onPlayerError(PlaybackException error) {
            Log.e("UnityAndroidExoPlayer", "onPlayerError", error);
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {
            i0_2.t(this, error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            i0_2.u(this, playWhenReady, playbackState);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            i0_2.w(this, reason);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            i0_2.x(this, oldPosition, newPosition, reason);
        }

        @Override
        public void onRenderedFirstFrame() {
            i0_2.y(this);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            i0_2.z(this, repeatMode);
        }

        @Override
        public void onSeekProcessed() {
            i0_2.C(this);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            i0_2.D(this, shuffleModeEnabled);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            i0_2.E(this, skipSilenceEnabled);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            i0_2.F(this, width, height);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            i0_2.G(this, timeline, reason);
        }

        @Override
        public void onTrackSelectionParametersChanged(a0_2 parameters) {
            i0_2.H(this, parameters);
        }

        @Override
        public void onTracksChanged(y_2 trackGroups, v_2 trackSelections) {
            i0_2.I(this, trackGroups, trackSelections);
        }

        @Override
        public void onTracksInfoChanged(TracksInfo tracksInfo) {
            i0_2.J(this, tracksInfo);
        }

        @Override
        public void onVideoSizeChanged(z_2 videoSize) {
            i0_2.K(this, videoSize);
        }

        @Override
        public void onVolumeChanged(float volume) {
            i0_2.L(this, volume);
        }
    };

    /**
     * Relies on the constructor having assigned player; it is never null after construction.
     */
    public void setVideoSurface(SurfaceView surface) {
        player.u().a(surface);
        player.t(true);
    }
}
