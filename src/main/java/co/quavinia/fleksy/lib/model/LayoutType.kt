/*
 * Chooses a layout: embedded, optionally named by a string, or custom from explicit keys.
 */
package co.quavinia.fleksy.lib.model

sealed class LayoutType {
    class Embedded(val layout: String? = null): LayoutType()
    class Custom(val keys: List<LayoutKey>): LayoutType()
}
