package com.privolor.livewallpaper.libgdx;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.json.JSONObject;

/**
 * Base of the libGDX wallpaper listeners: assets are loaded from the wallpaper folder basePath.
 */
public class BaseAppListener implements ApplicationListener, AndroidWallpaperListener {
    protected final String basePath;
    protected final JSONObject data;
    protected final Context context;
    protected AssetManager assetManager;
    protected Viewport viewport;

    public BaseAppListener(String basePath, JSONObject data, Context context) {
        this.basePath = basePath;
        this.data = data;
        this.context = context;
    }

    @Override
    public void create() {
        // Asset names are relative to the wallpaper folder.
        assetManager = new AssetManager(fileName -> Gdx.files.absolute(basePath + "/" + fileName));
        viewport = new ScreenViewport();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    @Override
    public void render() {
    }

    /** Opens a frame of a subclass's own drawing: the viewport is applied to the screen. */
    protected void beginRender() {
        viewport.apply();
    }

    /** Closes a frame opened by beginRender(); the base has nothing left to draw there. */
    protected void endRender() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        if (assetManager != null) {
            assetManager.dispose();
        }
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void previewStateChange(boolean isPreview) {
    }

    @Override
    public void iconDropped(int x, int y) {
    }
}
