package com.privolor.dialog;

/**
 * Content of a dialog that may ask to finish something before the dialog closes.
 */
public interface Closable {

    /**
     * False while the content must not be closed yet.
     */
    boolean canCloseNow();

    /**
     * Called when the dialog closes; the content runs onFinished once it is done.
     */
    void onClose(Runnable onFinished);
}
