package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersion {
    /**
     * versionName of the app's own package, as the package manager reports it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
