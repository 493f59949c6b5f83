/*
 * Holds the license and language settings that FleksyLib passes to its controller at startup and
 * on each reload. Every field has a default, so LibraryConfiguration() needs no arguments.
 */
package co.quavinia.fleksy.lib.api

import co.quavinia.fleksy.lib.model.LayoutType

data class LibraryConfiguration(
    val license: LicenseConfiguration = LicenseConfiguration(),
    val language: LanguageConfiguration = LanguageConfiguration()
) {
    data class LicenseConfiguration(
        val licenseKey: String? = null,
        val licenseSecret: String? = null
    )

    data class LanguageConfiguration(
        val layoutType: LayoutType = LayoutType.Embedded()
    )
}
