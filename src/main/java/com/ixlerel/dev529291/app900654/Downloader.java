package com.ixlerel.dev529291.app900654;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * A blocking HTTP GET of one URL into a file, on the caller's thread. The body goes to a ".part"
 * file beside the target, which replaces the target only once the whole body has arrived, so the
 * target never holds a partial download. A stopped or failed download leaves no file behind.
 */
public class Downloader {

    /**
     * Added to the target's path to name the partial download.
     */
    static final String PART_SUFFIX = ".part";

    public interface Listener {
        /**
         * Called once before the body is read, with the Content-Length, or -1 when the server
         * sends none.
         */
        void setTotalBytes(long totalBytes);

        /**
         * Read after setTotalBytes.
         */
        int getBufferSize();

        /**
         * Called after each full buffer, and after the last shorter one, with the bytes read so
         * far. Returning true stops the download.
         */
        boolean onProgress(long progressBytes);
    }

    /**
     * Fails with an IOException when the server does not answer 200 or answers with a content
     * type in unacceptableMimeTypes (compared without parameters, so "text/html; charset=utf-8"
     * counts as "text/html"). A stop requested by the listener returns normally.
     */
    public static void download(String fromUri, File toFile, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, Listener listener) throws IOException {
        File partFile = new File(toFile.getPath() + PART_SUFFIX);
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null)
                connection.setRequestProperty("Accept", acceptHeader);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType))
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
            }
            listener.setTotalBytes(connection.getContentLength());
            byte[] buffer = new byte[listener.getBufferSize()];
            long progressBytes = 0;
            boolean stopped = false;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partFile)) {
                int count = 0;
                while (count >= 0 && !stopped) {
                    int filled = 0;
                    while (filled < buffer.length && (count = in.read(buffer, filled, buffer.length - filled)) >= 0)
                        filled += count;
                    if (filled > 0) {
                        out.write(buffer, 0, filled);
                        progressBytes += filled;
                        stopped = listener.onProgress(progressBytes);
                    }
                }
            }
            if (stopped) {
                partFile.delete();
                return;
            }
            toFile.delete();
            if (!partFile.renameTo(toFile))
                throw new IOException("Unable to write " + toFile.getPath());
        } catch (IOException e) {
            partFile.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
