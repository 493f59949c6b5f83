/*
 * Describes one installable language: its locale, layouts, location, and version as both an
 * integer array and a float. The secondary constructor derives the float from the array, while the
 * primary one lets the two differ.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.languages.models.Version

data class LanguageResource(val locale: String,
                            val version: Float,
                            val versionArray: List<Int>,
                            val layouts: List<String>,
                            val defaultLayout: String,
                            val path: String,
                            val isAsset: Boolean) {

    constructor(locale: String, versionArray: List<Int>, layouts: List<String>, defaultLayout: String, path: String, isAsset: Boolean) : this(locale, Version.parse(versionArray).toFloat(), versionArray, layouts, defaultLayout, path, isAsset)

    /**
     * Parsed again from versionArray on each access.
     */
    val version_2: Version
        get() = Version.parse(versionArray)
}
