/*
 * Plays movie.mp4 from the base directory as the wallpaper through a libgdx Android video player.
 * The player is drawn over a black clear only after it has reported a video size. The constructor
 * reads an optional fade_enabled flag from the visual-effects JSON. create builds the player,
 * applies that flag and the screen size, registers the size and error listeners, resets the error
 * count and starts playback. After an error the same file is reloaded, and after the third error
 * it gives up. The first error and the final one are both reported to Crashlytics. Pause, resume,
 * resize and dispose go to both the base class and the player.
 */
package app.wallpaper4;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.video.VideoPlayerAndroid;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.livewallpaper.libgdx.BaseAppListener;

import java.io.FileNotFoundException;

import org.json.JSONObject;

public class VideoAppListener extends BaseAppListener {
    private VideoPlayerAndroid videoPlayer;
    private boolean sizeKnown = false;
    private boolean fadeEnabled = false;
    private int errorCount = 0;

    /**
     * Kept in a field so create registers one listener instance. It returns onVideoError's result
     * to MediaPlayer as the flag saying whether the error was handled.
     */
    private final MediaPlayer.OnErrorListener errorListener = (mediaPlayer, what, extra) -> onVideoError(mediaPlayer, what, extra);

    public VideoAppListener(String file, JSONObject visual_fx_settings, Context context) {
        super(file, visual_fx_settings, context);
        // A missing key leaves fadeEnabled false. A value that getBoolean cannot convert throws,
        // and the exception is only printed, so the flag also stays false.
        if (visual_fx_settings != null) {
            try {
                if (visual_fx_settings.has("fade_enabled")) {
                    this.fadeEnabled = visual_fx_settings.getBoolean("fade_enabled");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any reported size, zero included, lets render start drawing the player. The dimensions
     * themselves are not used.
     */
    private void onVideoSize(float width, float height) {
        this.sizeKnown = true;
    }

    // Retries playback after an error; gives up once more than two errors occurred.
    private boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        this.errorCount++;
        Log.d("VideoAppListener", "ERROR " + what + " | " + extra);
        if (this.errorCount == 1) {
            FirebaseCrashlytics.getInstance().log("VideoAppListener: Trying to recover from video error - what " + what + " extra " + extra);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Trying to recover from video error - what " + what + " extra " + extra + " path " + basePath));
        }
        // For example, errors one and two reach the reload below and return true. The third error
        // gets here and returns false, so MediaPlayer treats it as unhandled.
        if (this.errorCount > 2) {
            FirebaseCrashlytics.getInstance().log("VideoAppListener: videoErrorHandler - what " + what + " extra " + extra);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Fatal video error - what " + what + " extra " + extra + " path " + basePath));
            return false;
        }
        // Clearing sizeKnown stops render from drawing the player until the reloaded video reports
        // its size again.
        this.sizeKnown = false;
        loadVideo(basePath + "/movie.mp4");
        return true;
    }

    private void loadVideo(String file) {
        try {
            FileHandle fileHandle = Gdx.files.absolute(file);
            Gdx.app.log("VideoAppListener", "Loading file : " + fileHandle.file().getAbsolutePath());
            // If play throws FileNotFoundException it is only logged. sizeKnown then stays false,
            // and render draws just the black clear.
            this.videoPlayer.play(fileHandle);
        } catch (FileNotFoundException e) {
            Gdx.app.log("VideoAppListener", "Err: " + e);
        }
    }

    @Override
    public void create() {
        super.create();
        Log.d("VideoAppListener", "gdx  w " + Gdx.graphics.getWidth() + " h " + Gdx.graphics.getHeight());
        this.videoPlayer = new VideoPlayerAndroid();
        this.videoPlayer.setFadeEnabled(this.fadeEnabled);
        this.videoPlayer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.videoPlayer.setOnVideoSizeListener((width,height)->{onVideoSize(width,height);});
        this.videoPlayer.setOnErrorListener(errorListener);
        // Reset here so a new create starts with a full set of retries.
        this.errorCount = 0;
        loadVideo(this.basePath + "/movie.mp4");
    }

    @Override
    public void dispose() {
        VideoPlayerAndroid videoPlayerAndroid = this.videoPlayer;
        if (videoPlayerAndroid != null) {
            videoPlayerAndroid.dispose();
        }
        super.dispose();
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        Log.d("VideoAppListener", "offsetChange xOffset " + xOffset + " yOffset " + yOffset + " xPixelOffset " + xPixelOffset + " yPixelOffset " + yPixelOffset);
    }

    @Override
    public void pause() {
        super.pause();
        Log.d("VideoAppListener", "pause ");
        VideoPlayerAndroid videoPlayerAndroid = this.videoPlayer;
        if (videoPlayerAndroid != null) {
            videoPlayerAndroid.pause();
        }
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        super.previewStateChange(isPreview);
    }

    @Override
    public void render() {
        // The clear and the player draw are bracketed by the base class's beginRender and
        // endRender, and the base render runs after them.
        beginRender();
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (this.sizeKnown) {
            this.videoPlayer.render();
        }
        endRender();
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width,height);
        Log.d("VideoAppListener", "resize w = " + width + " h = " + height);
        // There is no null check here, unlike pause and resume, so this relies on create having
        // already built the player.
        this.videoPlayer.resize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
        Log.d("VideoAppListener", "resume ");
        VideoPlayerAndroid videoPlayerAndroid = this.videoPlayer;
        if (videoPlayerAndroid != null) {
            videoPlayerAndroid.resume();
        }
    }

}
