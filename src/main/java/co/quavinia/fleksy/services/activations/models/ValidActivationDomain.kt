package co.quavinia.fleksy.services.activations.models

import bb.c_2 as SerializedName

/**
 * JSON object used to express a valid activation.
 */
internal data class ValidActivationDomain(
    @SerializedName("capabilities") val capabilities: Set<ActivationResponse.Capability>,
    @SerializedName("nextUpdate") val nextUpdate: Long
)
