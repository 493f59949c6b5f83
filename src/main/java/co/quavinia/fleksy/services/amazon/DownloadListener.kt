package co.quavinia.fleksy.services.amazon

/**
 * Download listener
 */
abstract class DownloadListener {
  /**
   * Is called when new progress is reported
   * @param bytesCurrent amount of bytes currently loaded
   * @param bytesTotal amount of bytes to load
   */
  open fun onProgress(bytesCurrent: Long, bytesTotal: Long) {}

  /**
   * Is called when download is completed
   */
  open fun onComplete() {}

  /**
   * Is called when error is occurred during downloading
   */
  open fun onError(error: Throwable) {}
}
