/*
 * Wraps possibly null app-link data; hasTargetPath is true only when data exists and its target
 * URI's last path segment is non-empty, so an empty() holder always answers false.
 */
package app.util;

import com.facebook.applinks.AppLinkData;

public class AppLinkHolder {
    public AppLinkData appLinkData;

    public static AppLinkHolder empty() {
        return new AppLinkHolder();
    }

    public static AppLinkHolder wrap(AppLinkData appLinkData) {
        final AppLinkHolder holder = new AppLinkHolder();
        holder.appLinkData = appLinkData;
        return holder;
    }

    public boolean hasTargetPath() {
          return appLinkData != null &&
                 StringUtils.isNotEmpty(appLinkData.getTargetUri().getLastPathSegment());

    }
}
