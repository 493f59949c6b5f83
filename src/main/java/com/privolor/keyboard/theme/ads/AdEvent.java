/*
 * Names ad events; OPEN is the only one.
 */
package com.privolor.keyboard.theme.ads;

public enum AdEvent {
    OPEN
}
