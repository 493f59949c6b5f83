/*
 * Wraps a native keyboard engine: nearly every method is a native call, and the Java code adds
 * construction, JSON settings packing and cleanup. Each constructor forwards its arguments to one
 * of four native Init methods, and the descriptor-based constructors first call valid() on the
 * descriptor. The public setSettings overloads build a JSONObject and hand its text to a single
 * private native setSettings, and pushDataCollectionEvent serialises its event the same way.
 * finalize calls the native dispose when the object is collected.
 */
package com.sylato.fleksy.api;

import com.sylato.fleksy.api.shared.FileDescriptorData;
import com.sylato.fleksy.api.shared.JetFileMetaData;

import java.io.FileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleksyAPI {
    private String TAG = "FleksyAPI";
    /**
     * Starts at zero and no Java method of this class changes it.
     */
    private long nativeHandle = 0;

    /**
     * Called by the two constructors that take a descriptor but no flFilePath; the descriptor,
     * offset and length pass through unchanged.
     */
    public native void InitWithFileDescriptor(FleksyListenerInterface listener, FLUserWordManager userWordManager, FileDescriptor fd, long offset, long length, String resourcePath, String externalAcResourcePath, String jetFilePath);

    /**
     * Called only by the descriptor constructor that also takes flFilePath.
     */
    public native void InitWithFileDescriptorPersonalized(FleksyListenerInterface listener, FLUserWordManager userWordManager, FileDescriptor fd, long offset, long length, String resourcePath, String externalAcResourcePath, String jetFilePath, String flFilePath);

    /**
     * Called only by the six-argument path constructor.
     */
    public native void InitWithPath(FleksyListenerInterface listener, FLUserWordManager userWordManager, String resourcePath, String externalAcResourcePath, String jetFilePath, String flFilePath);

    /**
     * Called only by the constructor that adds a personalization string.
     */
    public native void InitWithPathPersonalized(FleksyListenerInterface listener, FLUserWordManager userWordManager, String resourcePath, String externalAcResourcePath, String jetFilePath, String flFilePath, String personalization);

    public native void addWordShortcuts(Shortcut[] shortcuts);

    public native void addWordsToDictionary(String words);

    public native void backspace(float length);

    public native boolean certificateSignatureMatch(String signature, String expected, int type);

    public native void changeHenkanSize(boolean enlarged);

    public native void clearTypingDictionaries();

    public native void clearUserDictionary();

    public native boolean createTemporaryKeyboard(float width, float height, String[] keys, TempKeyboardOptions options);

    public native void cursorSelectionChanged(int selectionStart, int selectionEnd);

    public native void dispose();

    public native String[] emojiSearch(String query);

    public native void endCurrentDataCollectionStream(String extra);

    public native String endSession();

    public native void endTypingSession();

    public native void enter();

    public native void finishCloseKeyboard();

    public native int getActiveKeyboardID();

    public native String getBuildTag();

    public native FLKey[] getButtonsForKeyboard(int keyboardId);

    public native int getCapitalizationMode();

    public native int getCorrectionMode();

    public native String getCurrentKeyboardLayoutName();

    public native String getCurrentSessionId();

    public native int getDictionaryWordType(String word);

    public native int getFieldAction();

    public native String getJetSettings(String[] keys);

    public native String getLoadedLanguagePackVersion();

    public native String[] getLongPressOptsForButton(int buttonId);

    public native FLKey getNearestKey(float x, float y, int keyboardId);

    public native int getNumShiftKeyboards();

    public native int getRowCount(int keyboardId);

    public native String getSettings(String[] keys);

    public native int getSpaceBarState();

    public native String[] getWordsBeforeCursor(int count);

    public native String[] getWordsInTemporaryDictionary();

    public native void hackSwipeLeftOnPunc();

    public native void hackSwipeRightOnPunc();

    public native void invalidateLayout();

    public native boolean isShifted();

    public native boolean knowsWord(String word);

    public native boolean migratePlatformManagedUserDictionary(String path);

    public native void nextSuggestion();

    public native void onEndSwipeTypeStream();

    public native boolean onSwipe(float startX, float startY, float endX, float endY, float time);

    public native void onSwipeTypePoint(float x, float y);

    public native void previousSuggestion();

    public native void processEventData(String eventData);

    public native void removeWordShortcuts(Shortcut[] shortcuts);

    public native void removeWordsFromDictionary(String words);

    public native void replaceText(String oldText, String newText, int start, int end, boolean commit);

    public native void sendCharacter(String character);

    public native void sendCharacterEmoji(String emoji);

    public native void sendCharacterEmojiWithParams(String emoji, int type, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8, float value9, float value10);

    public native void sendCharacterRotation(String character);

    public native void sendCharacterRotationCommit(String character);

    /**
     * The eight float values pass straight through with no checks on the Java side.
     */
    public native void sendCharacterWithParams(String character, int type, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8);

    public native void sendExternalSwipeCandidate(String candidate);

    public native void sendJapaneseCandidate(String candidate, String reading);

    public native void sendNextWordPredictionCandidate(String candidate, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8, int index);

	/**
	 * Static, so it can be called before any FleksyAPI instance exists.
	 */
	public static native JetFileMetaData getJetFileMetaData(FileDescriptorData fileDescriptor);

    /**
     * Static like getJetFileMetaData, so no instance is needed.
     */
    public static native boolean isValidLanguagePack(String path);

    public native void sendTap(float x, float y, float value1, float value2, long time);

    public native void sendTapAction(String action, int first, int second, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8);

    public native void setAccelerometer(float x, float y, float z, long timestamp);

    public native boolean setActiveKeyboard(int keyboardId, boolean force);

    public native void setAutoLearning(boolean enabled);

    public native void setCapitalizationMode(int mode);

    public native void setCorrectionMode(int mode);

    public native void setDeleteMode(int mode);

    public native void setFieldAction(int action);

    public native void setIsCollectingData(boolean collecting);

    public native void setIsMicEnabled(boolean enabled);

    public native boolean setIsStoringGenericData(boolean storing, String path);

    public native void setIsTracking(boolean tracking);

    public native void setPlatformKeyboardSize(float width, float height);

    public native void setPunctuationSpaceMode(int mode);

    public native void setResourceFLFile(FileDescriptor fd, long offset, long length, String name);

    public native void setResourceFile(String name, String path);

    public native void setTextFieldType(int type);

    public native void setUpdateNoiseEstimation(boolean enabled);

    public native void setVoiceFeedback(boolean enabled);

    public native void setWordsInTemporaryDictionary(String[] words);

    public native void startDataCollectionStream();

    public native void startOpenKeyboard(String text);

    public native void startSession(String info);

    public native void startSwipe();

    public native void startTypingSession(boolean value);

    public native void startTypingSessionWithExtra(boolean value, int extra1, int extra2, int extra3, int extra4);

    public native boolean swipeModelAvailable(String path);

    public native void swipeRight();

    public native void trackEmojiLayout(Object[] emojis, float[] xs, float[] ys, float width, float height);

    public native void trackPrediction(String prediction, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8, int index);

    public native void updateFlaggedWordsFile(String path, String name);

    public native boolean updateIfTextIsCrazy();

    /**
     * Releases the native side through dispose before the superclass finalizer runs, which ties
     * cleanup to garbage collection.
     */
    protected void finalize() throws Throwable {
        this.dispose();
        super.finalize();
    }

    public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userWordManager, FileDescriptor fd, long offset, long length, String resourcePath, String externalAcResourcePath, String jetFilePath) {
        // The boolean result is discarded; the call still makes a null descriptor throw
        // NullPointerException before the native init starts.
        fd.valid();
        this.InitWithFileDescriptor(listener, userWordManager, fd, offset, length, resourcePath, externalAcResourcePath, jetFilePath);
    }

    public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userWordManager, FileDescriptor fd, long offset, long length, String resourcePath, String externalAcResourcePath) {
        fd.valid();
        // Passes an empty jet file path where the eight-argument constructor takes one from the
        // caller.
        this.InitWithFileDescriptor(listener, userWordManager, fd, offset, length, resourcePath, externalAcResourcePath, "");
    }

    public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userWordManager, String resourcePath, String externalAcResourcePath, String jetFilePath, String flFilePath) {
        // Uses paths only, so no descriptor check is made.
        this.InitWithPath(listener, userWordManager, resourcePath, externalAcResourcePath, jetFilePath, flFilePath);
    }

    public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userWordManager, String resourcePath, String externalAcResourcePath, String jetFilePath, String flFilePath, String personalization) {
        this.InitWithPathPersonalized(listener, userWordManager, resourcePath, externalAcResourcePath, jetFilePath, flFilePath, personalization);
    }

    public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userWordManager, FileDescriptor fd, long offset, long length, String resourcePath, String externalAcResourcePath, String jetFilePath, String flFilePath) {
        fd.valid();
        this.InitWithFileDescriptorPersonalized(listener, userWordManager, fd, offset, length, resourcePath, externalAcResourcePath, jetFilePath, flFilePath);
    }

    public void setSettings(JSONObject jetSettings) {
        // A null object sends nothing; otherwise its JSON text, such as {"a":1}, goes to the
        // native setter.
        if (jetSettings != null) {
            this.setSettings(jetSettings.toString());
        }

    }

    /**
     * Single native entry that receives every settings change as one JSON object string.
     */
    private native void setSettings(String settings);

    public void setSettings(String key, Object value) {
        // Both key and value must be non-null, otherwise no native call is made.
        boolean valid = key != null & value != null;
        if (valid) {
            JSONObject json = new JSONObject();

            try {
                // org.json rejects non-finite numbers such as NaN with JSONException; that
                // exception is swallowed and the empty object {} is still sent. For key "a" and
                // value 5 the native side receives {"a":5}.
                json.put(key, value);
            } catch (JSONException e) {
                ;
            }

            this.setSettings(json.toString());
        }

    }

    public void setSettings(String[] keys, Object[] values) {
        // Null arrays or differing lengths send nothing; two empty arrays send {}.
        if (keys != null && values != null && keys.length == values.length) {
            JSONObject json = new JSONObject();

            for(int i = 0; i < keys.length; ++i) {
                // Each pair is tried on its own, so a rejected pair is skipped while the others
                // still go out together.
                try {
                    Object value = values[i];
                    String key = keys[i];
                    // The external keyboard size is passed as a two-element JSON array; other lengths are skipped.
                    if (key.equals("externalKeyboardSize") && value.getClass().isArray()) {
                        // The value is read as double[]; for {1080.0, 720.0} the key maps to a
                        // JSON array holding those two numbers in that order.
                        double[] arr = (double[]) value;
                        if (arr.length == 2) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(arr[0]);
                            jsonArray.put(arr[1]);
                            json.put(key, jsonArray);
                        }
                    } else {
                        // JSONObject.put replaces an existing key, so if a key appears twice in
                        // the arrays the later value wins.
                        json.put(key, value);
                    }
                } catch (JSONException e) {
                    ;
                }
            }

            // One native call carries every pair the loop collected.
            this.setSettings(json.toString());
        }

    }

    public void pushDataCollectionEvent(JSONObject jsonEvent) {
        // Sends the event's JSON text to the private native overload below.
        this.pushDataCollectionEvent(jsonEvent.toString());
    }

    /**
     * Native sink reached only through the public JSONObject overload.
     */
    private native void pushDataCollectionEvent(String event);
}
