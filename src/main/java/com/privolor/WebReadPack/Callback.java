/*
 * Single-method listener receiving an event name and any arguments.
 */
package com.privolor.WebReadPack;

public interface Callback {
    void callbackFxn(String event, Object... args);
}
