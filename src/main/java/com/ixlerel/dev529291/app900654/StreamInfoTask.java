package com.ixlerel.dev529291.app900654;

/**
 * StreamMetadataTask under the callback names of the third audio screen:
 * new StreamInfoTask(callback).execute(streamUri).
 */
public class StreamInfoTask extends StreamMetadataTask {

    public interface Callback {
        /**
         * Always called when the task was not cancelled; StreamMetadata.empty() after an error.
         */
        void onStreamInfo(StreamMetadata metadata);

        /**
         * Called first when the look-up failed: message is the stream uri, code is
         * StreamMetadataTask.ERROR_FETCH or ERROR_UNREADABLE.
         */
        void onError(String message, int code);
    }

    private final Callback callback;

    public StreamInfoTask(final Callback callback) {
        super(new StreamMetadataListener() {
            @Override
            public void onMetadata(StreamMetadata metadata) {
                callback.onStreamInfo(metadata);
            }
        });
        this.callback = callback;
    }

    @Override
    protected void onError(String uri, int code) {
        callback.onError(uri, code);
    }
}
