/*
 * Builds a two-state drawable from a normal and a pressed image. Each image is loaded through its
 * own inner DrawableThemeResource, either from a package's Resources or from files on disk. The
 * outer resource takes the normal name, so its resourceName and resourceId describe the normal
 * image. The combined StateListDrawable is stored in the inherited drawable field, where
 * drawable() returns it.
 */
package com.privolor.keyboard.data.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class DrawableSelectorThemeResource extends DrawableThemeResource {
    private static final String TAG = "DrawableThemeResource";
    private DrawableThemeResource drawableResourceNormal;
    private DrawableThemeResource drawableResourcePressed;

    public DrawableSelectorThemeResource(String normal, String pressed) {
        super(normal);
        drawableResourceNormal = new DrawableThemeResource(normal);
        drawableResourcePressed = new DrawableThemeResource(pressed);
    }

    @Override
    public String getResourceType() {
        return "drawable";
    }

    @Override
    public Drawable loadFrom(Resources resources, String keyboardPackage) {
        // If either image is missing, the alternate's drawable is returned instead; without an
        // alternate the result is whatever drawable() held before.
        try {
            Drawable normalDrawable = drawableResourceNormal.loadFrom(resources, keyboardPackage);
            Drawable pressedDrawable = drawableResourcePressed.loadFrom(resources, keyboardPackage);
            setDrawable(getSelectorDrawable(normalDrawable, pressedDrawable));
        } catch (Resources.NotFoundException e) {
            if (alternateResource != null)
                return alternateResource.loadFrom(resources, keyboardPackage);
        }
        return drawable();
    }

    @Override
    public void applyResourceId(HashMap<String, Integer> foundResourceIdMap) {
        super.applyResourceId(foundResourceIdMap);
        // The outer id and the inner normal id both come from the normal name, while the pressed
        // image's id is set from its own name.
        drawableResourcePressed.applyResourceId(foundResourceIdMap);
        drawableResourceNormal.applyResourceId(foundResourceIdMap);
    }

    private Drawable getSelectorDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed and checked states
        // must come before the empty state set, which matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    @Override
    public boolean copy(Resources resources, File keyboardPackageDirectory) {
        // The normal image is written with the outer id and name and the pressed image with its
        // own, and both copies are tried even if the first fails.
        boolean res = copy(resources, keyboardPackageDirectory, drawableResourceNormal.drawable(), resourceId, resourceName);
        boolean res2 = copy(resources, keyboardPackageDirectory, drawableResourcePressed.drawable(), drawableResourcePressed.resourceId, drawableResourcePressed.resourceName);
        return res && res2;
    }

    public boolean loadFrom(HashMap<String, File> resourceNameToFileMap, Context ctx, boolean ninePatch) {
        boolean loadNormal = drawableResourceNormal.loadFrom(resourceNameToFileMap, ctx, ninePatch);
        boolean loadPressed = drawableResourcePressed.loadFrom(resourceNameToFileMap, ctx, ninePatch);
        if (DEBUG)
            Log.d(TAG, "loadNormal " + loadNormal + " loadPressed " + loadPressed);
        boolean success = loadNormal && loadPressed;
        // Runs even when one image failed, in which case generateSelector leaves the current
        // drawable in place.
        generateSelector();
        return success;
    }

    public void generateSelector() {
        Log.d(TAG, "generateSelector normal " + drawableResourceNormal.drawable + " pressed " + drawableResourcePressed.drawable);
        // Replaces drawable only when both images are present; otherwise drawable() falls back to
        // the alternate's drawable if one is set.
        if (drawableResourceNormal.drawable != null && drawableResourcePressed.drawable != null) {
            drawable = getSelectorDrawable(drawableResourceNormal.drawable, drawableResourcePressed.drawable);
        }
    }

}
