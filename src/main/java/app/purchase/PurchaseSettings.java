package app.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privolor.helper.MultiprocessPreferences;

import app.util.StringUtils;

/**
 * Shared prefs for store purchases.
 */
public class PurchaseSettings {
    public static final String KEY_NEW_PURCHASE_NOTIFICATION = "key_notify_new_purchase";
    private static final String SKU_REMOVE_ADS = "key_sku_remove_ads";

    /**
     * Shortcut for getting 'SKU Remove Ads' preference value
     *<p>
     * Default value is "ad_free_v3".
     *
     * @param context Context for getting preferences
     * @return Remove ads SKU or "ad_free_v3" if not set
     */
    public static String getRemoveAdsSku(Context context) {
        return MultiprocessPreferences.getPreferences(context).readString(SKU_REMOVE_ADS, "ad_free_v3");
    }

    /**
     * Shortcut for getting 'New Purchase' preference value
     *<p>
     * Value not empty if there is new purchase
     *
     * @param context Context for getting preferences
     */
    public static boolean hasNewPurchaseNotification(Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String notifyNewPurchase = preferences.getString(KEY_NEW_PURCHASE_NOTIFICATION, "");
            return StringUtils.isNotEmpty(notifyNewPurchase);
        } catch (Exception e) {
            Log.e(PurchaseSettings.class.getSimpleName(), "hasNewPurchaseNotification", e);
            return false;
        }
    }

    /**
     * Shortcut for setting 'New Purchase' preference value
     *<p>
     * Default value is ''.
     *
     * @param context Context for getting preferences
     * @param value value to store
     */
    public static void setNewPurchaseNotification(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(KEY_NEW_PURCHASE_NOTIFICATION, value)
                .apply();
    }
}
