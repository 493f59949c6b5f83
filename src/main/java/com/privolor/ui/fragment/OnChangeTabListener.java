/*
 * Base tab-change callback whose onChange throws unless a subclass overrides it.
 */
package com.privolor.ui.fragment;

public class OnChangeTabListener {
    public void onChange(ChangeTab ev) {
        throw new RuntimeException("not impl");
    }
}
