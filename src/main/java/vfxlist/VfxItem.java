package vfxlist;

import app.vfx.VfxEntry;

/**
 * One cell of the effect grids of the live wallpaper preview (WallpaperPreviewFragment builds
 * them, VfxElementAdapter shows them). enabled is true while the effect is locked (its lock icon shows).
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
