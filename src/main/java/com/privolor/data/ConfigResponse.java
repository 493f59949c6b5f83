/*
 * Holds a remote configuration payload of apps, ads, categories, shop packages and CDN strings,
 * with helpers that read it. Package turns the shop array into a sku map or sku list, falling back
 * to a supplied list when the remote one is missing or shorter. The recommended-app helpers pick
 * the first entry with a non-empty shortname. isEmpty and toString look only at categs,
 * premium_app and recommended.
 */
package com.privolor.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigResponse {

  private static final String TAG = "ConfigResponse";

  public AppAttrib application;

  public WaveNativeAd[] waveNatives;

  public NotificationApp[] recommended;

  public NotificationApp[] livewallpapers;

  public AdRatio[] adRatios;

  public String[] categs;

  public PremiumApp premium_app;

  public AppAttrib pairedCallscreen;

  public String cdn;

  public String res_cdn;

  public String gift_wallpaper_shortname;

  public Package shop[];

  public String defaultIconHome;

  public String initialReward;

  public static class Package{
    public String sku;
    public String label;

    public int no_ads;


    /**
     * Keys each package by sku, so a later package with the same sku replaces an earlier one; a
     * null array gives an empty map.
     */
    public static Map<String, Package> getPackageMap(Package[] remote) {
      HashMap<String, Package> metadata = new HashMap<>();
      if (remote == null)
        return metadata;
      for (Package item : remote) {
        metadata.put(item.sku, item);
      }
      return metadata;
    }

    /**
     * Uses the remote skus only when the remote array has at least as many entries as nativeList:
     * with 2 remote and 3 native entries the native list comes back unchanged, while with 3 and 3
     * the remote skus are returned.
     */
    public static List<String> getSkuList(Package[] remote, List<String> nativeList){
      if(remote == null)
        return nativeList;
      int keyCoresCount = remote.length;
      if (keyCoresCount < nativeList.size())
        return nativeList;
      List<String> skus = new ArrayList<>();
      for (int i=0; i< keyCoresCount; i++){
        skus.add(remote[i].sku);
      }
      return skus;
    }

  }


  public static class PremiumApp{
    public String shortname;
    public String preview;

    /**
     * True only when both shortname and preview are set.
     */
    public boolean hasData() {
      return (shortname != null && preview != null);
    }
  }

  /**
   * Starts from an empty NotificationApp, which is returned when the array is null or empty or
   * when no entry has a non-empty shortname.
   */
  public NotificationApp getFirstRecommendedApp(){
    NotificationApp recommendedApp = new NotificationApp();
    if (recommended == null || recommended.length == 0){
      Log.d(TAG, "getFirstRecommendedApp() no recommended apps, returning empty");
      return recommendedApp;
    }
    for (NotificationApp app: recommended){
      if (app.isValid()){
        recommendedApp = app;
        break;
      }
    }
    return recommendedApp;
  }

  /**
   * Delegates to getFirstRecommendedApp, so the empty fallback object makes this false.
   */
  public boolean hasRecommendedApp(){
    return getFirstRecommendedApp().isValid();
  }

  /**
   * True only when categs, premium_app and recommended are all null; the other fields are ignored.
   */
  public boolean isEmpty() {
    return categs == null && premium_app == null && recommended == null;
  }

  @Override
  public String toString() {
    String mainString = "premium_app : ";
    if (premium_app != null)
      mainString+= premium_app.shortname;
    else mainString+= "no_premium_app";


    // Lists the categories when present; otherwise it appends Object's default identity string.
    if (categs != null)
      return mainString + " " + Arrays.asList(categs).toString();
    return mainString +" "+ super.toString();
  }
}
