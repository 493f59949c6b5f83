/*
 * Starts a transfer-utility download of bucketName/key into a local file and reports its outcome
 * to a DownloadListener. Transfer states map to listener calls: COMPLETED goes to onComplete,
 * CANCELED and FAILED go to onError, and progress passes straight through.
 * CompletableDownloadListener bridges those calls to an RxJava Completable and also tells an
 * optional callback whether the download succeeded.
 */
package co.quavinia.fleksy.services.amazon

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import io.reactivex.CompletableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.io.File

abstract class AmazonS3FileProvider<out T>(private val clientWrapper: AmazonS3ClientWrapper) {

    abstract val bucketName: String
    abstract val key: String

    private var disposable: Disposable = Disposables.disposed()
    private val callbacks = mutableListOf<(T) -> Unit>()

    fun download(destination: File, listener: DownloadListener) {
        clientWrapper.transferUtility.download(bucketName, key, destination).setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState?) {
                // Any other state produces no listener call.
                when (state) {
                    TransferState.CANCELED -> listener.onError(IllegalStateException("canceled"))
                    TransferState.FAILED -> listener.onError(IllegalStateException("failed"))
                    TransferState.COMPLETED -> listener.onComplete()
                    else -> {
                    }
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                listener.onProgress(bytesCurrent, bytesTotal)
            }

            override fun onError(id: Int, e: Exception?) {
                // A null exception is replaced so the listener always receives a Throwable.
                listener.onError(e ?: IllegalStateException("unknown error"))
            }
        })
    }

    class CompletableDownloadListener(private val emitter: CompletableEmitter, private val callback: ((Boolean) -> Unit)? = null) : DownloadListener() {

        override fun onComplete() {
            // The callback runs before the emitter, with true on completion and false on error.
            callback?.invoke(true)
            emitter.onComplete()
        }

        override fun onError(error: Throwable) {
            callback?.invoke(false)
            emitter.onError(error)
        }
    }
}
