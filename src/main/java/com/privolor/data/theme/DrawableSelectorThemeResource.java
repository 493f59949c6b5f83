/*
 * Drawable theme value built from two drawables, a normal and a pressed one, combined into a
 * StateListDrawable. Id assignment, file loading, raw copying, renaming and release are passed on
 * to both parts. This object's own name is also the normal part's name, so the two share an id. If
 * either part is missing, the alternate set on this object supplies the drawable instead.
 */
package com.privolor.data.theme;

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

    public DrawableSelectorThemeResource(String resourceName, String pressedResourceName) {
        super(resourceName);
        drawableResourceNormal = new DrawableThemeResource(resourceName);
        drawableResourcePressed = new DrawableThemeResource(pressedResourceName);
    }

    /**
     * StateListDrawable uses the first state set that matches, so pressed and checked must come
     * before the empty set, which matches every state and serves as the default.
     */
    private Drawable getSelectorDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        listDrawable.addState(new int[]{android.R.attr.state_checked}, pressed);
        listDrawable.addState(new int[]{}, normal);
        return listDrawable;
    }

    @Override
    public void applyResourceId(HashMap<String, Integer> resource2idDict) {
        // The parent call sets this object's id and its alternate chain's ids; each part then gets
        // its own id, which copy reads separately.
        super.applyResourceId(resource2idDict);
        drawableResourcePressed.applyResourceId(resource2idDict);
        drawableResourceNormal.applyResourceId(resource2idDict);
    }

    @Override
    public boolean copy(Resources resources, File dstDir) {
        // The normal file uses this object's id and name, and the pressed file uses the pressed
        // part's own. The pressed copy runs even when the first copy fails, and the result is true
        // only if both succeed.
        boolean ok = super.copy(resources, dstDir, drawableResourceNormal.drawable(), resourceId, resourceName);
        boolean okPressed =
            super.copy(resources, dstDir, drawableResourcePressed.drawable(), drawableResourcePressed.resourceId, drawableResourcePressed.resourceName);
        return ok && okPressed;
    }

    /**
     * The selector is built only when both parts hold drawables. Otherwise, if nothing is set yet,
     * the alternate's drawable is taken, and the alternate's own selector is built first when it
     * is a selector too.
     */
    public void generateSelector() {
        Log.d(TAG, "generateSelector normal " + drawableResourceNormal.drawable + " pressed " + drawableResourcePressed.drawable);
        if(drawableResourceNormal.drawable != null && drawableResourcePressed.drawable != null){
            drawable = getSelectorDrawable(drawableResourceNormal.drawable, drawableResourcePressed.drawable);
        }
        //check if alternate
        if(drawable==null && alternateResource != null){
            if(alternateResource instanceof DrawableSelectorThemeResource ){
                ((DrawableSelectorThemeResource) alternateResource).generateSelector();
                drawable = alternateResource.drawable;
            }else if(alternateResource.drawable !=null){
                drawable = alternateResource.drawable;
            }
        }
    }

    @Override
    public String getResourceType() {
        return "drawable";
    }

    /**
     * Unlike the file path, a resolvable alternate always wins here. The parts are read from
     * resources only when the alternate yields nothing, and if either part is missing, the
     * drawable already held, possibly null, is returned.
     */
    @Override
    public Drawable loadFrom(Resources resources, String packageName) {
        //first check if we have an alternate
        if(alternateResource != null){
            Drawable alternateDrawable = alternateResource.loadFrom(resources, packageName);
            if(alternateDrawable != null){
                setDrawable(alternateDrawable);
                Log.d(TAG, "loadFrom setting Alternate "+resourceName);
                return drawable();
            }
        }

        Drawable drawableStateNormal = drawableResourceNormal.loadFrom(resources, packageName);
        Drawable drawableStatePressed = drawableResourcePressed.loadFrom(resources, packageName);
        if (drawableStateNormal != null && drawableStatePressed != null) {
            Drawable drawable = getSelectorDrawable(drawableStateNormal, drawableStatePressed);
            setDrawable(drawable);
        }
        return drawable();
    }


    /**
     * True only when both parts loaded from the map, but generateSelector still runs, so the
     * drawable may still be filled from the alternate.
     */
    @Override
    public boolean loadFrom(HashMap<String, File> resourceName2file, Context context, boolean isNinePatch) {
        boolean normal = drawableResourceNormal.loadFrom(resourceName2file, context, isNinePatch);
        boolean pressed = drawableResourcePressed.loadFrom(resourceName2file, context, isNinePatch);
        Log.d(TAG, "loadNormal " + normal + " loadPressed " + pressed );
        boolean ok = normal && pressed;

        generateSelector();

        return ok;
    }

    @Override
    public void overrideResourceName(String... resourceNameAndResourceName2) {
        // Expects exactly two names: the normal one, which also renames this object, then the
        // pressed one. Each rename resets the cached id so it is looked up again.
        super.overrideResourceName(resourceNameAndResourceName2[0]);

        if(resourceNameAndResourceName2.length!=2){
            throw new RuntimeException("need 2 resources here ");
        }

        drawableResourceNormal.overrideResourceName(resourceNameAndResourceName2[0]);
        drawableResourcePressed.overrideResourceName(resourceNameAndResourceName2[1]);
    }

    @Override
    public void release() {
        // Clears this drawable and its alternate chain, then both parts.
        super.release();
        drawableResourceNormal.release();
        drawableResourcePressed.release();
    }

}
