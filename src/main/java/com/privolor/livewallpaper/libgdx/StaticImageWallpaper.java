/*
 * Shows one still image as a libGDX live wallpaper, scaled to cover the whole screen. The
 * constructor picks which image file under basePath to use and reads config.json. create() queues
 * that file on the inherited asset manager, and render() polls it until it has loaded.
 * loadTexture() then crops the image to the configured rectangle, applies the file's EXIF
 * orientation and passes it to layoutSprite(). After that, every frame clears to black and draws
 * the sprite, and resize() recomputes its bounds, with textureLoading and imageReady carrying the
 * state between these calls.
 */
package com.privolor.livewallpaper.libgdx;

import android.content.Context;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.File;

import org.json.JSONObject;

import android.media.ExifInterface;
import wallpaper.ActivationSteps;
import app.wallpaper4.WallpaperConfigReader;

import com.privolor.livewallpaper.LiveWallpaperConfig;

public class StaticImageWallpaper extends BaseAppListener {

    private OrthographicCamera camera;
    private SpriteBatch batch;

    private float screenWidth;
    private float screenHeight;

    private SpriteInfo image = new SpriteInfo();
    private boolean imageReady;
    private final LiveWallpaperConfig config;

    /**
     * True from create() until loadTexture() runs; while it is set, render() only polls loading
     * and draws nothing of its own.
     */
    private boolean textureLoading;

    /**
     * The width and height are the layout size; they are swapped relative to the texture region
     * when the EXIF orientation includes a quarter turn.
     */
    private static class SpriteInfo {
        String path;
        int width;
        int height;

        Sprite sprite;

    }

    StaticImageWallpaper(String basePath, JSONObject data, Context context) {
        super(basePath, data, context);
        try {
            // Later checks override earlier ones, so the precedence is wallpaper.jpg, then
            // wallpaper_edited.png, then previewLW.jpg as the fallback; all three are names
            // relative to basePath.
            image.path = "previewLW.jpg";
            File editedImageFile = new File(basePath + "/wallpaper_edited.png");
            if (editedImageFile.exists()) {
                image.path = "wallpaper_edited.png";
            }
        } catch (Exception e) {
        }

        try {
            File bgWallpaperHidden = new File(basePath + "/wallpaper.jpg");
            if (bgWallpaperHidden.exists()) {
                image.path = "wallpaper.jpg";
            }
        } catch (Exception e) {
        }

        // Supplies the crop rectangle and the extra scale factor that loadTexture() and
        // layoutSprite() read.
        config = WallpaperConfigReader.readConfig(new File(basePath, "config.json"));
    }

    @Override
    public void create() {
        super.create();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        Log.d("StaticImage", "gdx  w " + screenWidth + " h " + screenHeight);

        batch = new SpriteBatch();

        // The viewport matches the screen's pixel size and the camera is centred on it, so world
        // units are pixels with (0,0) at the bottom-left corner, the frame that layoutSprite()
        // positions in.
        camera = new OrthographicCamera(screenWidth, screenHeight);
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        camera.update();

        viewport.setCamera(camera);

        assetManager.load(image.path, Texture.class);
        // loadTexture() clears it once the texture is there.
        textureLoading = true;
    }

