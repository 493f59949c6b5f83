/*
 * Event object that names which of two custom theme resets occurred, so a listener can choose how
 * much to rebuild.
 */
package com.privolor.navigation.events;

/** Custom theme events  */
public class CustomThemeReinitEvent {
    public enum Type { wholeThemeReset, keyboardLayoutReset };

    public Type type;
    public CustomThemeReinitEvent(Type type) {
        this.type = type;
    }
}
