/*
 * Reads ad-tuning values from Firebase Remote Config by fixed key, fetching the singleton on every
 * call with no caching, so each result reflects whatever config it currently holds. Most getters
 * return the raw value. Two clamp it: the minimum number of screen changes is at least 1, and the
 * native buffer size falls back to 2 when it is not positive. The waterfall getter parses a JSON
 * array of string arrays into a list of ID lists, and parses a built-in JSON instead when the
 * remote string is empty.
 */
package ads.nativead;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.StringUtils;

/**
 * Easy access to Firebase Remote Config settings
 * */
public class AdConfigHelper {

    public static long getLoadAdIfEmptyBufferDisplaysStep() {
        return FirebaseRemoteConfig.getInstance().getLong("confad_load_ad_if_emptybuffer_displays_step");
    }

    public static int getMaxAdRequests() {
        // The cast narrows the config long to int, so only values inside int range come through
        // unchanged; the same holds for the two getters below.
        return (int) FirebaseRemoteConfig.getInstance().getLong("confad_max_ad_requests");
    }

    public static int getMaxNativeImpressions() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("confad_max_native_impressions");
    }

    public static int getMaxSuccessfulAdRequests() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("confad_max_successful_ad_requests");
    }

    public static long getImpressionTimeOnScreenMillis() {
        return FirebaseRemoteConfig.getInstance().getLong("confad_impression_time_on_screen_milis");
    }

    public static List<List<String>> getNativeMultipleWaterfallPlacements() {
        List<List<String>> waterfallPlacements = new ArrayList<>();
        String stringPlacementsJson = FirebaseRemoteConfig.getInstance().getString("confad_multiple_waterfall_ids");
        String json;
        // When StringUtils.isEmpty judges the remote string empty, the built-in JSON below is
        // parsed instead, which gives five groups of three IDs.
        boolean isDefault = StringUtils.isEmpty(stringPlacementsJson);

        // some default native waterfall placements if the remote config is empty
        if (isDefault) {
            json = "[\n" +
                    "  [\n" +
                    "    \"YOUR_AD_UNIT_ID_1\",\n" +
                    "    \"YOUR_AD_UNIT_ID_2\",\n" +
                    "    \"YOUR_AD_UNIT_ID_3\"\n" +
                    "  ],\n" +
                    "  [\n" +
                    "    \"YOUR_AD_UNIT_ID_4\",\n" +
                    "    \"YOUR_AD_UNIT_ID_5\",\n" +
                    "    \"YOUR_AD_UNIT_ID_6\"\n" +
                    "  ],\n" +
                    "  [\n" +
                    "    \"YOUR_AD_UNIT_ID_7\",\n" +
                    "    \"YOUR_AD_UNIT_ID_8\",\n" +
                    "    \"YOUR_AD_UNIT_ID_9\"\n" +
                    "  ],\n" +
                    "  [\n" +
                    "    \"YOUR_AD_UNIT_ID_10\",\n" +
                    "    \"YOUR_AD_UNIT_ID_11\",\n" +
                    "    \"YOUR_AD_UNIT_ID_12\"\n" +
                    "  ],\n" +
                    "  [\n" +
                    "    \"YOUR_AD_UNIT_ID_13\",\n" +
                    "    \"YOUR_AD_UNIT_ID_14\",\n" +
                    "    \"YOUR_AD_UNIT_ID_15\"\n" +
                    "  ]\n" +
                    "]";
        } else {
            json = stringPlacementsJson;
        }

        try {
            // The outer text must be a JSON array; a malformed string throws JSONException here
            // before any group is added, so the method ends up returning an empty list.
            JSONArray jsonArray = new JSONArray(json);

            // if the json array is not empty, parse its elements into separate lists
            if (jsonArray.length() != 0) {
                List<String> waterfallList;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into JSON text and read by Gson as a list of
                    // strings; if Gson rejects one partway through, the catch below logs it and
                    // the groups already added are still returned.
                    waterfallList = new Gson().fromJson(jsonArray.get(i).toString(), new TypeToken<List<String>>(){}.getType());
                    // Null or empty groups are dropped, so [["a","b"],[],["c"]] yields [[a, b],
                    // [c]].
                    if (waterfallList != null && !waterfallList.isEmpty()) {
                        waterfallPlacements.add(waterfallList);
                    }
                }
            } else { // return an empty list if the json array was empty
                // An empty outer array returns a fresh empty list rather than the accumulator,
                // with the same result for the caller.
                return new ArrayList<>();
            }

            return waterfallPlacements;
        } catch (JSONException e) {
            Log.e("AdConfigHelper", "getNativeMultipleWaterfallPlacements", e);
        } catch (JsonSyntaxException ex) {
            Log.e("AdConfigHelper", "getNativeMultipleWaterfallPlacements", ex);
        }

        return waterfallPlacements;
    }

    public static long getMinNumberOfScreenChanges() {
        long number = FirebaseRemoteConfig.getInstance().getLong("confad_min_number_of_screen_changes");
        // A missing key reads as 0 in Remote Config, so the floor matters: 0 or 1 gives 1, 4 gives
        // 4.
        return (number <= 1) ? 1 : number;
    }

    public static long getGlobalAdClicksToDisableNatives() {
        return FirebaseRemoteConfig.getInstance().getLong("confad_global_ad_clicks_to_disable_natives");
    }

    public static long getNativesBufferSize() {
        long number = FirebaseRemoteConfig.getInstance().getLong("confad_natives_buffer_size");
        // A missing key reads as 0, so by default the buffer holds 2: 0 or -3 gives 2, 6 gives 6.
        return (number <= 0) ? 2 : number;
    }

    public static boolean isKeepAdViewUntilNewAd() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_keep_ad_view_until_new_ad");
    }

    public static boolean isSingleItemSeenBuffer() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_singleitem_seen_buffer");
    }

    public static boolean isRetryPlacementsSameWaterfall() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_retry_placements_same_waterfall");
    }

    public static boolean isCycleUsedAdsIfNoFreshAdsAvailable() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_cycle_used_ads_if_no_fresh_ads_available");
    }

    public static boolean isRemoveFromUsedAdsAfterClick() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_remove_from_used_ads_after_click");
    }

    public static boolean isSortFreshAdsBuffer() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_sort_fresh_ads_buffer");
    }

    public static boolean isSortUsedAdsBuffer() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_sort_used_ads_buffer");
    }

    public static boolean isUseFifoSeenAds() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_use_fifo_seen_ads");
    }

}
