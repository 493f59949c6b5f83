/*
 * Color theme value kept as a string in value and turned into an ARGB int on demand by intValue.
 * The string comes from a same-named entry of another resource set through applyValue, from the
 * app's color resource through getValue, or from setValue. The last two store the int as a decimal
 * string. Absent or unparsable strings map to fixed platform colors instead of failing.
 */
package com.privolor.data.theme;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import java.util.HashMap;

import app.logging.CrashLogger;

public class ColorThemeResource extends BaseThemeResource {
    private static final String TAG = "ColorThemeResource";
    public String value;

    /**
     * Last result of intValue; transient, so only the string form is serialized.
     */
    private transient Integer intValue;

    public ColorThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile resourceFile) {
        resourceFile.colors.add(this);
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> resource2DataDict) {
        BaseThemeResource baseThemeResource = resource2DataDict.get(resourceName);
        if (baseThemeResource instanceof ColorThemeResource) {
            value = ((ColorThemeResource) baseThemeResource).value;
            if(DEBUG){Log.d(TAG, "decoded colorKeyBottomLayer value " + intValue() +
                    " from string " + value + " name " +resourceName);}
            return true;
        }else if(baseThemeResource!=null){
            throw new RuntimeException("ups, same resource name but incorrect type "+resourceName+" baseThemeResource "+baseThemeResource.getClass());
        }
        return false;
    }

    @Override
    public String getResourceType() {
        return "color";
    }

    /**
     * When the id is nonzero, the resolved color is stored as a decimal string. Any exception is
     * recorded and the previous value is kept, so the result is intValue of whatever value then
     * holds.
     */
    public int getValue(Resources r, String packageName) {
        try {
            int id = readResourceId(r, packageName);
            if(id!=0) {
                int color = r.getColor(id);
                value = String.valueOf(color);
                if(DEBUG){Log.d(TAG, "getValue decoded " + intValue() +
                        " from string " + value + " name " +resourceName);}
            }else{
                if(DEBUG){Log.d(TAG, "getValue NOT decoded, resourceId == 0 " + intValue() +
                        " from string " + value + " name " +resourceName);}
            }
        } catch (Exception e) {
            CrashLogger.recordException(e);
            Log.e(TAG, "getValue couldn't get colorKeyBottomLayer for resource name " + resourceName + " "+e.getMessage());
        }
        return intValue();
    }

    /**
     * Picks the parse by content. Null gives MAGENTA. Text without '#' or '0x' is read as a
     * decimal int: "-16777216", the form getValue and setValue write, gives opaque black, and bad
     * text gives RED. Otherwise every '#' and '0x' is stripped and one '#' is prefixed, so
     * "0xFF00FF00" becomes "#FF00FF00" for parseColor, and each failure kind maps to BLUE, GREEN
     * or YELLOW.
     */
    public int intValue() {
        if (value == null) {
            //dont use R here use purely a hardcoded value
            intValue = Color.MAGENTA;
        } else if (!value.contains("#") && !value.contains("0x")) {
            try {
                //this contains only number
                intValue = Integer.parseInt(value, 10);
            } catch (NumberFormatException e) {
                //dont use R here use purely a hardcoded value
                intValue = Color.RED;
            }
        } else {
            try {
                intValue =  Color.parseColor("#" + value.replace("#", "").replace("0x", ""));
            } catch (NumberFormatException e) {
                //dont use R here use purely a hardcoded value
                intValue =  Color.BLUE;
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                intValue =  Color.GREEN;
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                //dont use R here use purely a hardcoded value
                intValue =  Color.YELLOW;
                e.printStackTrace();
            }
        }
        return intValue;
    }

    /**
     * Stored as a decimal string, which intValue parses back to the same int.
     */
    public void setValue(int resourceValue) {
        value = String.valueOf(resourceValue);
    }
}
