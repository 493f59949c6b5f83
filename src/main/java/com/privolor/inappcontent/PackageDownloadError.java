/*
 * Exception that pairs a numeric code with its message, such as an HTTP status and a response
 * body.
 */
package com.privolor.inappcontent;

public class PackageDownloadError extends Exception {

    public int code;

    public PackageDownloadError(int code, String msg) {
        super(msg);
        this.code = code;
    }

}
