/*
 * Mirrors BottomNavConfig: SHOW and HIDE carry a boolean that getVisible returns.
 */
package com.privolor.navigation;

public enum FloatingActionButtonConfig{
    SHOW(true),
    HIDE(false);

    FloatingActionButtonConfig(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    private boolean visible;
}
