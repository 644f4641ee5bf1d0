package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image whose colour the binding sets (TrackInfo.setIconColor).
 */
public class TintableImageView extends ImageView {

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
