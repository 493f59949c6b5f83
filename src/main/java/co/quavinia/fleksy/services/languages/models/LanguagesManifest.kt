/*
 * Describes a language-resource manifest whose JSON field names are mapped through the
 * SerializedName annotation. Each resource stores its version and engine bounds as raw integer
 * lists. The getters turn those lists into comparable Version values, and the nullable engine
 * bounds yield null when absent.
 */
package co.quavinia.fleksy.services.languages.models

import bb.c_2 as SerializedName
import co.quavinia.fleksy.services.languages.LanguageCapability

data class LanguagesManifest(
    @SerializedName("schema_version")
    val schemaVersion: Int,
    @SerializedName("last_modified")
    val lastModified: Long,
    val channels: List<String>,
    val resources: List<LanguageExternalResource>
) {
    enum class LanguageResourceType {
        /**
         * Enum constants are matched against the lowercase manifest values rather than their
         * Kotlin names.
         */
        @SerializedName("dictionary")
        DICTIONARY,

        @SerializedName("highlights")
        HIGHLIGHTS
    }

    data class LanguageExternalResource(
        val urn: String,
        val path: String,
        val type: LanguageResourceType,
        val language: String,
        // Raw version lists as stored in the manifest; parsed versions come from the getters below
        @get:JvmName("getVersionList")
        val version: List<Int>,
        @SerializedName("version_name")
        val versionName: String,
        @SerializedName("limit_channels")
        val limitChannels: List<String>?,
        @SerializedName("min_engine_version")
        @get:JvmName("getMinEngineVersionList")
        val minEngineVersion: List<Int>?,
        @SerializedName("max_engine_version")
        @get:JvmName("getMaxEngineVersionList")
        val maxEngineVersion: List<Int>?,
        val size: Long,
        @SerializedName("last_modified")
        val lastModified: Long,
        val checksum: String,
        val capabilities: List<LanguageCapability>?
    ) {

        /**
         * The raw list getters are renamed with JvmName so their JVM signatures do not clash with
         * these functions of the same getter names.
         */
        fun getVersion(): Version = Version.parse(version)

        /**
         * A bound such as [2] parses to 2.0.0.
         */
        fun getMinEngineVersion(): Version? = minEngineVersion?.let { Version.parse(it) }

        fun getMaxEngineVersion(): Version? = maxEngineVersion?.let { Version.parse(it) }
    }
}
