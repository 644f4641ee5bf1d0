package com.ixlerel.dev529291.app900654;

/**
 * Static switches of the audio cache. With caching off nothing is queued or deleted, and locked
 * entries are unlocked. With refresh on, entries left QUEUED (for example by an earlier run) are
 * downloaded when the activity reconciles its list with the cache.
 */
public class CachePrefs {
    static boolean enabled = true;
    static boolean refreshEnabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isRefreshEnabled() {
        return refreshEnabled;
    }
}
