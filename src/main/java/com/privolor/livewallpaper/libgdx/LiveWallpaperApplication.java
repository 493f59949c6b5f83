/*
 * Draws the image wallpaper and then particle effects over it in one batch. addProcessor,
 * removeProcessor and handleTouch only record changes under the object lock; render, which holds
 * the same lock, applies them on the next frame, so effects are loaded and disposed only inside
 * render and dispose. Touch effects follow the last touch, while overlays run from the top centre
 * and loop.
 */
package com.privolor.livewallpaper.libgdx;

import android.content.Context;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.vfx.VfxPreset;

/**
 * Preview renderer of app.wallpaper4.LibgdxPreviewFragment: the wallpaper of a folder with the
 * chosen overlay and touch particle effects (VfxPreset files, from the app assets or from
 * files/downloads) drawn over it.
 */
public class LiveWallpaperApplication extends StaticImageWallpaper {
    private final File downloadsDir;
    /**
     * Pending changes, drained and cleared by the next render.
     */
    private final List<VfxPreset> added = new ArrayList<>();
    private final List<VfxPreset> removed = new ArrayList<>();
    /**
     * Insertion order is the draw order, so a later effect is drawn over an earlier one.
     */
    private final Map<VfxPreset, ParticleEffect> effects = new LinkedHashMap<>();
    private SpriteBatch vfxBatch;
    /**
     * Stays at -1 until the first touch; touched marks a position that is fresh for one frame
     * only.
     */
    private float touchX = -1, touchY = -1;
    private boolean touched;

    public LiveWallpaperApplication(Context context, String path) {
        super(path, null, context);
        downloadsDir = new File(context.getFilesDir(), "downloads");
    }

    /**
     * One overlay and one touch effect run at a time: a new preset replaces the running one of
     * its kind.
     */
    public synchronized void addProcessor(VfxPreset preset) {
        if (preset == null || preset.isNone()) return;
        for (VfxPreset running : new ArrayList<>(effects.keySet())) {
            // Queue removal of the running effect of the same kind; re-adding the running preset
            // itself leaves it running.
            if (running != preset && isTouchEffect(running) == isTouchEffect(preset)) {
                removed.add(running);
            }
        }
        // Drop a pending preset of the same kind too, so adding overlay A and then overlay B
        // before a frame loads only B.
        added.removeIf(pending -> isTouchEffect(pending) == isTouchEffect(preset));
        // Cancels an earlier removal of this preset, so removing and re-adding it before a frame
        // keeps it.
        removed.remove(preset);
        added.add(preset);
    }

    public synchronized void removeProcessor(VfxPreset preset) {
        if (preset == null) return;
        added.remove(preset);
        // Removing a preset that is not running does nothing, because render skips a missing
        // effect.
        removed.add(preset);
    }

    public synchronized void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            touchY = event.getY();
            touched = true;
        }
    }

    private static boolean isTouchEffect(VfxPreset preset) {
        // A null folder counts as an overlay.
        return preset.folder != null && preset.folder.contains("touch");
    }

    /**
     * Tries the app assets first and otherwise looks under files/downloads with the same relative
     * path.
     */
    private FileHandle resolve(String path) {
        FileHandle internal = Gdx.files.internal(path);
        if (internal.exists()) return internal;
        return Gdx.files.absolute(new File(downloadsDir, path).getAbsolutePath());
    }

    @Override
    public void create() {
        super.create();
        vfxBatch = new SpriteBatch();
    }

    @Override
    public synchronized void render() {
        // The wallpaper is drawn first so the effects lie over it.
        super.render();
        // Removals run before additions, so a replaced effect is disposed in the same frame its
        // successor loads.
        for (VfxPreset preset : removed) {
            ParticleEffect effect = effects.remove(preset);
            if (effect != null) effect.dispose();
        }
        removed.clear();
        for (VfxPreset preset : added) {
            if (effects.containsKey(preset)) continue;
            try {
                ParticleEffect effect = new ParticleEffect();
                // The second argument is the directory the effect's images are read from.
                effect.load(resolve(preset.path), resolve(preset.folder));
                if (!isTouchEffect(preset)) {
                    // y equal to the height is the top edge in libGDX coordinates; touch effects
                    // wait for a touch.
                    effect.setPosition(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight());
                    effect.start();
                }
                effects.put(preset, effect);
            } catch (Exception e) {
                // A failed preset is logged and dropped, since added is cleared below; it is not
                // retried.
                Gdx.app.log("LiveWallpaperApp", "load " + preset.path + ": " + e);
            }
        }
        added.clear();

        float delta = Gdx.graphics.getDeltaTime();
        vfxBatch.begin();
        for (Map.Entry<VfxPreset, ParticleEffect> entry : effects.entrySet()) {
            ParticleEffect effect = entry.getValue();
            if (isTouchEffect(entry.getKey())) {
                if (touched) {
                    // libGDX y runs up from the bottom, touch y down from the top.
                    effect.setPosition(touchX, Gdx.graphics.getHeight() - touchY);
                    // Restarting only a finished effect lets a drag move a running effect without
                    // restarting it every frame.
                    if (effect.isComplete()) effect.start();
                }
            } else if (effect.isComplete()) {
                // Overlays loop by resetting when they finish.
                effect.reset();
            }
            effect.draw(vfxBatch, delta);
        }
        vfxBatch.end();
        // Cleared so each touch positions the effects for one frame only.
        touched = false;
    }

    @Override
    public synchronized void dispose() {
        for (ParticleEffect effect : effects.values()) effect.dispose();
        effects.clear();
        if (vfxBatch != null) vfxBatch.dispose();
        super.dispose();
    }
}
