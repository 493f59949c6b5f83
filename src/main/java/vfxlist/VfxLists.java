package vfxlist;

import java.util.List;

import app.vfx.VfxEntry;

/**
 * The overlay and touch effects offered by the live wallpaper preview.
 */
public class VfxLists {
    private final List<VfxEntry> overlays;
    private final List<VfxEntry> touches;

    public VfxLists(List<VfxEntry> overlays, List<VfxEntry> touches) {
        this.overlays = overlays;
        this.touches = touches;
    }

    public List<VfxEntry> getOverlays() {
        return overlays;
    }

    public List<VfxEntry> getTouches() {
        return touches;
    }
}
