/*
 * Static endpoint and store-link strings, most built by appending paths to the server URL during
 * class initialization. The derived fields are plain non-final statics, so reassigning apiUrl or
 * cdnUrl later does not change the strings already built from them.
 */
package app.promo;

import config.AppConfig;
import config.ServerUrl;

public class AppUrls {

    public static String animKey = "anim";
    public static String apiUrl = ServerUrl.getServerUrl() + "/";
    public static String cdnUrl = ServerUrl.getServerUrl() + "/";
    public static String appPackage = "com.privolor.livewallpaper";
    public static String configUrl = cdnUrl + "getconfig.php";
    public static String eventUrl = apiUrl + "ev_v2.php?";
    public static String geoIpUrl = "http://freegeoip.net/json/";
    public static String imagesUrl = cdnUrl + "images/";
    /**
     * Store links are this prefix followed by a package name; for example, appMarketUrl points at
     * the package named in AppConfig.
     */
    public static String marketUrlPrefix = "market://details?id=";
    public static String appMarketUrl = marketUrlPrefix + AppConfig.packageName;
    public static String ownMarketUrl = marketUrlPrefix + appPackage;
    public static String logUrl = apiUrl + "log_v2.php?";
    public static String signUrl = apiUrl + "sig.php?";
    public static String videosUrl = cdnUrl + "videos/";
}
