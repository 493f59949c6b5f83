/*
 * Single-method interface that answers with a boolean through areThey.
 */
package com.privolor.ui.fragment;

public interface AreFontsActive {
    boolean areThey();
}
