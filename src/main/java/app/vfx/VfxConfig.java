/*
 * Stores the names of the chosen background and touch presets as vfx.json in a given directory
 * using Gson. When parsing yields null, load falls back to one shared default in which both names
 * are empty.
 */
package app.vfx;

import java.io.File;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

import app.wallpaper4.FileIo;

public class VfxConfig {
    private static final VfxConfig DEFAULT = new VfxConfig();

    public String backgroundName = "";
    public String touchName = "";

    public static VfxConfig load(String dir) {
        final String path = dir + File.separator + "vfx.json";

        final String json = FileIo.readText(path);
        final var cfg = new Gson().fromJson(json, VfxConfig.class);
        return cfg == null ? DEFAULT : cfg;
    }

    /**
     * Null and empty both mean no background is chosen, because the JSON may carry an explicit
     * null.
     */
    public boolean hasBackground() {
        return backgroundName != null && !backgroundName.isEmpty();
    }

    public boolean hasTouch() {
        return touchName != null && !touchName.isEmpty();
    }

    public void save(String dir) {
        final String path = dir + File.separator + "vfx.json";
        final var cfg = new Gson().toJson(this);
        FileIo.writeBytes(path, cfg.getBytes(StandardCharsets.UTF_8));
    }
}
