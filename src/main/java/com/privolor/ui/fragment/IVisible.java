package com.privolor.ui.fragment;

/**
 * Call onVisible() when fragment becomes visible
 */

public interface IVisible {
    void onVisible();
}
