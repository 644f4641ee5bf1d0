/*
 * Declares the cache calls a client makes by source URI: checking entries, queueing, starting or
 * cancelling downloads, deleting files, and setting an entry's priority, lock and state.
 */
package com.ixlerel.dev529291.app900654;

import android.app.PendingIntent;

/**
 * The cache operations AudioCacheService offers to its clients.
 */
public interface AudioCacheApi {
    boolean hasEntry(String fromUri);

    boolean isFileReady(String fromUri);

    boolean queueDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String fromUri);

    /**
     * Unlike the other calls, which are keyed by source URI, this one takes a file name.
     */
    void selectFile(String filename);

    void setItemPriority(String fromUri, int priority);

    void setItemLocked(String fromUri, boolean locked);

    void setItemStatus(String fromUri, CacheItem.CacheState state);

    void setItemStatusWithPriority(String fromUri, int priority, CacheItem.CacheState state);

    boolean startDownload(String fromUri);

    boolean deleteFile(String fromUri);
}
