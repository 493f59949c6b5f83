package co.quavinia.fleksy.lib.languages

/**
 * Local language downloaded from [LanguagesHelper.downloadLanguageFile].
 *
 * @param locale for the language code, e.g : [Locale.US] = "en-US"
 * @param version for current [LocalLanguage]
 * @param defaultLayout for the language selected as default
 * @param availableLayouts available keyboard layouts for this language
 */
data class LocalLanguage(
    val locale: String,
    val version: String,
    val defaultLayout: String,
    val availableLayouts: List<String>
)
