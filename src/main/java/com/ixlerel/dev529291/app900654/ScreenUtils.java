package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Screen size and theme look-ups.
 */
public final class ScreenUtils {

    /**
     * Colour of a theme attribute, e.g. R.attr.colorPrimaryDark for the status bar.
     */
    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    /**
     * Colour the context's theme gives the attribute; a colour state list gives its default
     * colour, a missing attribute 0.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Resource id the context's theme gives the attribute (e.g. a style), 0 when absent.
     */
    public static int getAttrResourceId(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    /**
     * The context with the theme laid over its own theme.
     */
    public static Context getThemedContext(Context context, int themeRes) {
        return new ContextThemeWrapper(context, themeRes);
    }

    /**
     * Colour the theme tints toolbar icons with (colorControlNormal).
     */
    public static int getIconColor(Context context) {
        return getAttrColor(context, R.attr.colorControlNormal);
    }

    /**
     * The icon colour faded by the theme's disabled alpha, for controls that are switched off.
     */
    public static int getInactiveColor(Context context, int iconColor) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
        return ColorUtils.setAlphaComponent(iconColor, Math.round(Color.alpha(iconColor) * value.getFloat()));
    }

    /**
     * Tablets are screens at least 600dp wide in their smallest width.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
