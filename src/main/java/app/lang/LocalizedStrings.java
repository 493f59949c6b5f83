/*
 * resolveString returns the key unchanged; context and default are not read.
 */
package app.lang;

import android.content.Context;

public class LocalizedStrings {
    public static String resolveString(Context context, String keyString, String defaultString){
        return keyString;
    }
}
