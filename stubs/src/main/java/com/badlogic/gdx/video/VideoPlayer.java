// Stand-in for the video player interface of the customised gdx-video build the project used
// (com.badlogicgames.gdxvideo, com.badlogic.gdx.video.VideoPlayer; that build is not served by any
// registry). Holds the members the wallpaper listeners call; VideoPlayerAndroid implements it.
package com.badlogic.gdx.video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import java.io.FileNotFoundException;

public interface VideoPlayer extends Disposable {

    interface VideoSizeListener {
        void onVideoSize(float width, float height);
    }

    interface CompletionListener {
        void onCompletionListener(FileHandle file);
    }

    /** Starts playing the file; throws when it does not exist. */
    boolean play(FileHandle file) throws FileNotFoundException;

    /** Draws the current frame; false while nothing can be drawn yet. */
    boolean render();

    boolean isBuffered();

    void resize(int width, int height);

    void pause();

    void resume();

    void stop();

    /** Plays the loaded file again from its start. */
    void restart();

    void setOnVideoSizeListener(VideoSizeListener listener);

    void setOnCompletionListener(CompletionListener listener);

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void setVolume(float volume);

    float getVolume();

    void setLooping(boolean looping);

    boolean isLooping();
}
