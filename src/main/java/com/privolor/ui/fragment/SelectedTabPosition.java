/*
 * Holds a Tab in a public mutable field set by the constructor.
 */
package com.privolor.ui.fragment;

public class SelectedTabPosition {
    public Tab position;

    public SelectedTabPosition(Tab pos) {
        position = pos;
    }
}
