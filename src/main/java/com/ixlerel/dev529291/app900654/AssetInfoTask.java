/*
 * Feeds an asset to the metadata reader that FileInfoTask runs, and reads only the asset's own
 * span within the packed app file.
 */
package com.ixlerel.dev529291.app900654;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * FileInfoTask for an asset: new AssetInfoTask(callback).execute(getAssets().openFd(path)). The
 * descriptor is closed once read.
 */
public class AssetInfoTask extends FileInfoTask {

    public AssetInfoTask(InfoCallback callback) {
        super(callback);
    }

    public AssetInfoTask(TrackInfoListener listener) {
        super(listener);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, Object source) throws IOException {
        // The source must be an AssetFileDescriptor; any other object throws ClassCastException.
        AssetFileDescriptor descriptor = (AssetFileDescriptor) source;
        try {
            // The descriptor points into the whole package file, so its offset and length are
            // needed.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } finally {
            // The finally closes the descriptor even when setDataSource throws.
            descriptor.close();
        }
    }
}
