/*
 * Pairs a list of strings with whether words or phrases are added or removed.
 */
package co.quavinia.fleksy.lib.model

data class DictionaryEvent(val eventType: EventType, val value: List<String>) {
    enum class EventType {
        ADD_WORDS, REMOVE_WORDS, ADD_PHRASES, REMOVE_PHRASES
    }
}
