/*
 * Shared constants for the web-reading code: the base server URL and endpoint file names, share
 * referrer strings, package and image-name affixes, Giphy endpoint URLs, HTTP timeouts and method,
 * and image sizes. WebDataReadTask gets them by implementing this interface, and ConfigManager
 * builds its request URL from serverUrl plus WEB_API_CONF.
 */
package com.privolor.keyboard.WebReadPack;

public interface WebConstants {

    String SHORT_URL_WAVE_KEYBOARD_THEME_SELECTION = "https://short.example/a1";
    String SHORT_URL_WAVE_KEYBOARD_SOCIAL_TAB = "https://short.example/b2";
    String SHORT_URL_WAVE_KEYBOARD_GIFT_BOX = "https://short.example/a1";
    String REFERRER_FACEBOOK_V1 = "referrer=utm_source%3Dfb_share%26utm_campaign%3Dfbshare_v1";
    String REFERRER_FACEBOOK_V2 = "referrer=utm_source%3Dfb_share%26utm_campaign%3Dfbshare_v2";
    String PACKAGE_PREFIX_THEME = "com.privolor.keyboard.theme.";
    String PACKAGE_PREFIX_WALLPAPER = "com.privolor.livewallpaper.";
    String FOLDER_THEME_PACKAGES = "res/";
    String IMAGE_SUFFIX_DEFAULT = "";
    String IMAGE_SUFFIX_LARGE = "_large";
    String IMAGE_SUFFIX_SMALL = "_small";
    String IMAGE_SUFFIX_XSMALL = "_xsmall";
    String serverUrl = "https://api.typingservice.example/";
    String WEB_IMAGE_URL = "http://api.typingservice.example/fbshare.php?p=";
    String GIPHY_API_KEY = "api_key=YOUR_GIPHY_API_KEY";
    /**
     * The random, trending and sticker counterparts append the key query directly, while both
     * search URLs stop at q= and carry no key, so a search term must be appended.
     */
    String GIPHY_RANDOM = "http://api.giphy.com/v1/gifs/random?" + GIPHY_API_KEY;
    String GIPHY_SEARCH = "http://api.giphy.com/v1/gifs/search?q=";
    String GIPHY_TRENDING = "http://api.giphy.com/v1/gifs/trending?" + GIPHY_API_KEY;

    String GIPHY_STICKER_RANDOM = "http://api.giphy.com/v1/stickers/random?" + GIPHY_API_KEY;
    String GIPHY_STICKER_SEARCH = "http://api.giphy.com/v1/stickers/search?q=";
    String GIPHY_STICKER_TRENDING = "http://api.giphy.com/v1/stickers/trending?" + GIPHY_API_KEY;

    /**
     * Milliseconds, handed to setReadTimeout and setConnectTimeout in WebDataReadTask.mainTask.
     */
    int webReadTimeout = 2000;
    int webConnectTimeout = 3000;
    String webRequestMethod = "GET";

    String WEB_API_NEW = "getnew_v2.php";
    String WEB_API_TOPRATED = "gettoprated_v2.php";
    String WEB_API_SIMILAR = "getsimilar.php";
    String WEB_API_CONF = "wconf.php";

    int coverWidth = 1024;
    int coverHeight = 500;
    int previewWidth = 240;
    int previewHeight = 175;

}
