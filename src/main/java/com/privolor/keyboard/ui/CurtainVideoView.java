/*
 * Plays a video on a SurfaceView beneath a full-size image, the curtain, and swaps the curtain in
 * and out around playback. playWithCompletion shows the initial image and hands a runnable to
 * ViewAnimations.animate; when that runs, it waits 280 ms, installs a SurfaceHolder callback and
 * makes the surface visible. surfaceCreated then builds a MediaPlayer and prepares it
 * asynchronously. Once prepared, playback starts and the handler polls the position until the
 * curtain can be hidden. Completion of a non-looping video shows the final image and runs the
 * completion action, errors restore the initial image, and a destroyed surface releases the
 * player.
 */
package com.privolor.keyboard.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.grafik.RevealCallback;
import com.privolor.keyboard.anim.ViewAnimations;
import com.privolor.keyboard.util.Logger;

import java.io.IOException;

public class CurtainVideoView extends RelativeLayout {

    private int initialImageRes;

    private MediaPlayer mediaPlayer;
    private Uri videoUri;
    private SurfaceHolder.Callback surfaceCallback;
    private SurfaceView surfaceView;
    private ImageView imageView;
    /**
     * Run after a non-looping video finishes; null when play() was used.
     */
    private Runnable completionAction;
    /**
     * Zero selects looping playback with no final image; any other value is shown when the video
     * ends.
     */
    private int finalImageRes;
    private Handler handler;

    public CurtainVideoView(Context context) {
        super(context);
        initViews();
    }

    public CurtainVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CurtainVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public boolean isCurtainHidden() {
        return imageView == null || imageView.getVisibility() != VISIBLE;
    }

    private void initViews() {

        surfaceView = new SurfaceView(getContext());
        surfaceView.setVisibility(GONE);
        // The surface is added first and the image second, so the image draws on top and acts as
        // the curtain.
        addView(surfaceView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageView = new ImageView(getContext());
        imageView.setVisibility(GONE);
        addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Polls the player until playback has advanced, then hides the curtain image
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only one sent, first from onPrepared 50 ms after start and then
                // from here; polling ends without hiding the curtain if the player is gone or not
                // playing, or the curtain is already hidden.
                if(msg.what == 1){
                    if(mediaPlayer != null && mediaPlayer.isPlaying() && imageView.getVisibility() == VISIBLE){
                        // Checks repeat every 10 ms until the position passes 80 ms, so the
                        // curtain stays up until the first frames have actually played.
                        if(mediaPlayer.getCurrentPosition() > 80){
                            onPlaybackStarted();
                        }else{
                            handler.sendEmptyMessageDelayed(1, 10);
                        }
                    }
                }
            }
        };
    }

    public void play(Uri videoUri, final int initialImageRes, final int finalImageRes){
        playWithCompletion(videoUri, initialImageRes, finalImageRes, null);
    }

    public void playWithCompletion(Uri videoUri, final int initialImageRes, final int finalImageRes, final Runnable onComplete) {

        completionAction = onComplete;
        this.initialImageRes = initialImageRes;
        this.finalImageRes = finalImageRes;

        imageView.setImageResource(initialImageRes);
        imageView.setVisibility(VISIBLE);

        // Detaching the previous callback stops an earlier play request from building a second
        // player when the surface is created again.
        if(surfaceCallback != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }

        this.videoUri = videoUri;

        ViewAnimations.animate(imageView, new Runnable() {
            @Override
            public void run() {

                // Uses the view's attached handler rather than the handler field; the surface is
                // set up 280 ms after the curtain animation calls back.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        surfaceCallback = new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                                // A player from an earlier surface is stopped and released first,
                                // so mediaPlayer holds at most one player.
                                if(mediaPlayer != null){
                                    releasePlayer();
                                }

                                mediaPlayer = new MediaPlayer();

                                // A final image of 0 makes the video loop, so onPlaybackCompleted
                                // is never reached.
                                mediaPlayer.setLooping(finalImageRes == 0);

                                mediaPlayer.setDisplay(surfaceHolder);

                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                        Log.e("CurtainVideoView", "onError " + mediaPlayer + " i " + i + " i1 " + i1);
                                        onPlaybackError();
                                        return false;
                                    }
                                });

                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        Log.d("CurtainVideoView", "onPrepared " + mp);
                                        mp.start();

                                        handler.sendEmptyMessageDelayed(1, 50);
                                    }
                                });

                                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                    @Override
                                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                                        Log.d("CurtainVideoView", "onInfo " + mediaPlayer + " i  i1 " + i1);
                                        return false;
                                    }
                                });

                                // On a bad data source the curtain is restored and prepareAsync is
                                // skipped; the unprepared player stays in mediaPlayer until
                                // releasePlayer runs on surface destruction or the next
                                // surfaceCreated.
                                try {
                                    mediaPlayer.setDataSource(getContext(), CurtainVideoView.this.videoUri);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    onPlaybackError();
                                    return;
                                }

                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        // Only non-looping playback ends on the final image
                                        if (finalImageRes != 0) {
                                            onPlaybackCompleted();
                                        }
                                    }
                                });
                                mediaPlayer.prepareAsync();
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                                // Hiding the SurfaceView, as onPlaybackError and reveal do,
                                // destroys the surface and so releases the player here.
                                releasePlayer();
                            }
                        };

                        Runnable surfaceShow = new Runnable() {
                            @Override
                            public void run() {
                                // The callback is added before the view turns VISIBLE, so
                                // surfaceCreated is delivered for the surface created by that
                                // change.
                                surfaceView.getHolder().addCallback(surfaceCallback);
                                surfaceView.setVisibility(VISIBLE);
                            }
                        };

                        // A surface still showing from an earlier play is hidden, destroying it
                        // and its player, and shown again after the animation, which yields a
                        // fresh surfaceCreated.
                        if(surfaceView.getVisibility() == VISIBLE) {
                            surfaceView.setVisibility(GONE);
                            ViewAnimations.animate(surfaceView, surfaceShow);
                        }else{
                            surfaceShow.run();
                        }

                    }
                }, 280);
            }
        });
    }

    /**
     * stop and release are guarded separately so release still runs when stop throws; nulling the
     * field makes later calls and the position poll skip it.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.log(e);
            }
            mediaPlayer = null;
        }
    }

    private void onPlaybackCompleted() {
        imageView.setImageResource(finalImageRes);
        imageView.setVisibility(VISIBLE);
        if (completionAction != null) {
            completionAction.run();
        }
    }

    private void onPlaybackStarted() {
        Log.d("CurtainVideoView", "onPlaybackStarted " );
        imageView.setVisibility(GONE);
    }

    private void onPlaybackError() {
        Log.e("CurtainVideoView", "onError ");
        // Puts the initial image back over the view so the failed surface is not left showing.
        surfaceView.setVisibility(GONE);
        imageView.setImageResource(initialImageRes);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Brings the curtain back over the video, then 280 ms after the animation calls back hides the
     * surface, which releases the player, before notifying the optional callback.
     */
    public void reveal(final RevealCallback callback) {
        imageView.setVisibility(VISIBLE);
        ViewAnimations.animate(imageView, new Runnable() {
            @Override
            public void run() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setVisibility(GONE);
                        if (callback != null)
                            callback.onRevealed();
                    }
                }, 280);
            }
        });
    }
}
