package co.quavinia.fleksy.lib.languages

/**
 * Downloadable language to be downloaded to an existing [LocalLanguage]
 * using [LanguagesHelper.downloadLanguageFile].
 *
 * @param locale for the language code, e.g : [Locale.US] = "en-US"
 * @param version of the language
 * @param size of the download
 */
data class RemoteLanguage(
    val locale: String,
    val version: String,
    val size: Long
)
