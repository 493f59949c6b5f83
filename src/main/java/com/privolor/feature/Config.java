/*
 * Lists feature switches, each with a default on/off flag and optionally parent switches and a
 * Condition. isEnabled() reports a switch as on only when its own flag, every non-null parent
 * (checked recursively) and its condition all agree. Every parent is a constant declared above the
 * one naming it, so the recursion ends at switches without parents. setEnabled changes only a
 * switch's own flag, and children pick up the change on their next isEnabled call.
 */
package com.privolor.feature;

import config.ConfigInitializer;

public enum Config {
    SHIFT_CYCLIC(true),
    VIDEO_SURFACE_TEXTURE(false),
    ACTIVATION_FLOW_REDESIGN(true),
    THEME_SELECTION_EVENTS(false),
    IMAGE_QUALITY_SPLIT_BY_DPI_AND_NETWORK(true),
    IMAGE_QUALITY_SMALL(false),
    THEME_SELECTION_ASYNC_MAX_PRIORITY(true),
    THEME_SELECTION_EXECUTOR_SERVICE(true),
    IMAGE_TASK_PICASSO(true),
    HTTP_USE_VOLLEY(true),

    ADS(true),
    SDK_FACEBOOK(true),
    ADS_FACEBOOK(false, ADS, SDK_FACEBOOK),
    ADS_FACEBOOK_INTERSTITIAL(false, ADS_FACEBOOK),
    /**
     * This Condition always returns false, so the switch declared here and the one below that
     * lists it as a parent are never enabled, whatever their flags.
     */
    ADS_FACEBOOK_MEDIA_VIEW_TEST(false, new Condition() {
        @Override
        public boolean isMet() {
            return false;
        }
    }, ADS_FACEBOOK),
    ADS_FACEBOOK_LOCAL_BANNER(false, ADS_FACEBOOK, ADS_FACEBOOK_MEDIA_VIEW_TEST),
    ADS_FACEBOOK_DISABLED_DURING_THEME_SWITCH(true),
    ADS_FACEBOOK_BANNER(true, ADS_FACEBOOK),
    ADS_FACEBOOK_BANNER_TAB_TOP(true, ADS_FACEBOOK_BANNER),
    ADS_ADMOB(true, ADS),
    ADS_ADMOB_INTERSTITIAL(false, ADS_ADMOB),
    ADS_ADMOB_BANNER_NATIVE(true, ADS_ADMOB),
    ADS_ADMOB_BANNER_NATIVE_EXPRESS(false, ADS_ADMOB),
    SHARE_FACEBOOK_THEME_ON_CLOSE(false, SDK_FACEBOOK),
    SHARE_FACEBOOK_THEME_ON_CLOSE_COOLDOWN(true, SHARE_FACEBOOK_THEME_ON_CLOSE),
    FACEBOOK_LIKE_VIEW_IN_V1_SHARE(false),
    LIKE_FACEBOOK_PAGE_ON_CLOSE(true),
    FACEBOOK_NATIVE_LIKE(true),
    ADS_FLYMOB(false, ADS),
    ADS_FLYMOB_INTERSTITIAL(false, ADS_FLYMOB),
    ADS_MOPUB(false, ADS),
    ADS_MOPUB_INTERSTITIAL(false, ADS_MOPUB),


    ANALYTICS_GOOGLE(true),
    ANALYTICS_FACEBOOK(true),

    SDK_FABRIC(true),
    SDK_SOCIAL_ONEPLUS_GOOGLE(true),
    VIDEO_PLAYER_LE_BEST(false),
    /**
     * With the defaults this switch is off: its own flag is true but its parent
     * VIDEO_PLAYER_LE_BEST is false. By contrast, DETAIL_PAGE_VIDEO_FRAGMENT is on because both it
     * and DETAIL_PAGE_VIDEO are true.
     */
    VIDEO_SPEED_TEST(true, VIDEO_PLAYER_LE_BEST),

    GRIDVIEW_ADAPTER_VALIDATE_TOUCH(true),

    THEME_ROW_CAROUSEL(true),
    THEME_ROW_CAROUSEL_SORT_BY_POPULARITY(true, THEME_ROW_CAROUSEL),
    THEME_ROW_NEW_CATEGORY_HEADER(false),

    TAB_TOP_ITEM_FOOTER(false),

