// Stand-in for the customised gdx-video Android player (com.badlogicgames.gdxvideo,
// com.badlogic.gdx.video.VideoPlayerAndroid; that build is not served by any registry). Plays a
// video file through Android's MediaPlayer into a SurfaceTexture bound to an external OES texture
// and draws it over the screen, keeping the video's aspect ratio. Besides the gdx-video members it
// has the ones the customised copy added: doTranslate (pan across the home screens), restart,
// setFadeEnabled (fade in from black) and setOnErrorListener.
package com.badlogic.gdx.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoPlayerAndroid implements VideoPlayer, SurfaceTexture.OnFrameAvailableListener {
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    private static final float FADE_SECONDS = 0.5f;

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_texMatrix;\n"
            + "uniform vec2 u_scale;\n"
            + "uniform float u_shift;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  v_texCoord = (u_texMatrix * vec4(a_texCoord0, 0.0, 1.0)).xy;\n"
            + "  gl_Position = vec4(a_position.x * u_scale.x + u_shift, a_position.y * u_scale.y, 0.0, 1.0);\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_texture;\n"
            + "uniform float u_alpha;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(texture2D(u_texture, v_texCoord).rgb * u_alpha, 1.0);\n"
            + "}\n";

    private MediaPlayer player;
    private SurfaceTexture videoTexture;
    private Surface surface;
    private int textureId;
    private final float[] texMatrix = new float[16];
    private ShaderProgram shader;
    private Mesh mesh;

    private FileHandle file;
    private volatile boolean prepared;
    private boolean frameAvailable;
    private boolean looping;
    private float volume = 1f;
    private boolean fadeEnabled;
    private float alpha = 1f;
    private float xOffset = 0.5f;
    private int screenWidth;
    private int screenHeight;

    private VideoSizeListener sizeListener;
    private CompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public VideoPlayerAndroid() {
    }

    /** Call on the GL thread (the texture the frames go to is made here). */
    @Override
    public boolean play(final FileHandle file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException("Could not find file: " + file.path());
        }
        this.file = file;
        releasePlayer();
        alpha = fadeEnabled ? 0f : 1f;
        if (videoTexture == null) {
            textureId = Gdx.gl.glGenTexture();
            Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
            Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
            Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
            Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
            Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
            videoTexture = new SurfaceTexture(textureId);
            videoTexture.setOnFrameAvailableListener(this);
            surface = new Surface(videoTexture);
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (sizeListener != null) {
                sizeListener.onVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            }
            mp.start();
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletionListener(this.file);
            }
        });
        if (errorListener != null) {
            player.setOnErrorListener(errorListener);
        }
        player.setLooping(looping);
        player.setVolume(volume, volume);
        try {
            player.setDataSource(file.file().getAbsolutePath());
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException e) {
            Gdx.app.log("VideoPlayerAndroid", "Cannot play " + file.path() + ": " + e);
            return false;
        }
        return true;
    }

    @Override
    public boolean render() {
        if (!prepared) {
            return false;
        }
        synchronized (this) {
            if (frameAvailable) {
                videoTexture.updateTexImage();
                videoTexture.getTransformMatrix(texMatrix);
                frameAvailable = false;
            }
        }
        if (shader == null) {
            shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mesh = new Mesh(true, 4, 0,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
            mesh.setVertices(new float[]{
                    -1f, -1f, 0f, 0f,
                    1f, -1f, 1f, 0f,
                    -1f, 1f, 0f, 1f,
                    1f, 1f, 1f, 1f});
        }
        if (fadeEnabled && alpha < 1f) {
            alpha = Math.min(1f, alpha + Gdx.graphics.getDeltaTime() / FADE_SECONDS);
        }
        // The picture covers the screen; the side that sticks out is panned by doTranslate.
        float scaleX = 1f;
        float scaleY = 1f;
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0 && screenWidth > 0 && screenHeight > 0) {
            float videoAspect = videoWidth / (float) videoHeight;
            float screenAspect = screenWidth / (float) screenHeight;
            if (videoAspect > screenAspect) {
                scaleX = videoAspect / screenAspect;
            } else {
                scaleY = screenAspect / videoAspect;
            }
        }
        float shift = (scaleX - 1f) * (1f - 2f * xOffset);

        shader.bind();
        shader.setUniformMatrix4fv("u_texMatrix", texMatrix, 0, 16);
        shader.setUniformf("u_scale", scaleX, scaleY);
        shader.setUniformf("u_shift", shift);
        shader.setUniformf("u_alpha", alpha);
        shader.setUniformi("u_texture", 0);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
        return true;
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }

    /**
     * Pans the picture with the home screen: xOffset is the launcher's offset fraction (0 = first
     * screen, 1 = last); the pixel offset is not needed for that.
     */
    public void doTranslate(float xOffset, float pixelOffset) {
        this.xOffset = xOffset;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    @Override
    public boolean isBuffered() {
        return prepared;
    }

    @Override
    public void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void stop() {
        if (player != null && prepared) {
            player.stop();
        }
        prepared = false;
    }

    @Override
    public void restart() {
        if (player != null && prepared) {
            player.seekTo(0);
            player.start();
        }
    }

    @Override
    public void setOnVideoSizeListener(VideoSizeListener listener) {
        this.sizeListener = listener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public int getVideoWidth() {
        return player != null && prepared ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null && prepared ? player.getVideoHeight() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void dispose() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture = null;
            Gdx.gl.glDeleteTexture(textureId);
        }
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
        if (mesh != null) {
            mesh.dispose();
            mesh = null;
        }
    }
}
