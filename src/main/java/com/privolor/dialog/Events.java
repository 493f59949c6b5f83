package com.privolor.dialog;

/**
 * Events of the dialogs.
 */
public class Events {

    /**
     * Asks the open dialog to close.
     */
    public static class CloseDialogEvent {
    }

    /**
     * Posted when the gift shown in the present dialog has been claimed.
     */
    public static class PresentClaimedEvent {
    }
}
