/*
 * Binds one bucket and key to the file-download support inherited from AmazonS3FileProvider.
 */
package co.quavinia.fleksy.services.amazon

class AmazonFileDownloader(override val bucketName: String,
                           override val key: String,
                           clientWrapper: AmazonS3ClientWrapper) : AmazonS3FileProvider<Any>(clientWrapper)
