/*
 * Lists Facebook native ad slots, each with a placement id and an enabled flag; the one-argument
 * constructor sets the flag to true.
 */
package com.privolor.ad;

public enum FacebookBannerId {
    Wave_New_Native(""),
    Wave_New_Native_2(""),
    Wave_Top_Native(""),
    LOCAL(""),
    KEYBOARD_SETTINGS(""),
    KEYBOARD_THEME(""),
    Wave_Categories(""),
    /**
     * This constant and all those after it pass false, so isEnabled reports false for them.
     */
    Wave_Detail_FullScreen_Native("",false),
    CleanerNative("",false),
    Wave_Smart_Locker("",false),
    Wave_Smart_Locker_Test_1_1_First_Impression_Of_Day("",false),
    Wave_Smart_Locker_Test_1_2_Max_2_Times_Per_Day("",false),
    Wave_Smart_Locker_Test_1_3_Fill_Every_Other_Request("",false),
    Wave_Smart_Locker_Test_2_4_Same_Ad_First_Day("",false),
    Wave_Smart_Locker_Test_2_5_Same_Ad_Second_Day_On("",false),
    Wave_Detail_SmallRow_Native("",false);


    /**
     * Passed to the NativeAd constructor when registerNativeAd creates an ad for this slot.
     */
    public String placementId;
    private boolean enabled;

    FacebookBannerId(String placementId) {
        this.placementId = placementId;
        this.enabled = true;
    }

    FacebookBannerId(String placementId, boolean enabled) {
        this.placementId = placementId;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
