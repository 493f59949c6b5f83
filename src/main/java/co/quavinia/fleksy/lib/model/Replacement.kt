/*
 * Describes swapping original text for replacement text between start and end offsets.
 */
package co.quavinia.fleksy.lib.model

data class Replacement(
    val original: String,
    val replacement: String,
    val start: Int,
    val end: Int
)
