/*
 * Mutable holder for a step position; its constructor is package-private, so only this package
 * creates instances.
 */
package com.privolor.keyboard.theme.activation;

public class StepIndex {
    public int index;

    StepIndex(int index) {
        this.index = index;
    }
}
