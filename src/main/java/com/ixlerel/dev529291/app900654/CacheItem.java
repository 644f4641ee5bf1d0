package com.ixlerel.dev529291.app900654;

/**
 * One entry of an AudioCacheMap. fileName is the cached file's name in the map's directory and
 * tempPath the path of its partial download. A locked entry has a finished download that is kept:
 * the map counts its file as ready and never evicts it. Higher priorities are evicted later.
 */
public class CacheItem {
    public String fileName = "";
    public String tempPath = "";
    public CacheState state = CacheState.NONE;
    public int priority;
    public boolean locked;

    /**
     * A new entry with no file, for a URI that no map holds.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Saved in the cache file by name(), so the names are part of the file format.
     */
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }
}
