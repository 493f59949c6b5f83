/*
 * Holds thirteen public, mutable float settings with preset values; nothing here reads or checks
 * them.
 */
package app.wallpaper4;

public class SceneConfig {

    /**
     * Shared instance whose fields can be changed, so any change is seen by every user of DEFAULT.
     */
    public static final SceneConfig DEFAULT = new SceneConfig();

    public float offsetX   = 1000f;
    public float offsetY   = -15f;
    public float offsetZ   = 1000f;
    public float rangeX    = 2000f;
    public float rangeY    = 600f;
    public float rangeZ    = 1600f;
    public float minDepth  = -150f;
    public float maxDepth  = 75f;
    public float baseYaw   = 0f;
    public float minPitch  = -500f;
    public float spread    = 100f;
    public float baseRoll  = 0f;
    public float maxAngle  = 90f;
}
