/*
 * Lists the capabilities a language resource can declare; each @SerializedName sets the JSON key
 * Gson uses for that constant.
 */
package co.quavinia.fleksy.services.languages

import com.google.gson.annotations.SerializedName

enum class LanguageCapability {
    @SerializedName("autocorrection")
    AUTOCORRECTION,

    @SerializedName("nwp")
    NWP,

    @SerializedName("swipe")
    SWIPE,

    @SerializedName("emoji_prediction")
    EMOJI_PREDICTION,

    @SerializedName("emoji_suggestion")
    EMOJI_SUGGESTION
}
