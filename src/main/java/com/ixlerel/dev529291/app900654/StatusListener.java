package com.ixlerel.dev529291.app900654;

/**
 * Told by an AudioCacheMap each time an entry's state changes.
 */
public interface StatusListener {
    void onStatusChanged(String fromUri, CacheItem.CacheState status);
}