    DETAIL_PAGE_VIDEO(true),
    DETAIL_PAGE_VIDEO_FRAGMENT(true, DETAIL_PAGE_VIDEO),
    THEME_PLAYER_YOUTUBE_API(false),
    THEME_PLAYER_WEB_VIEW(false),

    IMAGE_TASK_QUEUE_SEQUENTIAL(false),
    IMAGE_TASK_RETRY(true),

    KEYBOARD_ADDITIONAL_VIEW_MENU(true),

    UPDATE_STORE_CHECK(true),
    NETWORK_LIST_PRELOAD_IMAGES(false),
    DEBUG_OPTIMIZE(false),

    NOTIFICATION_DAILY_RECOMMENDED_APP(true),
    NOTIFICATION_DAILY_RECOMMENDED_APP_SHOWS_TOP(true),
    DETAIL_SKIP_TO_STORE(false),
    RATE_US_DIALOG(true),
    ENABLE_GIPHY(true),
    INTERSTITIAL_SIMULTANEOUS_LAUNCH(true),
    DETAIL_VIDEO_AUTOPLAY(true),
    SHARE_TO_GET_GIFT(false),

    KEYBOARD_MENU_THEME_LIST_NAVBAR(false),
    THEME_OF_DAY_OPEN_WITH_AD(false),
    THEMES_FROM_LOCAL_DISK(false),
    THEMES_FROM_LOCAL_DISK_READ(true),
    THEMES_FROM_CUSTOM_LOCAL_DISK(true),
    AD_REFRESHES_EVERY_TIME_QUICKMENU_IS_OPENED(false),
    NO_REQUEST_HTTP_WHEN_DOWNLOAD_THEMES_TO_LOCAL_DISK_ONLY_REFRESH_VIEW(true),

    APP_RATING(false),
    DOWNLOAD_OVER_WI_FI_ONLY(true),
    DETAIL_PAGE_SWIPE_INSIDE(false),
    DETAIL_CAROUSEL(true),
    SLIDE_TO_MOVE_CURSOR(true),
    ADS_JELLY_BEAR_LOCAL_VIDEO(false),
    ADS_JELLY_BEAR_YOUTUBE(false),
    LIVE_WALLPAPER_OPEN_WITH_DEEP_LINK(true),

    DETAIL_AD_NATIVE_ON_TOP(false),
    DETAIL_AD_NATIVE_IN_LAYOUT(false),
    IAP_REQUIRE_GEMS_TO_DOWNLOAD_THEME(true),
    REWARDED_VIDEO_IN_DETAIL(false),
    VIDEO_PROVIDER_STANDALONE_APPLOVIN(false),
    VIDEO_PROVIDER_STANDALONE_VUNGLE(false),
    VIDEO_PROVIDER_FYBER(false),
    DRAWER(true),
    SHARE_LOCAL_THEME(false),
    REALM_DB(false),
    DEEP_LINK_FTUE(true),

    CUSTOM_THEME_LAYER_DRAWABLE(false);

    static {
        // Runs once when the enum class initializes, after every constant has been built with its
        // default flag.
        ConfigInitializer.init();
    }

    private Condition condition;
    private Config[] dependencies;
    private boolean enabled;

    Config(boolean enabled) {
        this.enabled = enabled;
    }

    Config(boolean enabled, Condition condition, Config... dependencies) {
        // Delegates so that dependencies is stored, then sets the condition, which the delegated
        // constructor had left null.
        this(enabled, dependencies);
        this.condition = condition;
    }

    Config(boolean enabled, Config... dependencies) {
        this.enabled = enabled;
        this.dependencies = dependencies;
        this.condition = null;
    }

    /**
     * A null condition counts as met.
     */
    private boolean checkCondition() {
        return condition == null || condition.isMet();
    }

    /**
     * Null entries are skipped, and a switch built with the one-argument constructor has null
     * dependencies and always passes this check.
     */
    public boolean areDependenciesEnabled() {
        if (dependencies != null) {
            for (Config dependency : dependencies) {
                if (dependency != null && !dependency.isEnabled()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEnabled() {
        return enabled && areDependenciesEnabled() && checkCondition();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface Condition {
        /*
         * Use this to control how a config is enabled/disabled
         */
        boolean isMet();
    }
}
