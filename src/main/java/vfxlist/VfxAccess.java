package vfxlist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.vfx.VfxEntry;

/**
 * Which effects may be used: free effects always, premium ones once unlocked (by a rewarded ad).
 * isUnlocked is read by its callers (WallpaperPreviewFragment) as "the unlock is still to do": true
 * sends a tap to the rewarded-video dialog and shows the lock; false applies the effect.
 */
public class VfxAccess {
    private static final String PREFS_NAME = "vfx_access";
    private static final String KEY_UNLOCKED = "unlocked_vfx";

    public static boolean isUnlocked(Context context, VfxEntry entry) {
        if (entry == null || entry.isNone() || !entry.isPremium()) {
            return false;
        }
        return !prefs(context).getStringSet(KEY_UNLOCKED, new HashSet<>()).contains(entry.getTitle());
    }

    public static void unlock(Context context, String vfxName) {
        Set<String> unlocked = new HashSet<>(prefs(context).getStringSet(KEY_UNLOCKED, new HashSet<>()));
        unlocked.add(vfxName);
        prefs(context).edit().putStringSet(KEY_UNLOCKED, unlocked).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
