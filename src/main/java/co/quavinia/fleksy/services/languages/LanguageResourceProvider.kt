/*
 * Builds descriptions of the language resource archives that are bundled under the app's assets or
 * downloaded into the device files directory, reading each archive's version and keyboard layouts
 * through the engine interface. A full scan runs on the RxJava io scheduler and its result arrives
 * on the main thread as a map keyed by locale, which is cached. Callers that ask while a scan is
 * running have their callbacks queued, and all of them are answered together. A single locale can
 * also be loaded directly from disk, and the class builds the download file paths and deletes
 * archives.
 */
package co.quavinia.fleksy.services.languages

import android.content.Context
import android.util.Log
import co.quavinia.fleksy.services.extensions.deviceContext
import co.quavinia.fleksy.services.interfaces.ServicesEngineInterface
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Provider

class LanguageResourceProvider(private val context: Context, private val apiManagerProvider: Provider<ServicesEngineInterface>) {

    /**
     * Lazy, so the provider is asked for the engine only when an archive is first read.
     */
    private val apiManager by lazy { apiManagerProvider.get() }

    /**
     * Null until a scan succeeds; a failed scan leaves it as it was.
     */
    private var languageResources: Map<LocaleString, LanguageResource>? = null

    /**
     * Starts out disposed so the first refresh launches a scan; a new scan is launched only when
     * this one reports disposed.
     */
    private var disposable: Disposable = Disposables.disposed()
    /**
     * Callbacks waiting for the current scan; each is called once and then removed.
     */
    private val callbacks = mutableListOf<((Map<LocaleString, LanguageResource>?) -> Unit)>()

    /**
     * A null filter keeps every name, and a missing assets folder yields an empty list.
     */
    private fun assetsOf(filter: ((String) -> Boolean)?) = (context.assets.list(ASSETS_PATH).orEmpty()).filter { filter == null || filter(it) }

    private val assetResourceFilenames
        get() = assetsOf { s -> s.isResource() }

    private fun assetLanguageResources() = assetResourceFilenames.map { filename -> assetLanguageResource(filename) }

