package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UrlOpener {
    /**
     * Opens the url in a browser; throws ActivityNotFoundException when no app can view it.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
