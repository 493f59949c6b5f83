/*
 * Combines several per-file download listeners into one outer listener. Each child is registered
 * with a FileDownloadState. Progress events update that state and forward totals summed across all
 * states. The outer onComplete fires once every registered state is completed and the optional
 * callback accepts, while only the first error is forwarded.
 */
package co.quavinia.fleksy.services.amazon

class CompoundDownloadListener(
    private val downloadListener: DownloadListener,
    private val successCallback: ((Boolean) -> Boolean)? = null
) : DownloadListener() {
    private val progressMap = mutableMapOf<DownloadListener, FileDownloadState>()

    fun addListener(listener: DownloadListener, expectedSize: Long = 0) {
        // Registering the same listener again replaces its state with fresh zeros.
        progressMap[listener] = FileDownloadState(bytesTotal = expectedSize)
    }

    fun getProgress(): Map<DownloadListener, FileDownloadState> = progressMap

    fun onComplete(listener: DownloadListener) {
        progressMap[listener]?.apply {
            completed = true
        }

        // if there is any file still remaining, do not continue
        if (progressMap.any { !it.value.completed }) {
            // Reached with states (done, pending); an empty map never stops here, so completion
            // proceeds.
            return
        }


        // else download completed successfully
        if (successCallback != null && !successCallback(true)) {
            this@CompoundDownloadListener.downloadListener.onError(IllegalStateException("Not all files where download successfully"))
        } else {
            this@CompoundDownloadListener.downloadListener.onComplete()
        }
    }

    fun onError(listener: DownloadListener, error: Throwable) {
        // if there is no previous file that has already reported an error
        // report this error
        if (progressMap.all { !it.value.error }) {
            successCallback?.invoke(false)
            this@CompoundDownloadListener.downloadListener.onError(error)
        }

        // store that this particular file has an error
        progressMap[listener]?.error = true
    }

    fun onProgress(listener: DownloadListener, bytesCurrent: Long, bytesTotal: Long) {
        progressMap[listener]?.bytesCurrent = bytesCurrent
        progressMap[listener]?.bytesTotal = bytesTotal

        // States (50,100) and (0,200) forward onProgress(50, 300).
        this@CompoundDownloadListener.downloadListener
                .onProgress(progressMap.values.sumOf { it.bytesCurrent },
                        progressMap.values.sumOf { it.bytesTotal })
    }

    data class FileDownloadState(var bytesCurrent: Long = 0, var bytesTotal: Long = 0, var completed: Boolean = false, var error: Boolean = false)
}
