/*
 * Parses an S3 object's UTF-8 text as JSON into clazz with Gson.
 */
package co.quavinia.fleksy.services.amazon

import com.google.gson.Gson

abstract class AmazonJsonContent<T>(private val clazz: Class<T>,
                                    private val gson: Gson,
                                    clientWrapper: AmazonS3ClientWrapper) : AmazonS3ContentProvider<T>(clientWrapper) {

    override fun parse(): T {
        // use closes the reader and its S3 stream even when Gson throws.
        return reader.use { gson.fromJson<T>(it, clazz) }
    }
}
