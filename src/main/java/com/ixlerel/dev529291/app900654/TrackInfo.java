package com.ixlerel.dev529291.app900654;

import android.graphics.PorterDuff;

/**
 * What is known of a track: its title, and for a live stream the status page values. A playlist
 * row shows the title with its icon in iconColor.
 */
public class TrackInfo extends TrackPresenter {
    public CharSequence title;
    /**
     * 0 (transparent) hides the row's icon.
     */
    public int iconColor;
    public StreamMetadata metadata;

    public static void setIconColor(TintableImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
