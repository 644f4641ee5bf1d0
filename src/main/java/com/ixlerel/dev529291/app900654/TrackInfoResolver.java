package com.ixlerel.dev529291.app900654;

/**
 * StreamMetadataTask under the callback names of the second audio screen:
 * new TrackInfoResolver(callback).execute(streamUri). The result is a TrackInfo holding the
 * metadata and its song title.
 */
public class TrackInfoResolver extends StreamMetadataTask {

    public interface ResolverCallback {
        /**
         * Always called when the task was not cancelled; the metadata is StreamMetadata.empty()
         * after an error.
         */
        void onTrackInfo(TrackInfo trackInfo);

        /**
         * Called first when the look-up failed, with the stream uri and
         * StreamMetadataTask.ERROR_FETCH or ERROR_UNREADABLE.
         */
        void onStatus(String url, int code);
    }

    private final ResolverCallback callback;

    public TrackInfoResolver(final ResolverCallback callback) {
        super(new StreamMetadataListener() {
            @Override
            public void onMetadata(StreamMetadata metadata) {
                TrackInfo trackInfo = new TrackInfo();
                trackInfo.title = metadata.getSongTitle();
                trackInfo.metadata = metadata;
                callback.onTrackInfo(trackInfo);
            }
        });
        this.callback = callback;
    }

    @Override
    protected void onError(String uri, int code) {
        callback.onStatus(uri, code);
    }
}
