/*
 * Builds an ExoPlayer that loops a bundled preview video onto a SurfaceView. Media is read through
 * a chain of lazily built, process-wide objects: an HTTP factory with 4-second timeouts, wrapped
 * by a default factory that also serves local and asset URIs, wrapped in turn by a read-only cache
 * over a SimpleCache in a "downloads" folder. These static pieces are created once under the class
 * lock and shared by every holder, while each holder owns its own player. Callers construct a
 * holder, call setVideoSurface to attach output and start playback, and call release when done.
 */
package app.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

public class VideoPlayerHolder {
    /**
     * Backs the cache index; built once by getDatabaseProvider, which only receives the
     * application context.
     */
    private static DatabaseProvider databaseProvider;
    /**
     * Fixed on first use: the external app files directory, or the internal files directory when
     * external storage is unavailable.
     */
    private static File downloadDirectory;
    /**
     * The single SimpleCache for the process; SimpleCache allows only one instance per directory,
     * so it is built once and shared.
     */
    private static Cache downloadCache;

    /**
     * Innermost HTTP layer; building it also installs the process-wide default cookie handler.
     */
    private static DataSource.Factory httpFactory;

    /**
     * Outermost cached factory handed to callers; built on the first call to getDataSourceFactory.
     */
    private static DataSource.Factory dataSourceFactory;

    public VideoPlayerHolder(Context context) {
        // The media source factory sends every MediaItem through the shared cached data source
        // chain instead of ExoPlayer's default sources.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(getDataSourceFactory(context));
        player = new SimpleExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .build();

        player.setMediaItem(MediaItem.fromUri(Uri.parse("file:///android_asset/neon_lines_prev_movie.mp4")));
        // Preparing starts loading now, but playWhenReady keeps its default of false until
        // setVideoSurface turns it on.
        player.prepare();
        // REPEAT_MODE_ONE restarts the single item when it ends, giving an endless loop.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // playerListener is set by a field initializer, which runs before the constructor body, so
        // it is already assigned here.
        player.addListener(playerListener);
    }

    /**
     * Reads are served from the cache when data is present and from upstreamFactory otherwise. The
     * null write sink factory means upstream data is never written to the cache.
     * FLAG_IGNORE_CACHE_ON_ERROR sends a read straight to upstream when the cache fails, rather
     * than failing playback.
     */
    private static CacheDataSource.Factory createCacheFactory(DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    /**
     * Builds the chain once, in this order: the HTTP factory, then DefaultDataSourceFactory over
     * it, then the cache wrapper. The class lock guards the null check, so concurrent first
     * callers share one instance. Later calls ignore their context and return the stored factory.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            // Using the application context keeps the static cache and database provider from
            // holding a shorter-lived Activity or Service context.
            context = context.getApplicationContext();
            DataSource.Factory upstreamFactory =
                    new DefaultDataSourceFactory(context, getHttpDataSourceFactory(context));
            dataSourceFactory = createCacheFactory(upstreamFactory, getDownloadCache(context));
        }
        return dataSourceFactory;
    }

    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }
    /**
     * Cache files live in a "downloads" subfolder of getDownloadDirectory. NoOpCacheEvictor never
     * removes entries, and nothing in this class writes any, because the write sink is null.
     */
    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadContentDirectory =
                    new File(getDownloadDirectory(context), "downloads");
            downloadCache =
                    new SimpleCache(
                            downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    /**
     * getExternalFilesDir(null) returns null when external storage is not available, hence the
     * fallback to internal storage.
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

    /**
     * The first call replaces the process-wide default CookieHandler, which affects every
     * HttpURLConnection in the process, not only this player.
     */
    public static synchronized DataSource.Factory getHttpDataSourceFactory(Context context) {
        if (httpFactory == null) {
            // Accept cookies only from the originating server
            CookieManager defaultCookieManager = new CookieManager();
            defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(defaultCookieManager);
            // Connect and read timeouts are 4000 ms each, so a stalled server fails a load after
            // about 4 seconds at either stage.
            httpFactory = new DefaultHttpDataSource.Factory().setConnectTimeoutMs(4000).setReadTimeoutMs(4000);
        }

        return httpFactory;
    }


    /**
     * One player per holder, created in the constructor; it cannot be used after release.
     */
    private SimpleExoPlayer player;

    /**
     * Every callback except onPlayerError is passed straight to the Player.Listener default.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
            Player.Listener.super.onAudioAttributesChanged(audioAttributes);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {
            Player.Listener.super.onAvailableCommandsChanged(availableCommands);
        }

        @Override
        public void onCues(List cues) {
            Player.Listener.super.onCues(cues);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            Player.Listener.super.onDeviceInfoChanged(deviceInfo);
        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {
            Player.Listener.super.onDeviceVolumeChanged(volume, muted);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.Listener.super.onEvents(player, events);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Player.Listener.super.onIsLoadingChanged(isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.Listener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Player.Listener.super.onLoadingChanged(isLoading);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            Player.Listener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
        }

        @Override
        public void onMetadata(Metadata metadata) {
            Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Player.Listener.super.onPlaybackStateChanged(playbackState);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        // This is the one callback with its own behaviour: the error is only logged under a fixed
        // tag, and nothing here prepares the player again, so playback stays stopped after a
        // failure.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e("UnityAndroidExoPlayer", "onPlayerError", error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Player.Listener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
        }

        @Override
        public void onRenderedFirstFrame() {
            Player.Listener.super.onRenderedFirstFrame();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.Listener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onSeekProcessed() {
            Player.Listener.super.onSeekProcessed();
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            Player.Listener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.Listener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            Player.Listener.super.onVideoSizeChanged(videoSize);
        }

        @Override
        public void onVolumeChanged(float volume) {
            Player.Listener.super.onVolumeChanged(volume);
        }
    };

    /**
     * Attaches the output view and starts the item the constructor already prepared; calling this
     * again moves output to the new view.
     */
    public void setVideoSurface(SurfaceView surface) {
        player.getVideoComponent().setVideoSurfaceView(surface);
        player.setPlayWhenReady(true);
    }

    /**
     * Frees the player, its playback thread and codecs; the holder is not used after this.
     */
    public void release() {
        // Only the per-holder player is released; the static cache, database provider and
        // factories stay alive for later holders.
        player.release();
    }
}
