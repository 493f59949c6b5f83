/*
 * Downloads a language's dictionary resources from a storage bucket into temporary files, then
 * keeps only those whose MD5 checksum matches. initialize must run before any download, because
 * downloadExternalResource reads the lateinit bucket. downloadLanguage pairs each resource with a
 * "temp_" file and wraps the caller's listener in a CompoundDownloadListener. That listener's
 * callback passes its success flag to onLanguageFilesDownloaded, which moves validated files to
 * their final paths or deletes them.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.amazon.AmazonFileDownloader
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.amazon.CompoundDownloadListener
import co.quavinia.fleksy.services.amazon.CompoundableDownloadListener
import co.quavinia.fleksy.services.amazon.DownloadListener
import co.quavinia.fleksy.services.languages.models.LanguagesManifest.LanguageExternalResource
import co.quavinia.fleksy.services.languages.models.LanguagesManifest.LanguageResourceType
import java.io.File
import java.security.MessageDigest

class LanguageFilesProvider(private val clientWrapper: AmazonS3ClientWrapper,
                            private val resourceProvider: LanguageResourceProvider) {

    /**
     * Reading this before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var bucket: String

    fun initialize(bucket: String) {
        this.bucket = bucket
    }

    /**
     * A null expected checksum passes even for a missing file. Otherwise the whole file is read
     * into memory and its MD5 is compared, case-sensitively, as a lowercase hex string.
     */
    private fun checksumValidation(file: File, validChecksum: String?): Boolean {
        if (validChecksum == null) {
            return true
        }

        if (!file.exists() ) {
            return false
        }

        val digest = MessageDigest.getInstance("MD5").digest(file.readBytes())

        // Lowercase hex string of the MD5 digest
        val checksum = digest.map {
            // Negative bytes print unsigned, so -1 gives "ff" and 10 gives "0a".
            String.format("%02x", it)
        }.joinToString("")

        return checksum == validChecksum
    }

    /**
     * Only DICTIONARY resources map to a file. Prefix "temp_" yields the download target and the
     * empty default yields the final path; any other type returns null.
     */
    private fun languageFilePath(languageExternalResource: LanguageExternalResource, prefix: String = ""): File? {
        return when (languageExternalResource.type) {
            LanguageResourceType.DICTIONARY -> resourceProvider.resourceFileFor(languageExternalResource.language, prefix)
            else -> null
        }

    }

    // Moves valid downloaded temp files to their final location and deletes the rest;
    // returns false if a validated file is missing.
    private fun onLanguageFilesDownloaded(files: List<Pair<LanguageExternalResource, File>>, success: Boolean): Boolean {
        var allSuccess = true
        for (pair in files) {
            val resource = pair.first
            val file = pair.second
            // When the overall download failed, every temp file is deleted, whatever its checksum.
            if (success && checksumValidation(file, resource.checksum)) {
                // A resource with no checksum passes validation without its file existing, so the
                // missing file is caught here.
                if (file.exists()) {
                    languageFilePath(resource)?.let {
                        file.renameTo(it)
                    }
                } else {
                    allSuccess = false
                }
            } else {
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        return allSuccess
    }

    fun downloadExternalResource(destination: File, languageExternalResource: LanguageExternalResource, listener: DownloadListener): AmazonFileDownloader {
        val downloader = AmazonFileDownloader(bucket, languageExternalResource.path, clientWrapper)
        downloader.download(destination, listener)
        return downloader
    }

    fun downloadLanguage(languageFiles: LanguageResourceFiles, downloadListener: DownloadListener) {

        val filesToDownload = arrayListOf<Pair<LanguageExternalResource, File>>()
        for (entry in languageFiles.files) {
            val externalResource = entry.value
            // Resources with no file path are dropped and never downloaded.
            languageFilePath(externalResource, "temp_")?.let {
                filesToDownload.add(Pair(externalResource, it))
            }
        }

        val compoundListener = CompoundDownloadListener(downloadListener, {
            onLanguageFilesDownloaded(filesToDownload, it)
        })

        for (pair in filesToDownload) {
            // Each download gets its own listener, carrying the resource size, that reports into
            // the shared compound listener.
            val listener = CompoundableDownloadListener(compoundListener, pair.first.size)
            downloadExternalResource(pair.second, pair.first, listener)
        }

        // No downloader was started, so the caller is told of the failure directly instead of
        // through the compound listener.
        if (filesToDownload.isEmpty()) {
            downloadListener.onError(IllegalStateException("No files to download"))
        }
    }

}
