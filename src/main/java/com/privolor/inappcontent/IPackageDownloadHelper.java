/*
 * Groups string constants for the package download process: two folder paths, a .zip suffix, key
 * strings, and two nested classes of command and status values. PackageDownloadHelper implements
 * this interface, so it can use these names without qualifying them.
 */
package com.privolor.inappcontent;

/**
 * Constants for the content package download process
 */
public interface IPackageDownloadHelper {

    /**
     * Interface fields are implicitly public static final, so each value here is a compile-time
     * constant.
     */
    String FOLDER_LOCAL = "downloadedArchives/";
    String FOLDER_SERVER = "res/";
    String KEY_FULL_URL = "key_full_url";
    String KEY_ACTIONABLE_PAYLOAD = "actionable_payload";
    String KEY_PACKAGE_NAME = "package_name";

    String KEY_DIRECTORY_PATH = "directory";
    String PACKAGE_SUFFIX = ".zip";
    String KEY_DOWNLOAD_RESULT = "key_download_result";

    String KEY_PACKAGE_COMMAND = "command";

    /**
     * Classes nested in an interface are implicitly static, so these are reached as
     * IPackageDownloadHelper.PackageCommand.COMMAND_START without an instance.
     */
    class PackageCommand {
        public static final String COMMAND_CANCEL = "cancel";
        public static final String COMMAND_START = "start";
        public static final String COMMAND_PENDING_WIFI = "pending_wifi";
        public static final String COMMAND_CHECK_PENDING = "check_pending";
    }

    class PackageStatus {
        public static final String SUCCESS_DL = "download_success";
        public static final String SUCCESS_ZIP = "zip_success";
        public static final String PROGRESS = "download_progress";
        public static final String STARTED = "download_started";
        public static final String PENDING = "download_pending";
        public static final String NO_DOWNLOAD = "no_download";
        public static final String ERROR = "download_error";
    }

    String KEY_IS_IMAGE = "is_image";
    String KEY_PACKAGE_STATUS = "package_status";
    String KEY_PACKAGE_PROGRESS = "package_progress";
    String KEY_PACKAGE_UNZIP_PATH = "unzip_path";
    String KEY_STATUS_DUPLICATE = "package_duplicate";

}
