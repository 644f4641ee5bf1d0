package com.ixlerel.dev529291.app900654;

/**
 * State of a playlist manager. The names are stored in shared preferences and sent as the STATUS
 * extra, then read back with valueOf, so renaming a constant breaks saved and sent values.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
