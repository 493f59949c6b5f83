/*
 * Records a point as x and y coordinates together with a Long timestamp.
 */
package co.quavinia.fleksy.lib.model

data class LayoutPoint(
    val x: Float,
    val y: Float,
    val timestamp: Long
)
