package events;

/**
 * Posted on the global bus when the effects of a live wallpaper were applied or saved
 * (WallpaperPreviewFragment).
 */
public class WallpaperEvent {
    public final String packageName;

    private WallpaperEvent(Builder builder) {
        this.packageName = builder.packageName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;

        public Builder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public WallpaperEvent build() {
            return new WallpaperEvent(this);
        }
    }
}
