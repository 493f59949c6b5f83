package com.privolor.keyboard.inputmethod.dictionarypack;

/**
 * Thrown when dictionary metadata lacks a required field; the message is the entry as read.
 */
public class BadFormatException extends Exception {
    public BadFormatException(String message) {
        super(message);
    }
}
