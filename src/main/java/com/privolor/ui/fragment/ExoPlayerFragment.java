/*
 * Plays a video from a URL on a loop inside a fragment, and falls back to a preview image when
 * there is no URL, no network, or a playback error. newInstance packs the arguments and onCreate
 * reads them. onViewCreated binds the views and sizes the player once the frame has a width. The
 * player is created in onStart and released in onStop when Util.SDK_INT is above 23, and in
 * onResume and onPause otherwise. initializeExoPlayer builds the player over a cached data source
 * and prepares it only when the network is available. The shared listener toggles the loading view
 * and switches to the preview on errors.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.R;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

import com.google.android.exoplayer2.source.TrackGroupArray;

import app.util.AppUtils2;
import app.util.StringUtils;
import app.util.VideoCacheFactories;

import com.google.android.exoplayer2.metadata.Metadata;

public class ExoPlayerFragment extends Fragment {
    public static final String TAG = "ExoPlayerFragment";
    public static final String ARG_VIDEO_URL = "arg_video_url";
    public static final String ARG_PREVIEW_IMAGE_URL = "arg_preview_image_url";
    public static final String ARG_VIDEO_ASPECT_RATIO = "arg_video_aspect_ratio";
    /**
     * Default ratio is width over height, 680 / 496 ≈ 1.371.
     */
    private static final float DEFAULT_VIDEO_HEIGHT = 496f;
    private static final float DEFAULT_VIDEO_WIDTH = 680f;
    private static final float DEFAULT_VIDEO_ASPECT_RATIO = DEFAULT_VIDEO_WIDTH / DEFAULT_VIDEO_HEIGHT;
    /**
     * Shared by every instance; buildDataSourceFactory passes it only when asked to measure
     * bandwidth.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Stays at the default unless onCreate finds an ARG_VIDEO_ASPECT_RATIO argument.
     */
    private float videoAspectRatio = DEFAULT_VIDEO_ASPECT_RATIO;
    private String mVideoUrl;
    private String mPreviewImageUrl;
    private ImageView mExoPlayerImagePreview;
    private PlayerView mExoPlayerView;
    private com.google.android.exoplayer2.ExoPlayer mExoPlayer;
    private FrameLayout mExoPlayerFrame;
    private View mExoContentParent;
    private View mExoPlayerLoadingProgress;
    /**
     * Registered in initializeExoPlayer and removed in releaseExoPlayer. Most callbacks defer to
     * the interface defaults; onPlayerError and onPlayerStateChanged drive the UI.
     */
    private final Player.Listener exoEventListener = new Player.Listener() {
        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
            Player.Listener.super.onAudioAttributesChanged(audioAttributes);
        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {
            Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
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
            // XXX Not used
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
            Log.d(TAG, "onPlaybackParametersChanged ");
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Player.Listener.super.onPlaybackStateChanged(playbackState);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "onPlayerError ", error);
            // Posting queues the fallback on the view's UI thread after the callback returns; it
            // relies on mExoPlayerView still being set.
            mExoPlayerView.post(new Runnable() {
                @Override
                public void run() {
                    loadPreviewImage();
                }
            });
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "onPlayerStateChanged playWhenReady " + playWhenReady + " playbackState " + playbackState);
            // The spinner hides only when both conditions hold. For example, buffering with
            // playWhenReady true shows it, and a paused but ready player also shows it.
            boolean shouldShowProgress = true;
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // ready to play
                shouldShowProgress = false;
            }
            showLoadingProgress(shouldShowProgress);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // XXX Not used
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
            Log.d(TAG, "onRepeatModeChanged " + repeatMode);
        }

        @Override
        public void onSeekProcessed() {
            // XXX Not used
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // XXX Not used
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
            // XXX Not used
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
     * Wraps the activity context, a user agent built from "exoplayeragent", and either the shared
     * meter or null into a default data source factory.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(
                getActivity(),
                Util.getUserAgent(getActivity(), "exoplayeragent"),
                useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Height is width / videoAspectRatio, truncated to int. For example, a 1080 px frame at the
     * default ratio gives 1080 * 496 / 680 ≈ 787.76, so 787 px. The ratio must be positive for a
     * usable height. This needs the frame to be laid out, so it is only called from the global
     * layout listener.
     */
    private void computeVideoPlayerSize() {
        int width = mExoPlayerFrame.getWidth();
        int height = (int) (width / videoAspectRatio);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        mExoPlayerView.setLayoutParams(lp);
        // Both calls are needed so the new layout params take effect on the next layout pass.
        mExoPlayerView.invalidate();
        mExoPlayerView.requestLayout();
    }

    /**
     * Returns the raw field, which is null if onCreate found no arguments.
     */
    private String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * Runs from onStart or onResume, depending on the Util.SDK_INT branch.
     */
    private void initializeExoPlayer() {
        Log.d(TAG, "initializeExoPlayer");
        Context ctx = requireActivity();
        // A player is built only when none exists, so a repeated call reuses the player and reruns
        // just the URL and network checks below.
        boolean needNewPlayer = mExoPlayer == null;
        if (needNewPlayer) {
            DataSource.Factory factory = VideoCacheFactories.getDownloadFactory(ctx);
            // Create a default MediaSourceFactory.
            com.google.android.exoplayer2.source.MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(factory);
            mExoPlayer = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(ctx).
                    setMediaSourceFactory(mediaSourceFactory).
                    build();
            // A null URL is swapped for an empty string so Uri.parse gets a value; the empty check
            // below then shows the preview instead of preparing.
            mExoPlayer.setMediaSource(mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(getVideoUrl() == null ? "" : getVideoUrl()))));
            mExoPlayerView.setPlayer(mExoPlayer);
            // No controls are shown; REPEAT_MODE_ALL loops the clip, and playVideo(true) makes it
            // start as soon as preparation has buffered enough.
            mExoPlayerView.setUseController(false);
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            mExoPlayer.addListener(exoEventListener);
            playVideo(true);
        }
        boolean hasNoURL = StringUtils.isEmpty(getVideoUrl());
        if (hasNoURL) {
            loadPreviewImage();
        } else {
            // prepare is called only with network access; without it the player stays idle and the
            // preview image is shown instead.
            boolean hasInternet = AppUtils2.isNetworkAvailable(ctx);
            if (hasInternet) {
                // The content frame is made visible again because loadPreviewImage hides it when
                // an image is shown.
                mExoContentParent.setVisibility(View.VISIBLE);
                mExoPlayer.prepare();
                // Stays visible until onPlayerStateChanged reports a ready player that should
                // play.
                showLoadingProgress(true);
            } else {
                loadPreviewImage();
            }
        }
    }



    /**
     * Fills the preview ImageView from one of two sources: a valid URL loaded by Picasso, or
     * otherwise a drawable resource of the same name. Hiding the content frame lets the image
     * show. It can run from a posted runnable, so the fragment may already be detached.
     */
    private void loadPreviewImage() {
        if (StringUtils.isEmpty(mPreviewImageUrl)) {
            Log.d(TAG, "Preview image does not exist");
        } else {
            Context ctx = getActivity();
            // getActivity returns null once the fragment is detached, and a late posted fallback
            // can land then.
            if (ctx == null) {
                Log.d(TAG, "loadPreviewImage - null context. Skipping");
                return;
            }
            boolean isUrl = URLUtil.isValidUrl(mPreviewImageUrl);
            if (isUrl) {
                // On success both the spinner and the video frame are hidden; on error the spinner
                // stays, so the video area keeps showing progress.
                Picasso.get().load(mPreviewImageUrl).into(mExoPlayerImagePreview, new Callback() {
                    @Override
                    public void onSuccess() {
                        // image loaded - Hide spinner
                        showLoadingProgress(false);
                        mExoContentParent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        showLoadingProgress(true);
                    }
                });
            } else {
                // Not a URL: treat the value as a drawable resource name
                int resId = ctx.getResources().getIdentifier(mPreviewImageUrl, "drawable", ctx.getPackageName());
                if (resId > 0) {
                    Drawable res = ContextCompat.getDrawable(ctx, resId);
                    mExoPlayerImagePreview.setImageDrawable(res);
                    mExoContentParent.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets no aspect ratio, so onCreate keeps the default 680:496.
     */
    public static ExoPlayerFragment newInstance(String videoUrl, String previewImageUrl) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putString(ARG_PREVIEW_IMAGE_URL, previewImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The ratio must be positive. For example, 16/9 ≈ 1.778 on a 1080 px wide frame gives 1080 /
     * 1.778 ≈ 607.5, truncated to 607 px.
     */
    public static ExoPlayerFragment newInstance(String videoUrl, String previewImageUrl, float aspectRatio) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putString(ARG_PREVIEW_IMAGE_URL, previewImageUrl);
        args.putFloat(ARG_VIDEO_ASPECT_RATIO, aspectRatio);
        fragment.setArguments(args);
        return fragment;
    }

    private void playVideo(boolean shouldPlay) {
        // The null guard lets this be called before initialization or after release without
        // effect.
        if(mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(shouldPlay);
        }
    }

    private void releaseExoPlayer() {
        Log.d(TAG, "releaseExoPlayer");
        com.google.android.exoplayer2.ExoPlayer player = mExoPlayer;
        if (player == null) {
            Log.d(TAG, "Player is null. Nothing to release.");
            return;
        }
        try {
            //make sure EventListener is removed to avoid memory leak
            player.removeListener(exoEventListener);
            player.release();
            // Clearing the field lets the next initializeExoPlayer build a fresh player.
            mExoPlayer = null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void showLoadingProgress(final boolean show) {
        Log.d(TAG, "showLoadingProgress - " + show);
        // Posting to the view queues the change on the UI thread, so player and Picasso callbacks
        // never touch the view directly. Queued calls apply in order, and the last one wins.
        mExoPlayerLoadingProgress.post(new Runnable() {
            @Override
            public void run() {
                mExoPlayerLoadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the URLs stay null and the default ratio is kept; initializeExoPlayer
        // and loadPreviewImage go through null-tolerant paths.
        if (args == null) {
            Log.w(TAG, "onCreate - No arguments for video player");
            return;
        }
        // Bundle.getString with a default returns "" both for a missing key and for a stored null.
        mVideoUrl = args.getString(ARG_VIDEO_URL, "");
        mPreviewImageUrl = args.getString(ARG_PREVIEW_IMAGE_URL, "");
        // The containsKey check keeps the default. Otherwise getFloat would return 0 and the
        // height computation would divide by zero.
        if(args.containsKey(ARG_VIDEO_ASPECT_RATIO)) {
            videoAspectRatio = args.getFloat(ARG_VIDEO_ASPECT_RATIO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exo_player, container, false);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // When Util.SDK_INT <= 23 the player lives from onResume to onPause; otherwise from onStart to
        // onStop. Each release must match the callback that created the player.
        if (Util.SDK_INT <= 23) {
            releaseExoPlayer();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // On older SDKs this always initializes. On newer ones it only steps in when onStart left
        // no player.
        if ((Util.SDK_INT <= 23 || mExoPlayer == null)) {
            initializeExoPlayer();
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        // Pairs with the release in onStop.
        if (Util.SDK_INT > 23) {
            initializeExoPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        // Pairs with the creation in onStart.
        if (Util.SDK_INT > 23) {
            releaseExoPlayer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mExoPlayerFrame = view.findViewById(R.id.fragment_exo_player_frame);
        mExoPlayerView = view.findViewById(R.id.fragment_exo_player_view);
        // The preview image, content frame and shutter are looked up inside the PlayerView's own
        // layout. The shutter serves as the loading indicator.
        mExoPlayerImagePreview = mExoPlayerView.findViewById(R.id.exo_image_preview);
        mExoContentParent = mExoPlayerView.findViewById(R.id.exo_content_frame);
        mExoPlayerLoadingProgress = mExoPlayerView.findViewById(R.id.exo_shutter);
        final View rootView = mExoPlayerFrame;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes with zero width leave the listener registered; the first pass with
                // a width removes it and sizes the player exactly once.
                boolean isLaidOut = mExoPlayerFrame.getWidth() > 0;
                if (isLaidOut) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    computeVideoPlayerSize();
                }
            }
        });
    }
}
