package com.ixlerel.dev529291.app900654;

import android.os.AsyncTask;
import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page "/7.html" of the server a stream uri points at (same scheme, host and
 * port). Its body is one line inside HTML tags: current listeners, stream status, peak listeners,
 * max listeners, unique listeners, bitrate, song title, e.g. "3,1,10,100,2,128,Artist - Song".
 * The title may itself hold commas. A cancelled task reports nothing.
 */
public class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements CancelableTask {
    /**
     * Error codes given to onError: -1 the page could not be fetched (I/O error, bad url, HTTP
     * error status); -3 the page was read but is not seven comma-separated values.
     */
    public static final int ERROR_FETCH = -1;
    public static final int ERROR_UNREADABLE = -3;
    private static final int TIMEOUT_MILLIS = 15000;

    private final StreamMetadataListener listener;
    private String uri;
    private int error;

    public StreamMetadataTask(StreamMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        uri = params[0];
        String page;
        try {
            page = readStatusPage(uri);
        } catch (IOException e) {
            e.printStackTrace();
            error = ERROR_FETCH;
            return StreamMetadata.empty();
        }
        StreamMetadata metadata = parse(page);
        if (metadata == null) {
            error = ERROR_UNREADABLE;
            return StreamMetadata.empty();
        }
        return metadata;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (error != 0) {
            onError(uri, error);
        }
        listener.onMetadata(metadata);
    }

    /**
     * Called on the main thread before the listener gets StreamMetadata.empty(), with the stream
     * uri and ERROR_FETCH or ERROR_UNREADABLE. Subclasses pass it on to their callbacks.
     */
    protected void onError(String uri, int code) {
    }

    private static String readStatusPage(String streamUri) throws IOException {
        URL stream = new URL(streamUri);
        URL url = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // These servers answer a client that is not a browser with the audio stream, not the page.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                StringBuilder page = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line);
                }
                return page.toString();
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns null when the text of the page is not seven comma-separated values with six numbers.
     */
    private static StreamMetadata parse(String page) {
        // fromHtml drops the tags and decodes entities such as &amp; in the title.
        String[] values = Html.fromHtml(page).toString().trim().split(",", 7);
        if (values.length < 7) {
            return null;
        }
        StreamMetadata metadata = new StreamMetadata(values[6]);
        try {
            metadata.currentListeners = Integer.parseInt(values[0].trim());
            metadata.streamStatus = Integer.parseInt(values[1].trim());
            metadata.peakListeners = Integer.parseInt(values[2].trim());
            metadata.maxListeners = Integer.parseInt(values[3].trim());
            metadata.uniqueListeners = Integer.parseInt(values[4].trim());
            metadata.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return metadata;
    }
}
