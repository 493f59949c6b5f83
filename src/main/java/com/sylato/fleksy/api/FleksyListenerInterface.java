/*
 * Base class for the listener handed to FleksyAPI, combining native library start-up with
 * overridable callbacks. The constructor optionally loads the native library, then calls native
 * Init and sets a flag only if that succeeds, and isFleksyLibLoaded reports that flag. The typed
 * get, put, remove and contains methods act as an empty key-value store: getters return the
 * caller's default and writers do nothing until a subclass overrides them. Subclasses must
 * implement the abstract text and selection callbacks; every other hook has an empty or
 * pass-through default. finalize calls native dispose on collection.
 */
package com.sylato.fleksy.api;

import com.sylato.fleksy.api.shared.DataCaptureEventPayload;

public abstract class FleksyListenerInterface {
    /**
     * Starts at zero and no Java method of this class changes it.
     */
    private long nativeHandle = 0;
    /**
     * Set only after Init returns without throwing.
     */
    private boolean isFleksyLibraryLoaded = false;

    public native void Init();

    public native void dispose();

    public FleksyListenerInterface(String libraryPath, boolean loadLibrary) {
        try {
            if (loadLibrary) {
                // A null path loads the library by name through System.loadLibrary, which the
                // platform maps to its own file name; a non-null path goes to System.load and must
                // be absolute.
                if (libraryPath == null) {
                    System.loadLibrary("Fleksy");
                } else {
                    System.load(libraryPath);
                }
            }
            // Runs even when loadLibrary is false, so the library must already be loaded or Init
            // fails with UnsatisfiedLinkError.
            Init();
            isFleksyLibraryLoaded = true;
        } catch (UnsatisfiedLinkError ignored) {

        }
    }

    public boolean isFleksyLibLoaded() {
        return this.isFleksyLibraryLoaded;
    }


    /**
     * Returns the supplied fallback, so getInt("k", 3) gives 3 unless a subclass overrides it; the
     * other getters follow the same pattern.
     */
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    public void putInt(String key, int value) {
    }

    public float getFloat(String key, float defaultValue) {
        return defaultValue;
    }

    public void putFloat(String key, float value) {
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public void putBoolean(String key, boolean value) {
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    public void putString(String key, String value) {
    }

    public long getLong(String key, long defaultValue) {
        return defaultValue;
    }

    public void putLong(String key, long value) {
    }

    public void removeKey(String key) {
    }

    /**
     * Reports false by default, consistent with getters that return their fallback.
     */
    public boolean containsKey(String key) {
        return false;
    }

    public void onBeginPreferenceEdit() {
    }

    public void onEndPreferenceEdit() {
    }

    /**
     * Disposes the native side before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        this.dispose();
        super.finalize();
    }

    /**
     * Subclasses must supply this and the other abstract callbacks; the remaining hooks default to
     * doing nothing.
     */
    public abstract FLEditorState onRequestEditorState();

    public abstract void onCommitText(String text);

    public abstract void onSetComposingText(String text, int cursorPosition);

    public abstract void onSetConvertingText(String text, int cursorPosition);

    public abstract void onSetInputtingText(String text, int cursorPosition);

    public abstract void onSetComposingRegion(int start, int end);

    public void onChangeKeyboardLayout(int keyboardId) {
    }

    public void onUpdateKeyboardUI() {
    }

    /**
     * Returns false unless overridden.
     */
    public boolean onButtonPressed(int buttonType, int keyboardId) {
        return false;
    }

    public void onReceiveEmojiSuggestions(String[] suggestions) {
    }

    public void onReceiveSuggestions(String[] suggestions, int selectedIndex, int type) {
    }

    public void onReceiveSuggestions2D(String[][] suggestions) {
    }

    public void onLanguageButtonPress(boolean pressed) {
    }

    public void onSpeak(String text, boolean flush) {}

    /**
     * Hands back the given state object unchanged unless overridden.
     */
    public FLExternalACState getExternalAC(FLExternalACState currentExternalACState) {
        return currentExternalACState;
    }

    public void updateExternalCandidates(FLExternalACState acState) {
    }

    public void ignoreCorrection(String word) {
    }

    public void onDictionaryModified(int type, String word) {
    }

    public abstract void onChangeSelection(int selectionStart, int selectionEnd);

    public void onMessageReceived(int type, String message) {
    }

    public void onReportNoiseEstimation(String info, double first, double second) {
    }

    public void onChangeButtonType(int buttonId, int buttonType) {
    }

    public void onReportCorrectionCounts(String info, int count1, int count2, int count3, int count4, int count5, int count6, int count7) {
    }

    public void onReceiveCurrentWordPredictions(String[] predictions, int[] types) {
    }

    public void onSelectedSuggestionChanged(int index) {
    }

    public void onReceiveHighlightsSuggestions(String first, String second) {
    }

    public void onEndBatchEdit() {
    }

    public void onBeginBatchEdit() {
    }

    /**
     * Returns 0 by default; onDidBeginDataCollectionStream defaults to an empty string.
     */
    public long onWillBeginDataCollectionStream() {
        return 0;
    }

    public String onDidBeginDataCollectionStream(long streamId) {
        return "";
    }

    public void onAddBytesToDataCollectionStream(long streamId, byte[] bytes) {
    }

    public void onEndDataCollectionStream(long streamId, boolean success, byte[] bytes, String info) {
    }

    public void onDataCaptureEventOccurred(int eventType, DataCaptureEventPayload payload) {
    }
} // class FleksyListenerInterface
