/*
 * Runs an IntentService that downloads one URI at a time to a file or directory, and reports each
 * stage as a local broadcast: downloading, progress, downloaded, cancelled or error. Downloads run
 * one after another in onHandleIntent on the worker thread. Cancel requests are handled on the
 * main thread in onStartCommand before they are queued. They are matched against currentUri and
 * lastTimestamp and set the volatile cancelled flags on the service and on the active
 * DownloadListener. Downloader.download calls back into that listener for buffer size and
 * progress, and onProgress hands the cancel flag back to it.
 */
package com.ixlerel.dev529291.app900654;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Set in onCreate, before any intent is delivered, and used by every broadcast helper and the
     * listener.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread when a download starts and read on the main thread when a
     * cancel arrives, hence volatile.
     */
    private volatile String currentUri;
    /**
     * Timestamp extra of the running download; 0 when the request carried none, which makes any
     * cancel match.
     */
    private volatile long lastTimestamp;
    private volatile boolean cancelled;
    /**
     * Listener of the most recent download; it is replaced by each new download and is not cleared
     * when one finishes.
     */
    DownloadListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Flags both the service and the running download, so progress broadcasts stop and
        // onHandleIntent reports the download as cancelled.
        cancelled = true;
        if(progressListener != null) {
            progressListener.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread, so a cancel takes effect at once instead of waiting behind the
        // download it targets.
        if (intent != null) {

            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_CANCEL)) {

                    String uri = intent.getStringExtra(EXTRA_FROM_URI);
                    long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    boolean matches;
                    // A 0 timestamp on either side matches anything; otherwise the cancel must not
                    // be older than the download, e.g. a cancel stamped 100 against a running 150
                    // is ignored, while one stamped 200 matches.
                    if (timestamp == 0 || lastTimestamp == 0 || timestamp >= lastTimestamp) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    // Check if the cancel request applies to the current download
                    if (uri != null && (uri.length() == 0 || !uri.equals(currentUri) || !matches)) {
                        // A cancel without a URI extra stops whatever is current; an empty URI,
                        // another URI or an older timestamp leaves the download running and the
                        // intent is only queued.
                        return super.onStartCommand(intent, flags, startId);
                    }

                    cancelled = true;
                    if(progressListener != null) {
                        progressListener.cancelled = true;
                    }

                    // Send a broadcast. The service keeps running, so downloads queued behind this
                    // one still run.
                    broadcastCancelled(currentUri, intent);
                }
            }
        }

        // Queues every intent, cancel or download, for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Cancels are decided in onStartCommand; one is queued here only so the start ids stay in
        // order, and is no download request.
        if (ACTION_CANCEL.equals(intent.getAction()))
            return;
        // A cancel of the previous download does not carry over to this one.
        cancelled = false;
        // Stored before validation so the error broadcast below can name it, even when it is null.
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        lastTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Without the extra, an existing destination file is downloaded again.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (currentUri == null || toPath == null) {
            // Send a broadcast
            broadcastError(currentUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File resultFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Checked before the result, so a download cancelled mid-transfer reports cancelled even
        // when downloadFile returned its file; a null result means the error was already
        // broadcast.
        if(cancelled) {
            broadcastCancelled(currentUri, intent);
        } else if(resultFile != null) {
            // Send a broadcast
            broadcastDownloaded(currentUri, resultFile.getAbsolutePath(), intent);
        }
    }

    /**
     * Returns the destination file on success, or when it already exists and overwrite is false.
     * Returns null after broadcasting an error on IOException, or when either argument is null.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection<String> unacceptableMimeTypes,
                              boolean overwrite,
                              Intent originalIntent) {

        if (fromUri == null || toPath == null) {
            return null;
        }

        File toFile = new File(toPath);
        // A directory target gets a file name guessed from the URI, e.g. a URI ending in track.mp3
        // with toPath /sdcard/Music resolves to /sdcard/Music/track.mp3.
        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            toFile = new File(toFile, filename);
        }

        // Check if a result file exists and that we should overwrite any existing file
        if (!overwrite && toFile.exists()) {
            // Returns without any downloading broadcast; onHandleIntent then reports the existing
            // file as downloaded.
            return toFile;
        }

        File resultFile = null;

        // Holds Wi-Fi in full mode so the radio stays up for the length of the transfer.
        WifiManager.WifiLock wifiLock = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {

            if(wifiLock != null) {
                // Not reference counted, so the single release in finally frees it whatever the
                // acquire count.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // If acquiring fails, the download still goes ahead without the lock.
                    e.printStackTrace();
                }
            }

            // Send a broadcast
            broadcastDownloading(fromUri, toFile.getAbsolutePath(), originalIntent);

            // The copied intent lets progress broadcasts carry the request's extras; publishing
            // the listener before download lets onStartCommand and onDestroy flag it while it
            // runs.
            final DownloadListener listener = new DownloadListener(fromUri, new Intent(originalIntent));
            progressListener = listener;
            Downloader.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, listener);

            // Reached whenever download returns without throwing, including after a cancel.
            resultFile = toFile;

        } catch (IOException e) {
            e.printStackTrace();
            // Send a broadcast
            broadcastError(fromUri, e.getMessage(), originalIntent);
        } finally {
            // Released in finally, so the lock is freed after success, IOException or any
            // unchecked exception.
            if(wifiLock != null) {
                if(wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }

        return resultFile;
    }

    /**
     * Copies the request's extras first, so the URI and resolved path put afterwards override
     * same-named keys: receivers see the file path, not the directory that was requested.
     */
    private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {

        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_DOWNLOADING);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if(originalIntent != null) {
            Bundle originalExtras = originalIntent.getExtras();
            if (originalExtras != null) {
                localIntent.putExtras(originalExtras);
            }
        }

        // Puts the data into the Intent
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(EXTRA_TO_PATH, toPath);

        // Broadcasts the Intent
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Only the URI is overridden, so TO_PATH here is whatever the request carried, not a resolved
     * file.
     */
    private void broadcastCancelled(String fromUri, Intent originalIntent) {

        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_CANCELLED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if(originalIntent != null) {
            Bundle originalExtras = originalIntent.getExtras();
            if (originalExtras != null) {
                localIntent.putExtras(originalExtras);
            }
        }

        // Puts the status into the Intent
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);

        // Broadcasts the Intent
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Sent with the absolute path of the file that now exists, whether it was downloaded or kept.
     */
    private void broadcastDownloaded(String fromUri, String toPath, Intent originalIntent) {

        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_DOWNLOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if(originalIntent != null) {
            Bundle originalExtras = originalIntent.getExtras();
            if (originalExtras != null) {
                localIntent.putExtras(originalExtras);
            }
        }

        // Puts the data into the Intent
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(EXTRA_TO_PATH, toPath);

        // Broadcasts the Intent
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The message comes from IOException.getMessage or a string resource and may be null.
     */
    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {

        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if(originalIntent != null) {
            Bundle originalExtras = originalIntent.getExtras();
            if (originalExtras != null) {
                localIntent.putExtras(originalExtras);
            }
        }

        // Puts the status into the Intent
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        // Broadcasts the Intent
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The only incoming action the service tests for; intents with any other action are treated as
     * download requests.
     */
    public static final String ACTION_CANCEL = "com.ixlerel.dev529291.app900654.FileDownloader.action.CANCEL";

    /**
     * Broadcast actions sent through the LocalBroadcastManager, so only receivers in this app get
     * them.
     */
    public static final String ACTION_CANCELLED = "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.CANCELLED";
    public static final String ACTION_DOWNLOADING = "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.DOWNLOADING";
    public static final String ACTION_DOWNLOADED = "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.DOWNLOADED";
    public static final String ACTION_PROGRESS = "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.PROGRESS";
    public static final String ACTION_ERROR = "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.ERROR";

    /**
     * Request extras; the URI and path are also put on outgoing broadcasts.
     */
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev529291.app900654.extra.FROM_URI";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev529291.app900654.extra.TIMESTAMP";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev529291.app900654.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev529291.app900654.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev529291.app900654.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev529291.app900654.extra.OVERWRITE";

    /**
     * Extras added only to outgoing progress and error broadcasts.
     */
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev529291.app900654.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev529291.app900654.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev529291.app900654.extra.ERROR_MESSAGE";

    /**
     * Its callbacks run on the worker thread inside Downloader.download, while cancelled is set
     * from the main thread.
     */
    final class DownloadListener implements Downloader.Listener {

        private String fromUri;
        private Intent originalIntent;

        /**
         * Volatile because onStartCommand and onDestroy set it on the main thread while the worker
         * reads it.
         */
        volatile boolean cancelled;

        /**
         * Stays 0 until setTotalBytes is called, so the buffer falls back to 2 MB and progress
         * broadcasts report a total of 0.
         */
        private long totalBytes;

        DownloadListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        /**
         * For a 100 MB download, 5% gives 5 MB; for 10 MB it gives 0.5 MB, so the 2 MB floor
         * applies.
         */
        @Override
        public final int getBufferSize() {
            // Give the buffer at least 2 MB, or make it 5% of the size of total download if larger
            return Math.max((int) (totalBytes * 0.05), 1024 * 1024 * 2);
        }

        @Override
        public final boolean onProgress(long progressBytes) {

            // Once cancelled, no further progress broadcasts are sent.
            if(!cancelled) {

                Intent localIntent = new Intent();
                localIntent.setAction(ACTION_PROGRESS);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                if(originalIntent != null) {
                    Bundle originalExtras = originalIntent.getExtras();
                    if (originalExtras != null) {
                        localIntent.putExtras(originalExtras);
                    }
                }

                // Puts the progress data into the Intent
                localIntent.putExtra(EXTRA_FROM_URI, fromUri);
                localIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                localIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

                // Broadcasts the Intent
                broadcastManager.sendBroadcast(localIntent);
            }

            // Returns true once a cancel is flagged, passing the cancel back to Downloader.
            return cancelled;
        }
    }
}
