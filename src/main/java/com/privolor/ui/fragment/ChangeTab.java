/*
 * Holds a target Tab plus an optional package name or keyboard flag; each constructor leaves the
 * unused field at null or false.
 */
package com.privolor.ui.fragment;

public class ChangeTab {
    public Tab position;

    public boolean showKeyboard;

    public String packageName;

    public ChangeTab(Tab position){
        this.position = position;
    }

    public ChangeTab(Tab position, String packageName){
        this.position = position;
        this.packageName = packageName;
    }

    public ChangeTab(Tab position, boolean showKeyboard){
        this.position = position;
        this.showKeyboard = showKeyboard;
    }

}
