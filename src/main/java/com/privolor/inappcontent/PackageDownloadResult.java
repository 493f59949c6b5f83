/*
 * Outcome of a download: success is true with a null error, or false with the Throwable that
 * stopped it, such as a cancellation.
 */
package com.privolor.inappcontent;

import java.io.Serializable;

public class PackageDownloadResult implements Serializable {

    public boolean success;
    public Throwable error;

    PackageDownloadResult() {
        this.success = true;
    }

    PackageDownloadResult(Throwable error) {
        this.success = false;
        this.error = error;
    }
}
