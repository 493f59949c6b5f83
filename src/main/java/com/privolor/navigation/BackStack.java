/*
 * Names the two values of a single boolean flag, addToBackStack.
 */
package com.privolor.navigation;

public enum BackStack {
    willBackStack(true),
    wontBackStack(false);

    BackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }
    boolean addToBackStack;
}
