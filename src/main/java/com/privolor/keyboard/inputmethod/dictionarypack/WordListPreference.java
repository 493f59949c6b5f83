/*
 * Keeps the identity and state of one downloadable word list as a preference. The word list id
 * becomes the preference key and the description its title, while the status stays a plain int
 * that the two comparison methods rank against another status.
 */
package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.Context;
import android.preference.Preference;

import java.util.Locale;

import app.lang.DictionaryFacilitator;

/**
 * One word list (dictionary) offered by the dictionary provider, shown as a preference titled with
 * its description.
 */
public class WordListPreference extends Preference {
    public final DictionaryFacilitator facilitator;
    public final String clientId;
    public final String wordListId;
    public final int version;
    public final Locale locale;
    public final String description;
    public final int fileSize;
    public int status;

    public WordListPreference(Context context, DictionaryFacilitator facilitator, String clientId,
                              String wordListId, int version, Locale locale, String description,
                              int status, int fileSize) {
        // No attribute set is passed, so nothing is read from XML.
        super(context, null);
        this.facilitator = facilitator;
        this.clientId = clientId;
        this.wordListId = wordListId;
        this.version = version;
        this.locale = locale;
        this.description = description;
        this.fileSize = fileSize;
        setKey(wordListId);
        setTitle(description);
        setStatus(status);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A strictly greater status wins: with status 3, hasPriorityOver(2) is true and
     * isReplaceableBy(2) is false; equal statuses make both false.
     */
    public boolean hasPriorityOver(int otherStatus) {
        return status > otherStatus;
    }

    public boolean isReplaceableBy(int otherStatus) {
        return otherStatus > status;
    }
}
