package wallpaper;

/**
 * Counts the render frames a libGDX wallpaper spends waiting for its assets
 * (StaticImageWallpaper.render).
 */
public class ActivationSteps {
    private static volatile long frames;

    public static void update() {
        frames++;
    }

    public static long getFrames() {
        return frames;
    }
}
