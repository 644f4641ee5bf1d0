package com.ixlerel.dev529291.app900654;

/**
 * Stand-in for the analytics service, which is not rebuilt: no analytics data is collected, so
 * analytics reads as disabled.
 */
public final class AnalyticsSettings {
    public static boolean isEnabled() {
        return false;
    }
}
