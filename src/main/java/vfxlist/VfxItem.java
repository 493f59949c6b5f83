package vfxlist;

import app.vfx.VfxEntry;

/**
 * One cell of the effect grids of the live wallpaper preview (WallpaperPreviewFragment builds
 * them, VfxElementAdapter shows them). enabled is false for a locked effect.
 */
public class VfxItem {
    public VfxEntry entry;
    public boolean selected;
    public boolean enabled;
    public String iconPath;
    public boolean none;
    public boolean iconHidden;
    public boolean hidden;
    public boolean progressVisible;
}
