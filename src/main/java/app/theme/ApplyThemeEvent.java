package app.theme;

/**
 * Posted on the global bus to apply a downloaded theme or wallpaper package; autoApply asks for
 * it to be applied without a further choice by the user.
 */
public class ApplyThemeEvent {
    public final String packageName;
    public final boolean autoApply;

    private ApplyThemeEvent(Builder builder) {
        this.packageName = builder.packageName;
        this.autoApply = builder.autoApply;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;
        private boolean autoApply;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder autoApply(boolean autoApply) {
            this.autoApply = autoApply;
            return this;
        }

        public ApplyThemeEvent build() {
            return new ApplyThemeEvent(this);
        }
    }
}
