package com.ixlerel.dev529291.app900654;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track with MediaMetadataRetriever: new FileInfoTask(callback).execute(uri),
 * where uri is a file path, a file: uri or an http(s) URL. AssetInfoTask reads an asset the same
 * way. A cancelled task reports nothing.
 */
public class FileInfoTask extends AsyncTask<Object, Void, TrackDetails> implements CancelableTask {
    private final InfoCallback callback;

    public FileInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    public FileInfoTask(final TrackInfoListener listener) {
        this(new InfoCallback() {
            @Override
            public void onTrackDetails(TrackDetails details) {
                if (details == null) {
                    listener.onTrackInfo(null, null, null, null);
                } else {
                    listener.onTrackInfo(details.title, details.album, details.artist, details.year);
                }
            }
        });
    }

    @Override
    protected TrackDetails doInBackground(Object... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, params[0]);
            TrackDetails details = new TrackDetails();
            details.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            details.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            details.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            details.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            details.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            return details;
        } catch (IOException | RuntimeException e) {
            // setDataSource throws IllegalArgumentException or RuntimeException for a track it
            // cannot open or read.
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The source is the String given to execute.
     */
    void setDataSource(MediaMetadataRetriever retriever, Object source) throws IOException {
        String uri = (String) source;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            retriever.setDataSource(uri, new HashMap<String, String>());
        } else if (uri.startsWith("file:")) {
            retriever.setDataSource(Uri.parse(uri).getPath());
        } else {
            retriever.setDataSource(uri);
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        callback.onTrackDetails(details);
    }
}