    @Override
    public synchronized void render() {
        if (textureLoading) {
            ActivationSteps.update();
            // update() returns true only once everything queued has finished, so loadTexture()
            // runs once. Because it clears textureLoading, the block below already draws in that
            // same frame.
            if (assetManager.update()) {
                loadTexture();
            }
        }
        if (!textureLoading) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            viewport.apply();
            camera.update();
            batch.setProjectionMatrix(camera.combined);
            batch.begin();

            if (imageReady) {
                drawImage(image); // render the background image
            }
            batch.end();
        }
        super.render();
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixels, int yPixels) {
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        super.previewStateChange(isPreview);
    }

    @Override
    public void dispose() {
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        super.dispose();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        Log.d("StaticImage", "gdx  resize w " + width + " h " + height);
        screenWidth = width;
        screenHeight = height;

        viewport.update(width, height);
        // apply(true) recentres the camera on the resized viewport.
        viewport.apply(true);
        // Before the texture is ready there is no sprite to lay out; loadTexture() lays it out
        // itself using the sizes stored above.
        if (imageReady) {
            layoutSprite(image);
        }
    }

    private void loadTexture() {
        Log.d("StaticImage", "config.options.imgCenterX: " + config.options.imgCenterX);
        try {
            Texture t = assetManager.get(image.path, Texture.class);
            // The crop rectangle is in texture pixels, and the region's size becomes the base
            // layout size.
            TextureRegion texture = new TextureRegion(t, config.options.cropX, config.options.cropY, config.options.cropWidth, config.options.cropHeight);
            image.sprite = new Sprite(texture);
            image.width = texture.getRegionWidth();
            image.height = texture.getRegionHeight();

            // EXIF orientation of the image file
            int orientation = new ExifInterface(basePath + "/" + image.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // ORIENTATION_NORMAL or any unlisted value leaves the sprite unchanged. TRANSPOSE,
            // ROTATE_90, TRANSVERSE and ROTATE_270 include a quarter turn, so width and height are
            // swapped for layout.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    image.sprite.setFlip(true, false);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    image.sprite.rotate90(true);
                    image.sprite.rotate90(true);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    image.sprite.setFlip(false, true);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    image.sprite.rotate90(true);
                    image.sprite.setFlip(true, false);
                    image.width = texture.getRegionHeight();
                    image.height = texture.getRegionWidth();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    image.sprite.rotate90(true);
                    image.width = texture.getRegionHeight();
                    image.height = texture.getRegionWidth();
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    image.sprite.rotate90(false);
                    image.sprite.setFlip(true, false);
                    image.width = texture.getRegionHeight();
                    image.height = texture.getRegionWidth();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    image.sprite.rotate90(false);
                    image.width = texture.getRegionHeight();
                    image.height = texture.getRegionWidth();
                    break;
            }

            layoutSprite(image);

        } catch (Exception e) {
            Log.e("StaticImage", "doneLoading", e);
        }
        // Both flags change after the try block, so an exception while building the sprite still
        // ends the loading phase.
        textureLoading = false;
        imageReady = true;
    }

    /**
     * Scales the image to cover the screen while keeping its aspect ratio, then centres it so the
     * overflowing side runs off both edges. The larger of the two axis ratios is the one that
     * fills both axes. For example, a 1000x1000 image on a 1080x1920 screen gives scalex 1.08 and
     * scaley 1.92, so scale is 1.92 (times a config scale of 1.0). That yields a size of 1920x1920
     * at bottom-left (-420, 0), with sizes truncated to whole pixels.
     */
    private void layoutSprite(SpriteInfo imageSprite) {
        if (imageSprite == null || imageSprite.sprite == null) {
            return;
        }
        float imgWidth = imageSprite.width;
        float imgHeight = imageSprite.height;
        float scale = 1.0f;

        float scalex = screenWidth / imgWidth;
        float scaley = screenHeight / imgHeight;
        scale = Math.max(scalex, scaley);
        scale *= config.options.scale;

        int sizeX = (int) (imgWidth * scale);
        int sizeY = (int) (imgHeight * scale);

        float bottomLeftX = (screenWidth - sizeX) / 2f;
        float bottomLeftY = (screenHeight - sizeY) / 2f;
        imageSprite.sprite.setBounds(bottomLeftX, bottomLeftY, sizeX, sizeY);

    }

    private void drawImage(SpriteInfo image) {
        try {
            // Resets the tint to opaque white so the texture's own colours are drawn unchanged.
            image.sprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            image.sprite.draw(batch);
        } catch (Exception e) {
            Log.e("StaticImage", "renderImage", e);
        }
    }
}
