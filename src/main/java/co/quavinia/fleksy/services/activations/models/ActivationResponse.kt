/*
 * Holds the activation response fields, with each property and each capability constant bound to
 * its JSON name by SerializedName.
 */
package co.quavinia.fleksy.services.activations.models

import bb.c_2 as SerializedName

data class ActivationResponse(
        @SerializedName("rid") val rid: String,
        @SerializedName("cid") val cid: String,
        @SerializedName("valid_for") val validFor: Long,
        @SerializedName("valid_until") val validUntil: Long,
        @SerializedName("capabilities") val capabilities: List<Capability>
) {

    enum class Capability {
        @SerializedName("themes") THEMES,
        @SerializedName("health") HEALTH,
        @SerializedName("coresdk") CORESDK,
        @SerializedName("monitorstress") STRESS,
        @SerializedName("fleksyapp_ads_tiles") ADS_TILES,
        @SerializedName("store_data") STORE_DATA;

        companion object {
            /**
             * Holds five of the six constants; ADS_TILES is not included.
             */
            val allFeaturesUnlocked = setOf(THEMES, HEALTH, CORESDK, STRESS, STORE_DATA)
        }
    }
}
