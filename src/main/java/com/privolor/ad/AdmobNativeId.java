/*
 * Lists native ad slots, each with an ad unit id and an enabled flag; fromAdUnitId maps an id
 * string back to its constant.
 */
package com.privolor.ad;

public enum AdmobNativeId {
    TAB_CATEGORIES("YOUR_ADMOB_TAB_CATEGORIES_NATIVE_ID", true),
    TAB_NEW("YOUR_ADMOB_TAB_NEW_NATIVE_ID", true),
    TAB_TOP("YOUR_ADMOB_TAB_TOP_NATIVE_ID", true),
    QM_KEYBOARD_SETTINGS("YOUR_ADMOB_QM_KEYBOARD_SETTINGS_NATIVE_ID", true),
    QM_CLEANER("YOUR_ADMOB_QM_CLEANER_NATIVE_ID", true);

    public String adUnitId;
    public boolean enabled;

    AdmobNativeId(String adUnitId, boolean enabled) {
        this.adUnitId = adUnitId;
        this.enabled = enabled;
    }

    public static AdmobNativeId fromAdUnitId(String unitId) {
        for (AdmobNativeId admobNativeId : AdmobNativeId.values()) {
            // Case is ignored; no match yields null, as does a null argument, because
            // equalsIgnoreCase returns false for null.
            if (admobNativeId.adUnitId.equalsIgnoreCase(unitId))
                return admobNativeId;
        }
        return null;
    }
}
