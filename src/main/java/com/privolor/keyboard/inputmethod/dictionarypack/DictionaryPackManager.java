/*
 * Fans out dictionary-pack updates to one process-wide list of listeners. Registering and removing
 * lock that list, and each publish call walks a snapshot of it, so callbacks run on the publishing
 * thread without holding the lock.
 */
package com.privolor.keyboard.inputmethod.dictionarypack;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners told about the dictionary pack's updates: the metadata (the list of
 * dictionaries) and the download of single word lists.
 */
public class DictionaryPackManager {

    public interface DictionaryListener {
        void downloadedMetadata(boolean succeeded);

        void wordListDownloadFinished(String wordListId, boolean succeeded);

        void updateCycleCompleted();
    }

    private static final List<DictionaryListener> listeners = new ArrayList<>();

    public static void registerListener(DictionaryListener listener) {
        synchronized (listeners) {
            // A listener already present (by equals) is not added again, so it gets each update
            // once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregisterListener(DictionaryListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Publishing walks this copy, so a listener may unregister itself or others during a callback
     * without disturbing the loop; one removed mid-publish still gets the current update.
     */
    private static List<DictionaryListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    static void publishDownloadedMetadata(boolean succeeded) {
        for (DictionaryListener listener : copyListeners()) {
            listener.downloadedMetadata(succeeded);
        }
    }

    static void publishWordListDownloadFinished(String wordListId, boolean succeeded) {
        for (DictionaryListener listener : copyListeners()) {
            listener.wordListDownloadFinished(wordListId, succeeded);
        }
    }

    static void publishUpdateCycleCompleted() {
        for (DictionaryListener listener : copyListeners()) {
            listener.updateCycleCompleted();
        }
    }
}
