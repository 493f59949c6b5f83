/*
 * Lists text field types and maps an integer back to one by declaration order.
 */
package com.sylato.fleksy.api;

public enum FLEnums$FLTextFieldType {
    FLTextFieldType_REGULAR_TEXT,
    FLTextFieldType_PASSWORD,
    FLTextFieldType_URL,
    FLTextFieldType_EMAIL_ADDRESS,
    FLTextFieldType_NO_SUGGESTIONS,
    FLTextFieldType_USER_AC_OFF,
    FLTextFieldType_TWITTER_USER_AC_OFF,
    FLTextFieldType_NUMBERS,
    FLTextFieldType_TWITTER,
    FLTextFieldType_WEBSEARCH,
    FLTextFieldType_PHONE,
    FLTextFieldType_UNDEFINED;
    
    private static final FLEnums$FLTextFieldType[] values = values();

    /**
     * Reads the cached values() array by ordinal, so 1 gives FLTextFieldType_PASSWORD and 11 gives
     * FLTextFieldType_UNDEFINED.
     */
    public static FLEnums$FLTextFieldType fromInteger(int index) {
        return values[index];
    }
}
