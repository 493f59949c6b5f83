/*
 * Five tab identifiers; values() returns them in this declaration order.
 */
package com.privolor.ui.fragment;

public enum Tab {
    CATEGORY_TAB,
    NEW_TAB,
    TOP_TAB,
    LOCAL_TAB,
    CUSTOM_TAB,
}
