/*
 * Groups one language's external resources by their resource type.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.languages.models.LanguagesManifest.LanguageExternalResource
import co.quavinia.fleksy.services.languages.models.LanguagesManifest.LanguageResourceType

data class LanguageResourceFiles(val language: String, val files: Map<LanguageResourceType, LanguageExternalResource>) {
    /**
     * Throws NoSuchElementException when the map has no DICTIONARY entry.
     */
    val dictionary: LanguageExternalResource
        get() = files.getValue(LanguageResourceType.DICTIONARY)
}
