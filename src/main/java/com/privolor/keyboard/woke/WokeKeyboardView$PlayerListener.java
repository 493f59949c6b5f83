/*
 * Gets playback events from each player that WokeKeyboardView builds. An error is logged and turns
 * video off on the owning view. State and video size changes are only logged.
 */
package com.privolor.keyboard.woke;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

class WokeKeyboardView$PlayerListener implements Player.Listener {

    final WokeKeyboardView view;

    WokeKeyboardView$PlayerListener(WokeKeyboardView view) {
        this.view = view;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(WokeKeyboardView.getLogTag(), "onPlayerError", error);
        // setVideoEnabled(false) both clears the renderer's video flag and posts stopPlaying, so
        // the failed player is released rather than kept.
        view.setVideoEnabled(false);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Log.d(WokeKeyboardView.getLogTag(), "onPlaybackStateChanged " + playbackState);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Log.v(WokeKeyboardView.getLogTag(), "onVideoSizeChanged [ width: " + videoSize.width + " height: " + videoSize.height + "]");
    }
}
