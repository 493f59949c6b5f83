package co.quavinia.fleksy.services.amazon

/**
 * Allows multiple DownloadListener to be bundled together
 * CompoundDownloadListener will pool all listeners
 * and will give just a one for party
 */
class CompoundableDownloadListener(    private val compoundListener: CompoundDownloadListener, expectedSize: Long = 0) : DownloadListener() {
    /**
     * Registering on construction means an instance whose download never finishes blocks overall
     * completion.
     */
    init {
        compoundListener.addListener(this, expectedSize)
    }

    override fun onComplete() {
        compoundListener.onComplete(this)
    }

    override fun onError(error: Throwable) {
        compoundListener.onError(this, error)
    }

    override fun onProgress(bytesCurrent: Long, bytesTotal: Long) {
        compoundListener.onProgress(this, bytesCurrent, bytesTotal)
    }
}
