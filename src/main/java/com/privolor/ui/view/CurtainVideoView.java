/*
 * Plays a video behind a poster image: a video surface (a SurfaceView, or a TextureView when
 * useTextureView returns true) sits under an ImageView that shows a placeholder until playback
 * starts. setVideo shows the placeholder, waits for layout and 120 ms, then attaches a surface
 * callback. Each new surface gets a fresh MediaPlayer, configured by preparePlayer and prepared
 * asynchronously, and each destroyed surface releases it. A Handler hides the poster once playback
 * passes 80 ms and, while tracking is set, pauses or resumes by screen position and fires position
 * triggers. Player errors, completion with a finished image, and FragmentAttachEvents from another
 * fragment class swap the surface back to a poster image.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import viewutil.ViewUtils;

import events.FragmentAttachEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.logging.CrashLogger;

import app.events.OnEvent;

import app.util.GlobalEventBus;

import callback.ActionCallback;

public class CurtainVideoView extends RelativeLayout  {

    /**
     * Shown in the poster before playback and by showFallback; also used by showFinishedFrame when
     * finishedResId is 0.
     */
    private int placeholderResId;
    /**
     * Image shown when playback ends; 0 means none, and a nonzero value also turns looping off in
     * preparePlayer.
     */
    private int finishedResId;

    /**
     * Read only in preparePlayer, where it is ignored whenever finishedResId is nonzero.
     */
    private boolean looping = true;
    /**
     * Mirrors window attachment; message 2 reschedules itself only while this is true.
     */
    private boolean attached;
    /**
     * Only one of surfaceView and textureView is created in initViews; the other stays null, so
     * every use checks for null.
     */
    SurfaceView surfaceView;
    private TextureView textureView;
    private ImageView posterView;
    private MediaPlayer mediaPlayer;
    /**
     * Set in onPrepared; updatePlaybackVisibility resumes only a prepared player, since start
     * before preparation is invalid.
     */
    private boolean prepared;
    /**
     * Set only when an off-screen check paused the player, so the pause is not repeated on every
     * poll.
     */
    private boolean paused;
    private boolean fitWidth;
    /**
     * Checked on each message 2 poll; a trigger's action is cleared after it runs, so each fires
     * at most once.
     */
    List<Trigger> triggers = new ArrayList<>();
    /**
     * Set on completion and stops updatePlaybackVisibility from restarting a finished video.
     */
    private boolean completed;
    /**
     * Compared with the class of each attached fragment; any other class ends playback display
     * through onHostStop.
     */
    private Class fragmentClass;
    private boolean active = true;
    /**
     * Chooses the surface type in initViews; because the constructors call it, an override runs
     * before the subclass's own fields are initialised.
     */
    public boolean useTextureView() {
        return false;
    }

    /**
     * delayMs is a playback position in milliseconds; once the player's position reaches it,
     * action runs.
     */
    public static class Trigger {
        private long delayMs;
        private Runnable action;

    }


    public CurtainVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }


    public CurtainVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }



    /**
     * Gates the message 2 polling loop in the handler.
     */
    private boolean tracking;
    private Handler handler;

    /**
     * Error path: hides whichever surface exists and shows the placeholder; unlike
     * showFinishedFrame it does not run endCallback.
     */
    private void showFallback() {
        Log.e("CurtainVideoView", "onError ");
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
        if (textureView != null) {
            textureView.setVisibility(View.GONE);
        }

        posterView.setImageResource(placeholderResId);
        posterView.setVisibility(View.VISIBLE);
    }

    /**
     * Prefers finishedResId and falls back to the placeholder, hides the surface, then runs
     * endCallback; the player itself is not stopped or released here.
     */
    private void showFinishedFrame() {
        Log.d("CurtainVideoView", "onPlaybackFinished ");
        if (finishedResId != 0) {
            posterView.setImageResource(finishedResId);
        } else  {
            posterView.setImageResource(placeholderResId);
        }

        posterView.setVisibility(VISIBLE);
        if (textureView != null) {
            textureView.setVisibility(GONE);
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(GONE);
        }
        if (endCallback != null) {
            endCallback.run();
        }
    }

    /**
     * Called from message 1 once the player position passes 80 ms, so the poster covers the
     * surface until real frames are showing.
     */
    private void hidePoster() {
        Log.d("CurtainVideoView", "onPlaybackStarted ");
        posterView.setVisibility(View.GONE);
    }

    /**
     * stop() can throw in some player states; the exception is logged, release still runs and
     * the field is cleared.
     */
    private void releasePlayer() {
        if (mediaPlayer!= null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                CrashLogger.recordException(e);
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                CrashLogger.recordException(e);
            }

            // Clearing the field lets isPlaying, the handler and the next surfaceCreated treat the
            // view as having no player.
            mediaPlayer = null;
        }
    }

    /**
     * Requires a new MediaPlayer that already has its display or surface and a set videoUri.
     * Listeners are attached before setDataSource and prepareAsync so no prepared or error
     * callback is missed. Example: looping true with finishedResId nonzero sets looping false, so
     * completion fires and the finished image appears.
     */
    private void preparePlayer() {
        mediaPlayer.setLooping(looping && finishedResId == 0);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.e("CurtainVideoView", "onError " + mediaPlayer +" i " + i +" i1 "+ i1);
                showFallback();
                // Returning false lets MediaPlayer also call the OnCompletionListener, which then
                // marks the video completed.
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("CurtainVideoView", "onPrepared " + mp);
                // Playback starts as soon as preparation ends; message 1 after 50 ms begins
                // polling to hide the poster.
                mp.start();
                handler.sendEmptyMessageDelayed(1, 50);
                prepared = true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int i, int i1) {
                Log.d("CurtainVideoView", "onInfo " + mp + " i  i1 " + i1);
                return false;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), videoUri);
        } catch (IOException e) {
            e.printStackTrace();
            // On a bad data source prepareAsync is skipped; the unprepared player stays assigned
            // until the surface is destroyed.
            showFallback();
            return;
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("CurtainVideoView", "onCompletion ");

                // With finishedResId 0 the last frame stays visible and endCallback is not run on
                // completion.
                if (finishedResId != 0) {
                    showFinishedFrame();
                }
                completed = true;
            }
        });

        mediaPlayer.prepareAsync();
        prepared = false;

    }

    /**
     * Pauses a playing video whose top-left corner has left the screen, and restarts a prepared,
     * unfinished one when it returns; each restart re-sends message 1.
     */
    private void updatePlaybackVisibility() {
        if (mediaPlayer == null) {
            return;
        }
        boolean visible = isOnScreen();
        Log.d("CurtainVideoView","visible "+ visible+" paused "+paused+" ");

        if (!visible) {
            if (mediaPlayer.isPlaying() && !paused) {
                mediaPlayer.pause();
                paused = true;
            }
        } else if (prepared && !completed) {
            paused = false;
            try {
                mediaPlayer.start();
                // Re-arms the poster poll in case the poster is visible again, for example after
                // showFinishedFrame.
                handler.sendEmptyMessageDelayed(1, 50);
            } catch (Exception e) {

            }
        }
    }

    private boolean isAttachedFlag() {
        return attached;
    }

    /**
     * True only when the view's top-left corner lies strictly inside the display. Example: on a
     * 1080x1920 display a view at (0, 500) counts as off-screen because x must be greater than 0.
     */
    private boolean isOnScreen() {
        int[] location = new int[2];
        int screenWidth =   getContext().getResources().getDisplayMetrics().widthPixels;
        int screenheight =   getContext().getResources().getDisplayMetrics().heightPixels;
        getLocationOnScreen(location);

        return location[0] > 0 && location[0] < screenWidth
                && location[1] > 0 &&  location[1]< screenheight;
    }

    /**
     * The video view is added before the poster, so the poster is drawn over it; both start GONE
     * until setVideo shows them.
     */
    private void initViews() {
        if (!useTextureView()) {
            surfaceView = new SurfaceView(getContext());
            surfaceView.setVisibility(GONE);
            addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        } else {
            textureView = new TextureView(getContext());
            textureView.setVisibility(GONE);
            addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        posterView = new ImageView(getContext());
        posterView.setVisibility(GONE);
        addView(posterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        // 1: hide the poster once playback has advanced; 2: visibility polling and position triggers
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Message 1 repolls every 10 ms until the position passes 80 ms, and stops
                        // early if the player is gone, not playing, or the poster is already
                        // hidden.
                        if (mediaPlayer != null && mediaPlayer.isPlaying() && posterView.getVisibility() == View.VISIBLE) {
                            if (mediaPlayer.getCurrentPosition() > 80) {
                                hidePoster();
                            } else {
                                sendEmptyMessageDelayed(1, 10);
                            }
                        }
                        break;
                    case 2:
                        if (tracking) {
                            updatePlaybackVisibility();

                            if (isAttachedFlag()) {
                                // Polling repeats every 200 ms while attached;
                                // onDetachedFromWindow removes pending messages to end the loop.
                                sendEmptyMessageDelayed(2, 200);
                                try {
                                    if (!triggers.isEmpty() &&
                                            mediaPlayer != null &&
                                            mediaPlayer.isPlaying()) {

                                        for (Trigger trigger : triggers) {
                                            if (trigger.action != null) {
                                                // Example: with delayMs 3000, a poll at position
                                                // 3120 runs the action and clears it so later polls
                                                // or loops skip it.
                                                if (mediaPlayer.getCurrentPosition() >= trigger.delayMs) {
                                                    trigger.action.run();
                                                    trigger.action = null;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }

                        break;
                }
            }


        };

    }


    /**
     * Shows the end image and runs endCallback without releasing the player; release happens only
     * when the surface is destroyed.
     */
    public void onHostStop() {
        Log.d("CurtainVideoView", "onStop() ");
        showFinishedFrame();
    }

    /**
     * Only affects the SurfaceView; it does nothing when a TextureView is in use.
     */
    public void setSurfaceOnTop(boolean top) {
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(top);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Replaces the callback run when the current video finishes (or the host stops it).
     */
    public void setCallback(final ActionCallback callback) {
        // Wraps the ActionCallback in a Runnable; a null callback clears endCallback.
        endCallback = callback == null ? null : new Runnable() {
            @Override
            public void run() {
                callback.callback();
            }
        };
    }

    /**
     * Takes effect only the next time preparePlayer runs, that is on the next surface creation.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Height divided by width; 0 leaves measuring to RelativeLayout.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Exposes the poster view so callers can change its image or scaling.
     */
    public ImageView getImageView() {
        return posterView;
    }

    /**
     * Read by preparePlayer when a surface appears; setVideo assigns it before scheduling surface
     * creation.
     */
    private Uri videoUri;
    private Runnable endCallback;
    /**
     * Replaced on every setVideo run; surfaceCallback is kept so the next setVideo can remove the
     * previous one from the holder.
     */
    private TextureView.SurfaceTextureListener textureListener;
    private SurfaceHolder.Callback surfaceCallback;

    /**
     * Flow: store the images and callback, show the placeholder, detach the previous surface
     * callback so it cannot create a player, then wait for the poster's layout. If the view is not
     * attached by then, onEndCallback runs at once; otherwise new surface callbacks are built 120
     * ms later.
     */
    public void setVideo(Uri videoUri,
                         int placheholderResId,
                         int finishedResId,
                         Runnable onEndCallback) {
        this.endCallback = onEndCallback;
        this.placeholderResId = placheholderResId;
        this.finishedResId = finishedResId;

        posterView.setImageResource(placheholderResId);
        posterView.setVisibility(VISIBLE);

        if (surfaceView != null && surfaceCallback != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }

        if (textureView != null && textureListener != null) {
            textureView.setSurfaceTextureListener(textureListener);
        }

        this.videoUri = videoUri;
        ViewUtils.runAfterLayout(posterView, new Runnable() {
            @Override
            public void run() {

        // getHandler returns null when the view is not attached to a window, so nothing could be
        // posted.
        if (getHandler() == null) {
            if (onEndCallback != null) {
                onEndCallback.run();
            }
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                textureListener = new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                        Log.d("CurtainVideoView", "surfaceCreated ");
                        // Any earlier player is released first, so at most one MediaPlayer is
                        // held.
                        if (mediaPlayer != null) {
                            releasePlayer();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setSurface(new Surface(surfaceTexture));

                        preparePlayer();
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        Log.d("CurtainVideoView", "onSurfaceTextureDestroyed ");
                        releasePlayer();
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                };
                surfaceCallback = new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("CurtainVideoView", "surfaceCreated ");

                        if (mediaPlayer != null) {
                            releasePlayer();
                        }
                        mediaPlayer = new MediaPlayer();

                        // setDisplay ties the player to this holder; surfaceDestroyed releases it
                        // when the surface goes away.
                        mediaPlayer.setDisplay(holder);
                        preparePlayer();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        Log.d("CurtainVideoView", "surfaceChanged ");
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("CurtainVideoView", "surfaceDestroyed ");
                        releasePlayer();
                    }
                };

                // Registers the new callback and makes the view visible, which creates its surface
                // and so triggers surfaceCreated and a new player.
                Runnable surfaceAdded = new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView !=null) {
                            surfaceView.getHolder().addCallback(surfaceCallback);
                            surfaceView.setVisibility(VISIBLE);
                        }
                        if (textureView != null) {
                            textureView.setSurfaceTextureListener(textureListener);
                            textureView.setVisibility(VISIBLE);
                        }
                    }
                };




                if (surfaceView != null) {
                    // A visible surface is hidden first and shown again after layout, so the old
                    // surface is destroyed and recreated and the new callback sees a fresh
                    // surfaceCreated.
                    if (surfaceView.getVisibility() == VISIBLE) {
                        surfaceView.setVisibility(GONE);
                        ViewUtils.runAfterLayout(surfaceView, surfaceAdded);
                    } else {
                        surfaceAdded.run();
                    }
                }
                if (textureView != null) {
                    if (textureView.getVisibility() == VISIBLE) {
                        textureView.setVisibility(GONE);
                        ViewUtils.runAfterLayout(textureView, surfaceAdded);
                    } else {
                        surfaceAdded.run();
                    }
                }



            }
        }, 120);
    }});

    }


    /**
     * Event bus handler; registered only while attached to a window.
     */
    @OnEvent
    public void on(FragmentAttachEvent event) {
        Log.d("CurtainVideoView","on FragmentAttach ()" + event.getFragment().getClass().getSimpleName() + " fragmentClassForCallbacks "+fragmentClass);
        if (!event.getFragment().getClass().equals(fragmentClass)) {
            onHostStop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here pairs with the unregister in onDetachedFromWindow.
        super.onAttachedToWindow();
        Log.d("CurtainVideoView", "onAttachedToWindow ");
        attached = true;
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("CurtainVideoView", "onDetachedFromWindow ");
        attached = false;
        // Drops pending poster and polling messages so they do not run against a detached view.
        handler.removeCallbacksAndMessages(null);
        GlobalEventBus.unregister(this);
    }

    private float aspectRatio;

    /**
     * Without fitWidth, height becomes width times aspectRatio: 1080 x 0.5625 gives 607. With
     * fitWidth and a taller slot (w 1000, h 800, ratio 0.5), wantedH 500 gives a factor of 1.6 and
     * width 1600, so the height is filled and the width overflows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectRatio > 0) {
            if (fitWidth) {
                float asp = aspectRatio;
                float currentAsp = ((float) h) / ((float) w);
                if (currentAsp > asp) {
                    int wantedH = (int) (w * asp);
                    float reversedAsp = ((float) h) / wantedH;
                    int newW = (int) (w * reversedAsp);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(newW, MeasureSpec.EXACTLY), heightMeasureSpec);
                    Log.d("CurtainVideoView", "onMeasure movie wider " + getMeasuredWidth() + " " + getMeasuredHeight());
                } else {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (w * asp), MeasureSpec.EXACTLY));
                    Log.d("CurtainVideoView", "onMeasure parent wider " + getMeasuredWidth() + " " + getMeasuredHeight());
                }
            } else {
                int newH = (int) (w * aspectRatio);
                Log.d("CurtainVideoView", "onMeasure width "+w+" height "+newH);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newH, MeasureSpec.EXACTLY));
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        Log.d("CurtainVideoView", "onVisibilityChanged "+visibility);
    }


}
