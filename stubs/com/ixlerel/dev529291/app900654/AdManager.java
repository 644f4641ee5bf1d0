package com.ixlerel.dev529291.app900654;

/**
 * Stand-in for the ad service, which is not rebuilt: the app shows no ads, so these calls have
 * nothing to load or show.
 */
public final class AdManager {
    /**
     * The screen's content is ready; the ad service would load its content ad here.
     */
    public static void onContentLoaded() {
    }

    /**
     * The screen restarts; the ad service would refresh its ads here.
     */
    public static void onRestart() {
    }
}
