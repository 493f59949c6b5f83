package com.privolor.keyboard.config;

import com.privolor.feature.Config;

/**
 * Feature flags under their older name. A flag that also stands in {@link Config} follows it;
 * the others keep the value given here.
 */
public enum FeatureFlag {
    DETAIL_VIDEO_AUTOPLAY(true),
    ADS_FACEBOOK_LOCAL_BANNER(false),
    ADS_FACEBOOK_MEDIA_VIEW_TEST(false),
    ENABLE_GIPHY(true),
    ANALYTICS_ONESIGNAL(false),
    SDK_ONEAUDIENCE(false),
    SMART_LOCKER(true);

    private final boolean enabled;

    FeatureFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        try {
            return Config.valueOf(name()).isEnabled();
        } catch (IllegalArgumentException notInConfig) {
            return enabled;
        }
    }
}
