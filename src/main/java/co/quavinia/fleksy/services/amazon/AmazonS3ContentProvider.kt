/*
 * Downloads one S3 object, parses it with a subclass's parse, and caches the result in content.
 * get serves the cache or calls refresh. refresh queues the caller's callback and, unless a
 * request is already running, runs the identity lookup and parsing on an I/O thread, then delivers
 * the result on the main thread. onProcessed stores the result and onError logs the failure. Both
 * then pass the result, or null on failure, to every queued callback and empty the queue.
 */
package co.quavinia.fleksy.services.amazon

import android.util.Log
import com.amazonaws.services.s3.model.S3Object
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader

abstract class AmazonS3ContentProvider<T>(private val clientWrapper: AmazonS3ClientWrapper) {

    /**
     * Starts disposed so the first refresh always subscribes.
     */
    private var disposable: Disposable = Disposables.disposed()
    private val callbacks = mutableListOf<(T) -> Unit>()
    var content: T? = null

    abstract val bucketName: String
    abstract val key: String

    open fun parse(): T {
        throw IllegalArgumentException("Parse not implemented")
    }

    /**
     * Every access fetches the object again from S3; it is null when the object has no content
     * stream.
     */
    val reader: InputStreamReader?
        get() {
            val s3Object = getS3Object()
            if (s3Object != null) {
                val inputStream = s3Object.objectContent
                if (inputStream != null) {
                    return InputStreamReader(inputStream, Charsets.UTF_8)
                }
            }
            return null
        }

    private fun refreshIdentityAndParse(emitter: SingleEmitter<T>) {
        refreshIdentity {
            try {
                val processed = parse()
                // RxJava does not accept null in onSuccess, so a null result becomes an error
                // instead.
                if (processed != null) {
                    emitter.onSuccess(processed)
                } else {
                    emitter.onError(IllegalStateException("Parsed content is null"))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    private fun refreshIdentity(callback: ((String?) -> Unit)?) {
        return clientWrapper.identityId { callback?.invoke(it) }
    }

    private fun getS3Object(): S3Object? =
            clientWrapper.client.getObject(bucketName, key)

    // Callbacks also receive null when the download failed.
    @Suppress("UNCHECKED_CAST")
    private fun onContentUpdated(content: T?) {
        for (callback in callbacks) {
            callback(content as T)
        }
        callbacks.clear()
    }

    internal fun onError(e: Throwable) {
        Log.w("Keyboard", "Error downloading content: " + e.message, e)
        onContentUpdated(null)
    }

    internal fun onProcessed(content: T) {
        this.content = content
        onContentUpdated(content)
    }

    /**
     * Runs parse on the calling thread and does not store the result in content.
     */
    fun blockingGet(): T = content ?: parse()

    fun get(callback: ((T) -> Unit)? = null) {
        val cachedContent = content
        if (cachedContent != null) {
            callback?.invoke(cachedContent)
        } else {
            refresh(callback)
        }
    }

    fun refresh(callback: ((T) -> Unit)? = null) {
        if (callback != null) {
            callbacks.add(callback)
        }
        // A callback added while a request is still subscribed just waits for that request's
        // result.
        if (disposable.isDisposed) {
            disposable = Single.create<T> { emitter -> refreshIdentityAndParse(emitter) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ this.onProcessed(it) }, { this.onError(it) })
        }
    }

    /**
     * Only clears the cache, so the next get fetches again.
     */
    fun resetContent() {
        content = null
    }

}