    /**
     * Bundled archives sit inside the APK, so they are read through the asset's file descriptor,
     * with the start offset and length marking the entry; the descriptor is closed in finally even
     * if the engine throws.
     */
    private fun assetLanguageResource(assetName: String): LanguageResource {
        val path = "$ASSETS_PATH${File.separator}$assetName"
        val descriptor = context.assets.openFd(path)
        try {
            val version = apiManager.languagePackVersionFD(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            val locale = assetName.extractLocaleFromFilename()
            val version_ = parseVersionStringToArray(version)
            val keyboardLayouts = apiManager.resourceKeyboardFDNames(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length).orEmpty().toList()
            // Without a default from the engine the first layout is used, so an archive with no
            // layouts throws here.
            val defaultKeyboardLayout = apiManager.defaultKeyboardFDName(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length) ?: keyboardLayouts.first()
            return LanguageResource(locale, version_, keyboardLayouts.layoutsWithoutDefault(), defaultKeyboardLayout, path, true)
        } finally {
            descriptor.close()
        }
    }

    private fun downloadsOf(path: String, filter: ((String) -> Boolean)?) =
            (File(path).listFiles()?.toList().orEmpty()).filter { file -> filter == null || filter(file.name) }

    private val downloadedResourceFiles
        get() = downloadsOf(resourceFilesPath) { s -> s.isResource() }

    private fun downloadedLanguageResources() = downloadedResourceFiles.map { file -> downloadedLanguageResource(file) }

    private fun downloadedLanguageResource(downloadFile: File): LanguageResource {
        val path = downloadFile.absolutePath
        val versionString = apiManager.languagePackVersion(path)
        val locale = downloadFile.name.extractLocaleFromFilename()
        val version = parseVersionStringToArray(versionString)
        val keyboardLayouts = apiManager.resourceKeyboardNames(path).orEmpty().toList()
        val defaultKeyboardLayout = apiManager.defaultKeyboardName(path) ?: keyboardLayouts.first()
        return LanguageResource(locale, version, keyboardLayouts.layoutsWithoutDefault(), defaultKeyboardLayout, path, false)
    }

    /**
     * On a cache miss this scans disk synchronously on the calling thread and does not store the
     * result.
     */
    fun languageResourceFor(locale: LocaleString) = languageResources?.get(locale) ?: loadLanguageResource(locale)

    // Picks the newest version among the downloaded and the bundled resource for the locale
    private fun loadLanguageResource(locale: LocaleString): LanguageResource? {
        val downloadedFile = downloadedResourceFiles.firstOrNull { file -> file.name.extractLocaleFromFilename() == locale }
        val assetFilename = assetResourceFilenames.firstOrNull { filename -> filename.extractLocaleFromFilename() == locale }
        // Returns null when neither a downloaded nor a bundled archive matches the locale.
        return listOfNotNull(downloadedFile?.let { downloadedLanguageResource(it) }, assetFilename?.let { assetLanguageResource(it) }).maxByOrNull { it.version }
    }

    private fun onResult(map: Map<LocaleString, LanguageResource>?) {
        callbacks.forEach { it(map) }
        callbacks.clear()
    }

    /**
     * With a cached map the callback runs at once on the caller's thread; otherwise it waits for a
     * scan.
     */
    fun storedLanguages(callback: ((Map<LocaleString, LanguageResource>?) -> Unit)? = null) {
        val resources = languageResources
        if (resources != null) {
            callback?.invoke(resources)
        } else {
            refreshStoredLanguages(callback)
        }
    }

    /**
     * Unlike storedLanguages, this ignores the cache, but it joins a scan that is already running
     * instead of starting another.
     */
    fun refreshStoredLanguages(callback: ((Map<LocaleString, LanguageResource>?) -> Unit)? = null) {
        callback?.let { callbacks.add(callback) }
        if (disposable.isDisposed) {
            // This resolves to the private no-argument storedLanguages, because Kotlin prefers the
            // overload that needs no default arguments.
            disposable = Single.fromCallable { storedLanguages() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::onSuccess, ::onError)
        }
    }

    /**
     * Sorting by ascending version matters: associateBy keeps the last entry per locale, so the
     * newest wins, e.g. a bundled de at 1.2.0 and a downloaded de at 1.3.0 leave the downloaded
     * one in the map.
     */
    private fun storedLanguages() = (assetLanguageResources() + downloadedLanguageResources()).sortedBy { it.version }

    internal fun onSuccess(list: List<LanguageResource>) {
        languageResources = list.associateBy { it.locale }
        languageResources.let { onResult(languageResources) }
    }

    /**
     * Waiting callbacks get null, so they must handle a failed scan.
     */
    internal fun onError(e: Throwable) {
        Log.w("Fleksy", "Error loading language resource: ${e.message}", e)
        onResult(null)
    }

    /**
     * Removes both the temporary and the final archive for the locale; File.delete just returns
     * false when a file is missing.
     */
    fun deleteLanguage(language: LocaleString) {
        resourceFileFor(language, TEMP_PREFIX).delete()
        resourceFileFor(language).delete()
    }

    /**
     * Creates the parent folders as a side effect, even when the file is only going to be deleted.
     */
    private fun fileFor(filename: String) = File(filename).also { it.parentFile?.mkdirs() }

    /**
     * Reads only file names, not versions, and bypasses the cache.
     */
    fun storedLocales(): Set<LocaleString> = (downloadedResourceFiles.map { it.name.extractLocaleFromFilename() } + assetResourceFilenames.map { it.extractLocaleFromFilename() }).toSet()

    fun getFilesPath(): String = context.deviceContext.filesDir.absolutePath

    // Layout names starting with "*" are left out
    private fun List<String>.layoutsWithoutDefault() = filter { !it.startsWith("*") }

    /**
     * For example, language en-US with TEMP_PREFIX gives
     * <filesDir>/Resources/temp_resourceArchive-en-US.jet.
     */
    fun resourceFileFor(language: LocaleString, prefix: String = "") = fileFor("$resourceFilesPath${File.separator}$prefix$RESOURCE_PREFIX$language$RESOURCE_SUFFIX")

    private val resourceFilesPath
        get() = "${getFilesPath()}${File.separator}$RESOURCES_DOWNLOAD_PATH"

    companion object {
        private const val ASSETS_PATH = "encrypted"
        private const val RESOURCE_PREFIX = "resourceArchive-"
        private const val RESOURCE_SUFFIX = ".jet"
        private const val RESOURCES_DOWNLOAD_PATH = "Resources"
        const val TEMP_PREFIX = "temp_"

        /**
         * Temporary files begin with temp_, so they fail this check and are left out of every
         * scan.
         */
        internal fun String.isResource() = startsWith(RESOURCE_PREFIX) && endsWith(RESOURCE_SUFFIX)

        private fun parseVersionStringToArray(versionString: String?): List<Int> = (versionString ?: "0.0.0").split(".").let { parts -> if (parts.isEmpty()) listOf(0, 0, 0) else parts.take(3).map { item -> item.toIntOrNull() ?: 0 } }

        /**
         * Does the same work as storedLocales for callers that have only a Context and no provider
         * instance.
         */
        fun storedLocales(context: Context): Set<LocaleString> = ((File("${context.deviceContext.filesDir.absolutePath}${File.separator}$RESOURCES_DOWNLOAD_PATH").listFiles()
                ?.toMutableList()?.filter { file -> file.name.isResource() }?.map { it.name.extractLocaleFromFilename() }
                ?.toList()).orEmpty() + (context.assets.list(ASSETS_PATH)?.toList()?.filter { it.isResource() }?.map { it.extractLocaleFromFilename() }.orEmpty())).toSet()

        /**
         * For example, "resourceArchive-fr-FR.jet" gives "fr-FR".
         */
        private fun LocaleString.extractLocaleFromFilename() = substringAfter(RESOURCE_PREFIX).substringBefore(RESOURCE_SUFFIX)
    }
}
