package events;

/**
 * Posted on the global bus when a theme or wallpaper package is found installed
 * (VideoCarouselFragment download button).
 */
public class PackageEvent {
    public final String packageName;
    public final boolean installed;

    private PackageEvent(Builder builder) {
        this.packageName = builder.packageName;
        this.installed = builder.installed;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;
        private boolean installed;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder installed(boolean installed) {
            this.installed = installed;
            return this;
        }

        public PackageEvent build() {
            return new PackageEvent(this);
        }
    }
}
