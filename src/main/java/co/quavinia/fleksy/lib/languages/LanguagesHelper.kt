package co.quavinia.fleksy.lib.languages

import android.content.Context
import co.quavinia.fleksy.lib.api.FleksyApiClient
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.amazon.DownloadListener
import co.quavinia.fleksy.services.languages.CoreLanguageConfiguration
import co.quavinia.fleksy.services.languages.CoreLanguageManager
import co.quavinia.fleksy.services.languages.LanguageResourceFiles
import com.sylato.fleksy.api.FleksyAPI
import com.sylato.fleksy.api.shared.FileDescriptorData
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import u4.ApiEngineAdapter
import u4.ServicesEngineAdapter

object LanguagesHelper {

    /**
     * Loads the native Fleksy library once, the first time this object is used.
     */
    init {
        System.loadLibrary("Fleksy")
    }

    /**
     * Strips the "*" default marker so callers only see plain layout names.
     */
    private fun cleanLayoutList(layouts: List<String>) = layouts.map {
        it.replace("*", "")
    }

    /**
     * A "*" marks the default layout; the name before it is returned, e.g. ["QWERTY", "AZERTY*"]
     * gives "AZERTY". With no marker the first layout wins, and an empty list gives an empty
     * string.
     */
    private fun defaultLayout(layouts: List<String>): String = layouts.firstOrNull { "*" in it }
        ?.substringBefore("*")
        ?: layouts.firstOrNull().orEmpty()

    /**
     * Each call builds and initializes a new manager; none is shared between requests.
     */
    private fun getCoreLanguageManager(context: Context) = CoreLanguageManager(
        context,
        AmazonS3ClientWrapper(context),
        servicesEngineProvider = { ServicesEngineAdapter(ApiEngineAdapter(FleksyApiClient(context))) },
    ).apply {
        // Drops any suffix after "-" and turns the rest into numbers, e.g. "3.18.1" becomes [3,
        // 18, 1]; a non-numeric part would throw NumberFormatException.
        val sdkVersion = "3.18.1".split("-")[0].split(".").map { it.toInt() }
        initialize(
            CoreLanguageConfiguration(
                buildType = "release",
                sdkVersion = sdkVersion,
            ),
        )
    }

    /**
     * Retrieve the list of available languages from the remote API.
     *
     * @param applicationContext the application context.
     * @param callback the callback to execute when the request is finished.
     */
    fun availableLanguages(
        applicationContext: Context,
        callback: (Result<List<RemoteLanguage>>) -> Unit,
    ) {
        val coreLanguageManager = getCoreLanguageManager(applicationContext)
        // A null map is the only failure signal; languages without a dictionary entry are skipped,
        // not reported as errors.
        coreLanguageManager.refreshAvailableLanguages { languages ->
            if (languages != null) {
                val data = languages
                    .values
                    .map(LanguageResourceFiles::dictionary)
                    .filterNotNull()
                    .map { RemoteLanguage(it.language, it.version.toString(), it.size) }
                callback(Result.success(data))
            } else {
                callback(Result.failure(IOException("Languages download error")))
            }
        }
    }

    /**
     * Suspends the caller and retrieves the list of available languages from the remote API.
     *
     * Prefer using [availableLanguages] with a callback when possible.
     *
     * @param applicationContext the application context.
     */
    suspend fun availableLanguages(applicationContext: Context): Result<List<RemoteLanguage>> =
        suspendCancellableCoroutine { cont ->
            availableLanguages(applicationContext) { cont.resume(it) }
        }

    /**
     * Downloads a language file to the specified [destination].
     *
     * @param applicationContext the application context.
     * @param language code for the desired language in [availableLanguages].
     * @param destination the file destination.
     * @param detailedProgress is a lambda function that reports
     * back the downloaded and total sizes of the file.
     * @param callback the callback to execute when the request is finished.
     */
    fun downloadLanguageFile(
        applicationContext: Context,
        language: String,
        destination: File,
        detailedProgress: ((downloadedSize: Long, totalSize: Long) -> Unit)? = null,
        callback: (Result<Unit>) -> Unit
    ) {
        val coreLanguageManager = getCoreLanguageManager(applicationContext)
        coreLanguageManager.downloadLanguage(
            language = language,
            languageFile = destination,
            listener = object : DownloadListener() {
                // The base listener runs before the caller is notified, here and in the two
                // overrides below.
                override fun onComplete() {
                    super.onComplete()
                    callback(Result.success(Unit))
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    callback(Result.failure(error))
                }

                override fun onProgress(downloaded: Long, total: Long) {
                    super.onProgress(downloaded, total)
                    // Progress is reported only when a lambda was given; completion still arrives
                    // through callback.
                    detailedProgress?.invoke(downloaded, total)
                }
            }
        )
    }

    /**
     * Downloads a language file to the specified [destination] by
     * suspending the caller until it's done.
     *
     * Prefer using [downloadLanguageFile] with a callback when possible.
     *
     * @param applicationContext the application context.
     * @param language code for the desired language in [availableLanguages].
     * @param destination the file destination.
     * @param detailedProgress is a lambda function that reports
     * back the downloaded and total sizes of the file.
     */
    suspend fun downloadLanguageFile(
        applicationContext: Context,
        language: String,
        destination: File,
        detailedProgress: ((downloadedSize: Long, totalSize: Long) -> Unit)? = null
    ): Result<Unit> = suspendCancellableCoroutine { cont ->
        downloadLanguageFile(applicationContext, language, destination, detailedProgress) { cont.resume(it) }
    }

    /**
     * Retrieves metadata information from the provided language file [fileDescriptor].
     *
     * @param fileDescriptor targeted language file.
     * @param startOffset start offset to retrieve information.
     * @param length length to retrieve information.
     * @return [LocalLanguage] object containing relevant metadata.
     */
    fun getMetadataFromLanguage(
        fileDescriptor: FileDescriptor,
        startOffset: Long,
        length: Long
    ): LocalLanguage {
        // Unlike the path overload, no isValidLanguagePack check runs first.
        val metaData =
            FleksyAPI.getJetFileMetaData(FileDescriptorData(fileDescriptor, startOffset, length))
        // The raw names keep their "*" marker for defaultLayout; availableLayouts gets them
        // cleaned.
        return LocalLanguage(
            locale = metaData.locale,
            version = metaData.version,
            availableLayouts = cleanLayoutList(metaData.keyboardNames.toList()),
            defaultLayout = defaultLayout(metaData.keyboardNames.toList())
        )
    }

    /**
     * Retrieves metadata information from the provided language file [path].
     *
     * @param path targeted language file path.
     * @return [LocalLanguage] object containing relevant metadata.
     */
    fun getMetadataFromLanguage(
        path: String
    ): LocalLanguage? {
        // Files that are not a valid language pack yield null and their metadata is never read.
        return if (FleksyAPI.isValidLanguagePack(path)) {
            val metaData =
                FleksyAPI.getJetFileMetaData(FileDescriptorData(path))
            LocalLanguage(
                locale = metaData.locale,
                version = metaData.version,
                availableLayouts = cleanLayoutList(metaData.keyboardNames.toList()),
                defaultLayout = defaultLayout(metaData.keyboardNames.toList())
            )
        } else null
    }
}
