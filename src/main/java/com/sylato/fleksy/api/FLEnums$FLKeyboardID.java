/*
 * Lists keyboard layout identifiers and turns an integer back into one by its position in
 * declaration order.
 */
package com.sylato.fleksy.api;

public enum FLEnums$FLKeyboardID {
    FLKeyboardID_QWERTY_LOWER,
    FLKeyboardID_QWERTY_UPPER,
    FLKeyboardID_NUMBERS,
    FLKeyboardID_SYMBOLS,
    FLKeyboardID_QWERTY_AC_OFF_LOWER,
    FLKeyboardID_EMOJIS,
    FLKeyboardID_NUMBER_PAD,
    FLKeyboardID_NUMBER_PAD_SYMBOLS,
    FLKeyboardID_SHIFT_1,
    FLKeyboardID_SHIFT_2,
    FLKeyboardID_SHIFT_3,
    FLKeyboardID_NUMBERS_IOS,
    FLKeyboardID_SYMBOLS_IOS,
    FLKeyboardID_TEMP,
    FLKeyboardID_NUMBERS_MINI,
    FLKeyboardID_QWERTY_AC_OFF_UPPER,
    FLKeyboardID_TWITTER_LOWER,
    FLKeyboardID_TWITTER_UPPER,
    FLKeyboardID_URL_LOWER,
    FLKeyboardID_URL_UPPER,
    FLKeyboardID_PHONE_PAD,
    FLKeyboardID_PHONE_PAD_SYMBOLS,
    FLKeyboardID_EMAIL_LOWER,
    FLKeyboardID_EMAIL_UPPER,
    /**
     * Declared last, so its ordinal, 24, equals the number of constants before it.
     */
    FLKeyboardID_NUMBER_OF_KEYBOARDS;
    
    /**
     * Cached once because each values() call returns a fresh array copy.
     */
    private static final FLEnums$FLKeyboardID[] values = values();

    /**
     * Looks the index up as an ordinal, so 2 gives FLKeyboardID_NUMBERS; an index below 0 or above
     * 24 throws ArrayIndexOutOfBoundsException.
     */
    public static FLEnums$FLKeyboardID fromInteger(int index) {
        return values[index];
    }
}
