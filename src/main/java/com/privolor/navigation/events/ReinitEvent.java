/*
 * Event object that names which part of the theme to rebuild; in these files ApkStatusListener
 * posts wholeThemeReset and PrefReceiver posts keyboardLayoutReset.
 */
package com.privolor.navigation.events;

/**  Theme reinit event */
public class ReinitEvent {
    public enum Type {settings, wholeThemeReset, global, keyboardLayoutReset};

    public Type getType() {
        return type;
    }

    public Type type;
    public ReinitEvent(Type type) {
        this.type = type;
    }
}
