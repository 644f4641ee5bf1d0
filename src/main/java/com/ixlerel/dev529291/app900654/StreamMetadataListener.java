package com.ixlerel.dev529291.app900654;

public interface StreamMetadataListener {
    /**
     * Called on the main thread; metadata is StreamMetadata.empty() when the look-up failed.
     */
    void onMetadata(StreamMetadata metadata);
}
