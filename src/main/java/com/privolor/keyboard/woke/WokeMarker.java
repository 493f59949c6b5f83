/*
 * Declares an empty final class with no members of its own.
 */
package com.privolor.keyboard.woke;

public final class WokeMarker {
}
