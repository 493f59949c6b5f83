/*
 * Supplies the languages manifest stored as JSON under the key v2/manifest.json in an S3 bucket,
 * with fetching and parsing left to the base class. initialize must set the bucket before
 * bucketName is read, or the lateinit field throws.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.amazon.AmazonJsonContent
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.languages.models.LanguagesManifest
import com.google.gson.Gson

class LanguagesManifestProvider(gson: Gson, clientWrapper: AmazonS3ClientWrapper) : AmazonJsonContent<LanguagesManifest>(LanguagesManifest::class.java, gson, clientWrapper) {

    private lateinit var _bucketName: String
    override val bucketName
        get() = _bucketName

    override val key = "v2/manifest.json"

    private var isInitialised = false

    /**
     * Only the first call has any effect; later calls with another bucket are ignored.
     */
    fun initialize(bucket: String) {
        if (!isInitialised){
            _bucketName = bucket
            resetContent()
            isInitialised = true
        }
    }

}
