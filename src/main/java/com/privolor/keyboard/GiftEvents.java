package com.privolor.keyboard;

/**
 * Events of the gift flow.
 */
public class GiftEvents {

    /**
     * Posted once the won gift has been claimed and its detail page opened.
     */
    public static class ClaimFinishedEvent {
    }
}
