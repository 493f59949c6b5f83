/*
 * Holds an optional channel and an engine version as integers.
 */
package co.quavinia.fleksy.services.languages

data class CoreLanguageConfiguration(
        val channel: String? = null,
        val engineVersion: List<Int>
)
