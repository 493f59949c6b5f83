/*
 * Turns a remote language manifest into one set of downloadable files per language, and passes
 * storage, lookup and download work to three provider objects built in the constructor. initialize
 * must run before any manifest filtering, because that filtering reads config for the engine
 * version and the channel. It also passes the bucket name to the manifest and files providers.
 * Manifest callbacks go through manifestToLanguageFiles, and download requests resolve a language
 * to its files before handing them to the files provider.
 */
package co.quavinia.fleksy.services.languages

import android.content.Context
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.amazon.DownloadListener
import co.quavinia.fleksy.services.interfaces.ServicesEngineInterface
import co.quavinia.fleksy.services.languages.models.LanguagesManifest
import co.quavinia.fleksy.services.languages.models.LanguagesManifest.LanguageExternalResource
import co.quavinia.fleksy.services.languages.models.Version
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import javax.inject.Provider

class CoreLanguageManager(
    context: Context,
    clientWrapper: AmazonS3ClientWrapper,
    apiManagerProvider: Provider<ServicesEngineInterface>
) {
    private val gson = Gson()
    private val manifestProvider = LanguagesManifestProvider(gson, clientWrapper)
    private val resourceProvider = LanguageResourceProvider(context, apiManagerProvider)
    private val filesProvider = LanguageFilesProvider(clientWrapper, resourceProvider)
    private val bucket = "tt-dictionaries"
    /**
     * Reading this before initialize throws UninitializedPropertyAccessException, which happens as
     * soon as a manifest gets converted.
     */
    private lateinit var config: CoreLanguageConfiguration

    fun initialize(config: CoreLanguageConfiguration) {
        this.config = config
        manifestProvider.initialize(bucket)
        filesProvider.initialize(bucket)
    }

    /**
     * Asks the manifest provider to refresh rather than reuse what it has; a null manifest reaches
     * the callback as null.
     */
    fun refreshAvailableLanguages(callback: (Map<String, LanguageResourceFiles>?) -> Unit) =
        manifestProvider.refresh { manifest ->
            callback(manifest?.let { manifestToLanguageFiles(it) })
        }

    fun availableLanguages(callback: (Map<String, LanguageResourceFiles>?) -> Unit) =
        manifestProvider.get { manifest ->
            callback(manifest?.let { manifestToLanguageFiles(it) })
        }

    fun refreshStoredLanguages(callback: ((Map<String, LanguageResource>) -> Unit)? = null) =
        resourceProvider.refreshStoredLanguages(callback)

    fun storedLanguages(callback: ((Map<String, LanguageResource>) -> Unit)? = null) =
        resourceProvider.storedLanguages(callback)

    private fun languageFiles(language: String, callback: (LanguageResourceFiles?) -> Unit) =
        availableLanguages { filesByLanguage ->
            callback(filesByLanguage?.get(language))
        }

    /**
     * The user's channel is config.channel, or the first manifest channel if that is null (first()
     * throws on an empty list). A null or empty limit list, or one holding the user's channel,
     * passes. Otherwise a lower index in manifestChannels counts as better. Example: manifest
     * [stable, beta, alpha], user alpha (index 2), limits [beta] (index 1): 2 > 1, so it passes. A
     * limit channel absent from the manifest has index -1.
     */
    private fun limitChannelIncludesChannel(limitChannels: List<String>?, manifestChannels: List<String>): Boolean {
        val channel = config.channel ?: manifestChannels.first()
        limitChannels?.let {
            if (it.isEmpty()) return true
            if (!it.contains(channel)) {
                val userChannelIndex = manifestChannels.indexOf(channel)
                for (limitChannel in it) {
                    if (userChannelIndex > manifestChannels.indexOf(limitChannel))
                        return true // we have a channel at a better index than the user's channel
                }
                return false // no limit channel is at a better level than the user's channel
            }
        }
        return true
    }

    /**
     * Resources go through these steps in order: engine-version check, channel check, grouping by
     * language, dropping languages with no dictionary, keeping only the newest version, and
     * keeping the most capabilities. Each remaining list is then keyed by resource type, and the
     * last resource wins when two share a type.
     */
    internal fun manifestToLanguageFiles(filesManifest: LanguagesManifest): Map<String, LanguageResourceFiles> =
        filesManifest.resources
            .filter { resource ->
                val minEngineVersion = resource.minEngineVersion
                val maxEngineVersion = resource.maxEngineVersion
                // config.engineVersion is parsed again for every resource.
                isCompatEngineVersion(
                    minEngineVersion,
                    maxEngineVersion,
                    Version.parse(config.engineVersion)
                )
            }
            .filter { resource ->
                limitChannelIncludesChannel(
                    resource.limitChannels,
                    filesManifest.channels
                )
            }
            .groupBy { it.language }
            // keep only languages that have a dictionary resource
            .filterValues { it.any { it.type == LanguagesManifest.LanguageResourceType.DICTIONARY } }
            .filterNewestVersion()
            .filterByMostCapabilities()
            .map { (language, resources) -> // now convert to the map of language files
                language to resources.associateBy({ it.type }).let { filesManifest ->
                    LanguageResourceFiles(language, filesManifest)
                }
            }.toMap()

    /**
     * Both bounds are inclusive, and a null bound leaves that side open. Example: min 1.0, max 2.0
     * and engine 2.0 passes.
     */
    private fun isCompatEngineVersion(
        minEngineVersion: Version?,
        maxEngineVersion: Version?,
        engineVersion: Version
    ) =
        (maxEngineVersion == null || engineVersion <= maxEngineVersion) &&
            (minEngineVersion == null || engineVersion >= minEngineVersion)

    /**
     * Keeps the resources whose capability count equals the largest in their language group.
     * Resources with null capabilities are always dropped. Example: counts [3, 2, null] keep only
     * the first. Languages left empty are removed.
     */
    private fun Map<String, List<LanguageExternalResource>>.filterByMostCapabilities() =
        mapValues { (_, resources) ->
            resources.filter { resource ->
                val capabilities = resource.capabilities ?: return@filter false
                capabilities.size == (resources.maxBy {
                    it.capabilities?.size ?: 0
                }!!.capabilities?.size ?: 0)
            }
        }.filterValues { it.isNotEmpty() }

    /**
     * Keeps every resource tied at the highest version. Example: 1.2, 1.3, 1.3 keeps both 1.3
     * entries. Lists arriving here come from groupBy, which never yields empty lists, so maxBy
     * finds an element.
     */
    private fun Map<String, List<LanguageExternalResource>>.filterNewestVersion() =
        mapValues { (_, resources) ->
            resources.filter { resource ->
                val version = resource.version
                version == resources.maxBy { it.version }!!.version
            }
        }.filterValues { it.isNotEmpty() }

    val defaultDownloadPath: String
        get() = resourceProvider.getFilesPath()

    private fun downloadLanguage(files: LanguageResourceFiles, listener: DownloadListener) =
        filesProvider.downloadLanguage(files, listener)

    /**
     * Resolves the language through the provider's get rather than a refresh. An unknown language
     * goes to listener.onError as an IllegalStateException instead of being thrown.
     */
    fun downloadLanguage(language: String, listener: DownloadListener) =
        languageFiles(language) { files ->
            if (files != null) downloadLanguage(files, listener)
            else listener.onError(IllegalStateException("language not available: $language"))
        }

    /**
     * Unlike the overload above, this forces a manifest refresh and downloads only the dictionary
     * resource, into the given file.
     */
    fun downloadLanguage(language: String, destination: File, listener: DownloadListener) {
        refreshAvailableLanguages { languages ->
            val resource = languages?.get(language)?.dictionary
            if (resource != null) downloadExternalResource(resource, destination, listener)
            else listener.onError(IllegalStateException("language not available: $language"))
        }
    }

    fun downloadExternalResource(
        externalResource: LanguageExternalResource,
        destination: File,
        listener: DownloadListener
    ) = filesProvider.downloadExternalResource(destination, externalResource, listener)

    @Throws(IOException::class, InterruptedException::class)
    fun languageResourceFor(locale: String) = resourceProvider.languageResourceFor(locale)

    fun deleteLanguage(language: String) = resourceProvider.deleteLanguage(language)

    @Throws(IOException::class)
    fun storedLocales(): Set<String> = resourceProvider.storedLocales()

    companion object {
        // Lets callers list stored locales from a Context alone, without building a manager or
        // calling initialize.
        @Throws(IOException::class)
        fun storedLocales(context: Context): Set<String> = LanguageResourceProvider.storedLocales(context)
    }
}
