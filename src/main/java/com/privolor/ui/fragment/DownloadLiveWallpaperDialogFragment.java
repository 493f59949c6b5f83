/*
 * Shows a dialog with a looping video preview of the live wallpaper and a button that launches the
 * live wallpaper package, or opens its store page when the launch fails. The player view is sized
 * to the full screen width at a 680:496 ratio. The single ExoPlayer lives in mExoPlayer, where
 * null means released. It is created and released in onStart/onStop on API levels above 23 and in
 * onResume/onPause on 23 and below. If playback fails, the listener swaps the video for a static
 * image loaded with Picasso.
 */
package com.privolor.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.navigation.Navigator;
import app.util.VideoCacheFactories;

import config.ServerUrl;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.R;

public class DownloadLiveWallpaperDialogFragment extends DialogFragment {
    public static final String TAG = "DownloadLiveWallpaper";

    private static final String PACKAGE_LIVE_WALLPAPER = "com.privolor.livewallpaper";
    private static final float KEYBOARD_WIDTH = 680;
    private static final float KEYBOARD_HEIGHT = 496;

    /**
     * Float division gives about 1.371; for example, a 1080-pixel-wide screen yields a player
     * height of (int)(1080 / 1.371) = 787 pixels.
     */
    private static final float KEYBOARD_ASPECT_RATIO = KEYBOARD_WIDTH / KEYBOARD_HEIGHT;

    private PlayerView mExoPlayerView;
    private View mExoContentParent;
    private ImageView mExoPlayerImagePreview;
    private ExoPlayer mExoPlayer;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private void computeVideoPlayerSize() {
        // size the player view to the screen width at the keyboard aspect ratio
        Context context = getContext();
        // Reads the default display's metrics, so the width is the whole screen's pixel width, not
        // the dialog's.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The cast truncates the fractional height rather than rounding it.
        int height = (int) (width / KEYBOARD_ASPECT_RATIO);
        // The new LinearLayout params replace any size set in the layout XML, and requestLayout
        // makes the change take effect.
        mExoPlayerView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        mExoPlayerView.invalidate();
        mExoPlayerView.requestLayout();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_download_lw, null);

        mExoPlayerView = view.findViewById(R.id.dialog_download_lw_video_preview);
        // Sizes the player immediately after inflation, so the dialog's first layout pass already
        // uses the computed height.
        computeVideoPlayerSize();

        // The preview ImageView and the content frame are looked up inside the player view's own
        // hierarchy, not the dialog root.
        mExoPlayerImagePreview = mExoPlayerView.findViewById(R.id.exo_image_preview);

        mExoContentParent = mExoPlayerView.findViewById(R.id.exo_content_frame);

        //add views listeners
        view.findViewById(R.id.btnGetItNow).setOnClickListener(onGooglePlayClicked);

        builder.setView(view);
        Dialog dialog = builder.create();
        // A transparent window background lets only the inflated layout's own background show
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    private final View.OnClickListener onGooglePlayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openLiveWallpaperApp();
        }
    };

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        computeVideoPlayerSize();
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *     DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(
                getContext(), Util.getUserAgent(getContext(), "exoplayeragent"), useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // On API 23 and below, the player is released when the fragment pauses, which pairs with
        // the initialization in onResume.
        if (Util.SDK_INT <= 23) {
            releaseExoPlayer();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // On API 23 and below this always runs after onPause released the player. On newer levels
        // it only creates a player if onStart left mExoPlayer null.
        if (Util.SDK_INT <= 23 || mExoPlayer == null) {
            initializeExoPlayer();
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        // On API levels above 23, the player is created on start, so it stays alive while the
        // dialog is visible but paused.
        if (Util.SDK_INT > 23) {
            initializeExoPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        if (Util.SDK_INT > 23) {
            releaseExoPlayer();
        }
    }

    private void initializeExoPlayer(){
        Log.d(TAG, "initializeExoPlayer");

        Context context = getContext();

        // An existing player is reused and only prepared again; every listener and source setup
        // happens once per new player.
        boolean needNewPlayer = mExoPlayer == null;
        if (needNewPlayer) {
            final MediaSourceFactory videoDataSourceFactory = new DefaultMediaSourceFactory(
                    VideoCacheFactories.getDownloadFactory(context)
            );
            mExoPlayer = new SimpleExoPlayer.Builder(context)
                .setMediaSourceFactory(videoDataSourceFactory)
                .build();


            // The relative path is appended to the base URL with no separator added.
            String exoPlayerSrc = ServerUrl.getBaseUrl(context) + "videos/defaultlivewallpaper.mp4";
            MediaItem videoUri = MediaItem.fromUri(Uri.parse(exoPlayerSrc));

            // The media source comes from the same cache-backed factory given to the builder, so
            // both use the download cache factory.
            mExoPlayer.setMediaSource(videoDataSourceFactory.createMediaSource(videoUri));

            mExoPlayerView.setPlayer(mExoPlayer);
            mExoPlayerView.setUseController(false);
            // REPEAT_MODE_ALL restarts the single media item when it ends, producing an endless
            // loop.
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

            mExoPlayer.addListener(exoEventListener);
            // With playWhenReady set, playback begins as soon as prepare() has buffered enough
            // data.
            mExoPlayer.setPlayWhenReady(true);
        }

        mExoPlayer.prepare();
    }

    private final Player.Listener exoEventListener = new Player.Listener() {
        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(TAG, "onRepeatModeChanged " + repeatMode);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "onPlayerError ", error);

            // fall back to a static preview image when the video cannot be played
            mExoPlayerView.post(() -> loadPreviewImage());

        }
    };

    /**
     * Runs on the view's thread through post() from onPlayerError. Picasso loads the image into
     * the overlay ImageView with no callback.
     */
    private void loadPreviewImage() {
        Context context = getContext();

        String url = ServerUrl.getBaseUrl(context) + "images/defaultlivewallpaper.jpg";
        Picasso.get().load(url)
            .into(mExoPlayerImagePreview, null);

        // hide video view
        mExoContentParent.setVisibility(View.GONE);
    }

    private void releaseExoPlayer() {
        Log.d(TAG, "releaseExoPlayer");

        // The null check lets pause/stop paths and repeated calls run without a second release.
        if (mExoPlayer == null) {
            Log.d(TAG, "Player is null. Nothing to release.");
            return;
        }

        // The field is cleared only after release() returns. If release throws, the exception is
        // logged and mExoPlayer keeps the old instance.
        try {
            mExoPlayer.release();
            mExoPlayer = null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void openLiveWallpaperApp() {
        Context context = getContext();
        // The store URI is only built and opened when launchPackage reports that the package could
        // not be launched.
        boolean isOpened = Navigator.launchPackage(context, PACKAGE_LIVE_WALLPAPER);
        if (!isOpened) { // open in google play
            Navigator.openUri(context, Navigator.buildStoreUri(PACKAGE_LIVE_WALLPAPER, null), "Navigation");
        }
    }
}
