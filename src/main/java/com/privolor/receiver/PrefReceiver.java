/*
 * Stores a font and sound choice for a package from a theme-prefs broadcast and asks the keyboard
 * layout to rebuild. sendPrefsChanged builds that broadcast with the sender's own package name,
 * and onReceive writes the values into a preferences file named after that package, then posts a
 * keyboard layout reset event.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.privolor.navigation.events.ReinitEvent;
import com.privolor.sound.SoundPoolManager;

import app.util.GlobalEventBus;

public class PrefReceiver extends BroadcastReceiver {
    public PrefReceiver() {
    }

    // send this intent from outside to tinker with theme prefs
    public static void sendPrefsChanged(Context context, String font, String sound, boolean override) {
        // Implicit broadcast by action only; no component is set, so delivery depends on which
        // receivers are registered for this action.
        Intent intent = new Intent().setAction("com.privolor.keyboard.theme.prefs");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("font", font);
        intent.putExtra("sound", sound);
        intent.putExtra("override", override);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        String font = intent.getStringExtra("font");
        String sound = intent.getStringExtra("sound");
        boolean saveSound = intent.getBooleanExtra("override", false);

        // The file name is "config." plus the package extra, so each sending package gets its own
        // file.
        SharedPreferences sp = context.getSharedPreferences("config." + packageName, Context.MODE_PRIVATE);
        // Passing null for a missing extra removes that key instead of storing a value.
        sp.edit().putString("font", font).apply();
        sp.edit().putString("sound", sound).apply();

        // When override is set, the sound tag in the file named after the package itself is set to
        // the current-theme sound.
        if (saveSound) {
            SharedPreferences sSp = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
            sSp.edit().putString("sound_tag", SoundPoolManager.SoundDef.SoundCurrentTheme.name()).apply();
        }

        Log.d("PrefReceiver", "onReceive saved for " + packageName + " font " + font + " sound " + sound);
        // apply updates the in-memory preferences at once, so listeners reacting to this event
        // read the new values.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.keyboardLayoutReset));
    }
}
