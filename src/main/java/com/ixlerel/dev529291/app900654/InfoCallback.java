package com.ixlerel.dev529291.app900654;

public interface InfoCallback {
    /**
     * Called on the main thread; details is null when the track could not be read.
     */
    void onTrackDetails(TrackDetails details);
}
