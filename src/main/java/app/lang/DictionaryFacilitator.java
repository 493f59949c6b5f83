package app.lang;

/**
 * Shared by the word-list preferences of one dictionary list.
 */
public class DictionaryFacilitator {
}
