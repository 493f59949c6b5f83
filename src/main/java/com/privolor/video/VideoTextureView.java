/*
 * Setters only store a source address, a completion listener and a looping flag. When the texture
 * becomes available, a MediaPlayer is created from those fields, bound to a Surface wrapping the
 * texture, prepared on the calling thread and started. Destroying the texture releases that
 * Surface, and detaching from the window stops and releases the player. Changes made through the
 * setters after playback starts reach only a player created later. Buffering and error callbacks
 * only log.
 */
package com.privolor.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video onto a TextureView surface using a MediaPlayer.
 */
public class VideoTextureView extends TextureView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {
    private Uri videoUri;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Created in onSurfaceTextureAvailable, and set to null after release on detach or after an
     * IOException during setup.
     */
    private MediaPlayer player;
    private boolean looping = false;
    /**
     * Wraps the current SurfaceTexture and is released and cleared when that texture is destroyed.
     */
    private Surface videoSurface;

    //region Constructor
    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers this view so the texture callbacks below drive when the player is created and
        // torn down.
        setSurfaceTextureListener(this);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //endregion

    /**
     * The address, listener and looping flag are read when the texture becomes available.
     */
    public void setVideoURI(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field means a later detach skips the release.
            player = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("VideoTextureView", "onSurfaceTextureSizeChanged ");
        Surface video = new Surface(surface);
        videoSurface = video;

        try {

            // A new player is built each time a texture becomes available.
            player = new MediaPlayer();

            player.setOnCompletionListener(completionListener);
            player.setOnBufferingUpdateListener(this);
            player.setOnErrorListener(this);
            player.setLooping(looping);
            player.setDataSource(getContext(), videoUri);

            player.setSurface(video);
            // prepare blocks until the source is ready, so start can follow at once.
            player.prepare();
            player.start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // reset returns the player to its idle state but keeps the object, unlike the
            // IOException path, which releases it and clears the field.
            player.reset();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("VideoTextureView", "onSurfaceTextureSizeChanged ");

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d("VideoTextureView", "onSurfaceTextureDestroyed ");
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        surface.release();
        // Returning true signals that nothing renders into this texture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100 and is only logged.
        Log.d("VideoTextureView", "onBufferingUpdate percent " + percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("VideoTextureView", "Error " + what + " extra " + extra);
        // Returning false leaves the error unhandled, so MediaPlayer then calls the completion
        // listener.
        return false;
    }
}
