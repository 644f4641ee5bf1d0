package com.ixlerel.dev529291.app900654;

public interface TrackInfoListener {
    /**
     * Called on the main thread; all values are null when the track could not be read, and each
     * one is null when the track lacks that tag.
     */
    void onTrackInfo(String title, String album, String artist, String year);
}
