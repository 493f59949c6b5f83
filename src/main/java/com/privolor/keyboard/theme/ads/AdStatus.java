/*
 * Names ad states, from creation and loading through impression and click.
 */
package com.privolor.keyboard.theme.ads;

public enum AdStatus {
    CREATED,
    LOADING,
    READY,
    ERROR,
    OPENED,
    CLOSED,
    IMPRESSION,
    CLICK
}
