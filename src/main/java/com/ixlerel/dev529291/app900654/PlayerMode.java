package com.ixlerel.dev529291.app900654;

/**
 * How the player gets its audio. Stored by name in the preferences PodcastPreferences reads.
 */
public enum PlayerMode {
    STREAM
}
