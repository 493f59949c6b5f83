/*
 * Names a language file by path, either as an asset or as a file.
 */
package co.quavinia.fleksy.lib.model

sealed class LanguageFile {
    data class Asset(val path: String): LanguageFile()
    data class File(val path: String): LanguageFile()
}
