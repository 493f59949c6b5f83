/*
 * An immutable ad setting built through a builder. Only the name can be set, so label always stays
 * null, and DEFAULT has both fields null. The native loader sends the name as the "screen"
 * parameter of its analytics events.
 */
package ads.nativead;

public class AdConfig {

    public static final AdConfig DEFAULT = AdConfig.builder()
            .build();

    public final String name;
    public final String label;

    private AdConfig(Builder builder) {
        this.name = builder.name;
        this.label = builder.label;
    }

    public static Builder builder() {
        return new Builder();
    }

    public final static class Builder {
        private String name;
        private String label;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }

}
