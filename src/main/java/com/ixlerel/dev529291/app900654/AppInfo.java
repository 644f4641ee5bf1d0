package com.ixlerel.dev529291.app900654;

import android.content.Context;

public final class AppInfo {
    /**
     * The app's label from the manifest. The colour is not part of a plain-text name.
     */
    public static String getAppName(Context context, int color) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's default colour: colorPrimary of the context's theme.
     */
    public static int getDefaultColor(Context context) {
        return ScreenUtils.getAttrColor(context, R.attr.colorPrimary);
    }
}
