/*
 * Two-state status: Valid carries a capability set, Invalid has null capabilities, and equality
 * compares Valid values by their capabilities alone.
 */
package co.quavinia.fleksy.services.activations.models

sealed class ActivationStatus {

    data class Valid(override val capabilities: Set<ActivationResponse.Capability>): ActivationStatus()

    object Invalid: ActivationStatus()

    open val capabilities: Set<ActivationResponse.Capability>? = null

    override fun equals(other: Any?): Boolean {
        return (this is Valid && other is Valid && this.capabilities == other.capabilities) ||
                (this is Invalid && other is Invalid)
    }
}
