/*
 * Immutable download state, built only through three factories: progress, completion, or failure
 * with a message. Both the error and complete events report progress 100, so progress alone can't
 * tell them apart. isInProgress is true only when neither flag is set, which holds only for
 * ofProgress values.
 */
package app.download;

public class DownloadStatus {
    public final boolean complete;
    public final boolean failed;
    public final int progress;
    public final String message;

    private DownloadStatus(boolean complete, boolean failed, int progress, String message) {
        this.complete = complete;
        this.failed = failed;
        this.progress = progress;
        this.message = message;
    }

    public static DownloadStatus ofError(String errorMessage) {
        return new DownloadStatus(false, true, 100, errorMessage);
    }

    public static DownloadStatus ofProgress(int progress) {
        return new DownloadStatus(false, false, progress, "");
    }

    public static DownloadStatus ofComplete() {
        return new DownloadStatus(true, false, 100, "");
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isInProgress() {
        return !isFailed() && !isComplete();
    }

    public boolean isComplete() {
        return complete;
    }
}
