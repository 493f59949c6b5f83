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
}
