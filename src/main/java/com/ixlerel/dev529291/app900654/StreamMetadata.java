package com.ixlerel.dev529291.app900654;

/**
 * The values of a stream server's status page (see StreamMetadataTask). A streamStatus of 1 means
 * the stream is online, 0 offline.
 */
public class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata("");

    public int streamStatus;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    private final String songTitle;

    StreamMetadata(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * The one shared instance that stands for "no metadata"; callers compare with ==.
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }
}
