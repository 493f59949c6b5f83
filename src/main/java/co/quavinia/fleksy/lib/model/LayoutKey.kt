/*
 * Describes one layout key by its list of labels and its rectangle.
 */
package co.quavinia.fleksy.lib.model

data class LayoutKey(
    val labels: List<String>,
    val rect: FLRect
)
