/*
 * Drives the audio cache end to end against a local HTTP server and, separately, its map,
 * downloader and service count. serve() starts the server, and launch() writes a four-item
 * playlist file for the screen, resets the cache's in-memory state, binds AudioCacheService and
 * records every cache broadcast into seen and every media player source into played. group() picks
 * a row's context menu action, and each test then waits on seen, files on disk or the cache's
 * entries. The class doubles as the Downloader.Listener for the downloader test, through progress
 * and stop.
 */
package com.ixlerel.dev529291.app900654;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.ixlerel.dev529291.app900654.CacheItem.CacheState;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class CacheTest implements Downloader.Listener {
    /**
     * Prefix of every action and extra name the app broadcasts; the receiver keeps only the part
     * after the last dot.
     */
    private static final String P = "com.ixlerel.dev529291.app900654.";
    private HttpServer server;
    /**
     * slowStarted opens when slow.wav begins sending and slowSent when its loop ends, so the
     * cancel test can tell the transfer really started and really stopped.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1), slowSent = new CountDownLatch(1);
    private Host host;
    private Activity activity;
    private AudioCacheService cache;
    /** The cache's broadcasts as "ACTION extra", and the download notification's progress. */
    private final List<String> seen = new ArrayList<>();
    /**
     * Each data source handed to the shadow media player, in order, so a test can check a track
     * played from the cached file rather than its URL.
     */
    private final List<DataSource> played = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private String url(String path) {
        // Port 0 in serve() binds a free port, so the address is read back from the running
        // server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves a tone as a.wav and b.wav, slowly as slow.wav, and a page. */
    private void serve() throws Exception {
        byte[] tone = Files.readAllBytes(new File("src/main/assets/audio/tone_a.wav").toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets the slow response run beside the others instead of holding up
        // later requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean page = path.endsWith(".html");
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "audio/x-wav");
            byte[] body = page ? "<html></html>".getBytes() : tone;
            // /missing answers 404 but still sends the tone body; Downloader must fail on the
            // status alone.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/slow.wav")) slowStarted.countDown();
                // Sent in 1024-byte chunks, flushed one by one; slow.wav waits 40 ms after each,
                // so the 16044 bytes the tests expect take 16 chunks, about 640 ms.
                for (int i = 0; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    if (path.equals("/slow.wav")) LockSupport.parkNanos(40_000_000);
                }
            } catch (IOException e) {
                // the app hung up
            }
            // Reached also after the app hangs up, since the write error is swallowed above.
            if (path.equals("/slow.wav")) slowSent.countDown();
        });
        server.start();
    }

    /** Saves the served files as the screen's playlist, then launches as a new process would. */
    private void launch() throws Exception {
        // A second launch in one test reuses the running server.
        if (server == null) serve();
        String items = "";
        for (String path : new String[]{"/a.wav", "/b.wav", "/slow.wav", "/page.html"}) {
            items += (items.isEmpty() ? "" : ",") + "{\"title\":\"" + path + "\",\"uri\":\"" + url(path) + "\",\"type\":\"FILE\"}";
        }
        // Dropping the cache stored under this file name makes the service start as in a fresh
        // process and read the cache file from disk.
        AudioCacheService.putCache("audio_cache.dat", null); // a new process
        host = new Host();
        // The JSON id and file name match the screen's playlist, so the screen loads these four
        // FILE items instead of expanding its resources.
        Files.write(host.app.getFileStreamPath("Audioplayer_1599063502_07eece82fc_playlist.json").toPath(),
                ("{\"timestamp\":" + System.currentTimeMillis() + ",\"id\":\"Audioplayer_1599063502_07eece82fc/playlist_1\","
                        + "\"audioFolder\":\"audio\",\"items\":[" + items + "]}").getBytes());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source plays with a 2000 ms duration; only the recording above matters to the
            // tests.
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        IntentFilter filter = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        for (String name : new String[]{"STATUS_CHANGE", "DOWNLOADED", "DELETED", "ERROR", "ALREADY_IN_CACHE", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
                if (action.equals("PROGRESS")) {
                    // The cache service got this broadcast first and updated its notification.
                    Notification n = shadowOf(host.app.getSystemService(NotificationManager.class))
                            .getNotification(R.id.audio_download_notification);
                    seen.add("PROGRESS " + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
                } else {
                    // ERROR broadcasts carry either a message or a file name; every other action
                    // carries a status. A missing extra prints as null, hence entries such as
                    // "DOWNLOADED null".
                    String extra = !action.equals("ERROR") ? "extra.STATUS"
                            : intent.hasExtra(P + "extra.ERROR_MESSAGE") ? "extra.ERROR_MESSAGE" : "extra.FILE";
                    seen.add(action + " " + intent.getStringExtra(P + extra));
                }
            }
        }, filter);
        bindCache();
        // Broadcasts from binding the service are dropped, so the checks see only what the launch
        // and the test cause.
        seen.clear();
        activity = host.launch();
        // The cache file is loaded, or found missing (an error with no file name).
        host.until(() -> LaunchTest.rows(activity).size() == 4 && (seen.contains("LOADED null") || seen.contains("ERROR ")));
    }

    private void bindCache() {
        cache = host.bind(AudioCacheService.class);
    }

    private void group(int group, int row) {
        // The item id is the zero-based row position, so row 1 is the first track.
        RoboMenuItem item = new RoboMenuItem(row - 1);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
    }

    private File cached(String path) {
        return new File(cache.getFilePath(url(path)));
    }

    @Test
    public void downloadWithAutoPlayCachesTheFileThenPlaysItFromThere() throws Exception {
        launch();
        // Group 11 on row 1: the file is cached first, and the player then gets the cached path.
        group(11, 1);
        TextView title = activity.findViewById(R.id.track_title);
        host.until(() -> title.getText().toString().equals("/a.wav"));

        // One progress report at the full length, then the status change and the DOWNLOADED
        // broadcast.
        assertTrue(seen.containsAll(List.of("PROGRESS 16044/16044", "STATUS_CHANGE DOWNLOADED", "DOWNLOADED null")));
        assertTrue(cache.getCacheItem(url("/a.wav")).locked);
        assertEquals(16044, cached("/a.wav").length());
        // Exactly one source played, the cached file's path.
        assertEquals(List.of(DataSource.toDataSource(cached("/a.wav").getPath())), played);
    }

    @Test
    public void downloadOnlyCachesTheFileAndADeleteRemovesIt() throws Exception {
        launch();
        // Group 12 only downloads: the file is cached and nothing plays.
        group(12, 2);
        host.until(() -> seen.contains("DOWNLOADED null"));
        assertEquals(CacheState.DOWNLOADED, cache.getCacheItem(url("/b.wav")).state);
        assertTrue(cached("/b.wav").exists());
        assertEquals(0, played.size());

        // Group 19 deletes the cached file, unlocks the entry and puts it back to READY.
        group(19, 2);
        host.until(() -> seen.contains("DELETED null"));
        assertFalse(cached("/b.wav").exists());
        assertFalse(cache.getCacheItem(url("/b.wav")).locked);
        assertEquals(CacheState.READY, cache.getCacheItem(url("/b.wav")).state);
    }

    @Test
    public void cancelDuringASlowDownloadLeavesNoFileAndTheNextQueuedDownloadRuns() throws Exception {
        launch();
        // slow.wav is queued first and must be sending before row 2 queues behind it and group 13
        // cancels it.
        group(12, 3);
        host.until(() -> slowStarted.getCount() == 0);
        group(12, 2);
        group(13, 3);
        host.until(() -> seen.contains("STATUS_CHANGE CANCELLED"));
        // The transfer stops at the end of its buffer and leaves no file behind.
        host.until(() -> slowSent.getCount() == 0 && !new File(cached("/slow.wav").getPath() + ".part").exists());
        // A pause for any late write to recreate the file.
        host.idle(200);
        assertFalse(cached("/slow.wav").exists());
        assertEquals(CacheState.CANCELLED, cache.getCacheItem(url("/slow.wav")).state);
        // The queue moves on: b.wav, queued behind the cancelled download, still completes.
        host.until(() -> seen.contains("DOWNLOADED null"));
        assertTrue(cached("/b.wav").exists());
    }

    @Test
    public void aPageInsteadOfAudioEndsInTheErrorBroadcast() throws Exception {
        launch();
        group(12, 4);
        host.until(() -> seen.contains("STATUS_CHANGE ERROR"));
        // The text/html response is refused by content type, and the message names the type and
        // URL.
        assertTrue(seen.contains("ERROR Unacceptable content type text/html: " + url("/page.html")));
        assertFalse(cached("/page.html").exists());
    }

    @Test
    public void downloadWithAutoPlayOfACachedTrackPlaysItFromThere() throws Exception {
        launch();
        // Caching row 2 first makes the later download-with-play find it already cached.
        group(12, 2);
        host.until(() -> seen.contains("DOWNLOADED null"));
        group(11, 2);
        TextView title = activity.findViewById(R.id.track_title);
        host.until(() -> title.getText().toString().equals("/b.wav"));
        assertTrue(seen.contains("ALREADY_IN_CACHE null"));
        assertEquals(List.of(DataSource.toDataSource(cached("/b.wav").getPath())), played);
    }

    @Test
    public void theSavedCacheIsReadBackAtTheNextStartAndACachedFileShowsNoDownload() throws Exception {
        launch();
        // The save must finish before the simulated restart, or the next process has nothing to
        // read.
        group(12, 1);
        host.until(() -> seen.contains("SAVED null") && seen.contains("DOWNLOADED null"));

        // The process ends; the next one reads the cache file the saver wrote.
        AudioCacheService.putCache("audio_cache.dat", null);
        activity.finish();
        // Lets the finishing screen stop before the relaunch.
        host.idle(100);
        launch();
        group(12, 1);
        // Found ready in the loaded map and on disk: nothing is downloaded, nor shown as downloading.
        host.until(() -> seen.contains("ALREADY_IN_CACHE null"));
        // No download notification was posted, so nothing was shown as downloading.
        assertNull(shadowOf(host.app.getSystemService(NotificationManager.class))
                .getNotification(R.id.audio_download_notification));
    }

    @Test
    public void mapReportsRealChangesEvictsTheOldestLowestUnlockedEntryAndMergesSilently() throws Exception {
        host = new Host();
        List<String> reports = new ArrayList<>();
        // Capacity 2; the listener logs every file deletion and its result.
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, res) -> reports.add("deleted " + uri + " " + res));
        map.statusListener = (uri, status) -> reports.add(uri + " " + status);
        map.setStatusWithPriority("u1", 1, CacheState.DOWNLOADED);
        // The repeated identical call adds no second report, and setPriority for u2 below reports
        // nothing.
        map.setStatusWithPriority("u1", 1, CacheState.DOWNLOADED);
        map.setPriority("u2", 1);
        File file = new File(map.getFilePath("u1"));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Over capacity: of the equal priorities the oldest goes, never the entry just added.
        map.setStatus("u3", CacheState.QUEUED);
        // The deletion is reported asynchronously, hence the wait.
        host.until(() -> reports.contains("deleted u1 true"));
        assertEquals(List.of("u1 DOWNLOADED", "u3 QUEUED", "deleted u1 true"), reports);
        assertFalse(file.exists());
        // A locked entry stays even with the lowest priority.
        map.setLocked("u2", true);
        map.setPriority("u3", 5);
        map.setPriority("u4", 0);
        // With u2 locked and u4 just added, u3 is the only entry that may go, despite priority 5.
        assertTrue(map.hasEntry("u2") && !map.hasEntry("u3") && map.hasEntry("u4"));

        // A merged entry replaces this map's one for the same URI, unreported.
        AudioCacheMap into = new AudioCacheMap(10, null);
        into.setStatus("u2", CacheState.ERROR);
        into.statusListener = map.statusListener;
        // into's ERROR entry for u2 is replaced by map's entry; the report count staying at 3
        // shows the merge reported nothing, listener set or not.
        into.mergeFrom(map);
        assertTrue(into.hasEntry("u4") && into.isFileReady("u2") && into.getState("u2") == CacheState.NONE);
        assertEquals(3, reports.size());
    }

    /** As a Downloader.Listener: records the total (negated) and each progress, stops when told. */
    private final List<Long> progress = new ArrayList<>();
    private boolean stop;

    @Override
    public void setTotalBytes(long totalBytes) {
        // Negated so the total can be told apart from progress values in one list.
        progress.add(-totalBytes);
    }

    @Override
    public int getBufferSize() {
        return 10000;
    }

    @Override
    public boolean onProgress(long progressBytes) {
        progress.add(progressBytes);
        return stop;
    }

    @Test
    public void downloaderReportsEachBufferStopsWhenToldAndFailsWithAMessage() throws Exception {
        serve();
        File to = new File(Files.createTempDirectory("dl").toFile(), "t.wav");
        List<String> bad = List.of("text/html");
        Downloader.download(url("/a.wav"), to, "audio/*", bad, this);
        // With 10000-byte buffers and 16044 bytes: the total, one full buffer, then the end.
        assertEquals(List.of(-16044L, 10000L, 16044L), progress);
        assertEquals(16044, to.length());

        stop = true;
        progress.clear();
        assertTrue(to.delete());
        Downloader.download(url("/a.wav"), to, "audio/*", bad, this);
        // onProgress returning true after the first buffer ends the download there.
        assertEquals(List.of(-16044L, 10000L), progress);
        for (String path : new String[]{"/page.html", "/missing"}) {
            try {
                Downloader.download(url(path), to, "audio/*", bad, this);
                assertTrue(path, false);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(path.equals("/missing") ? "404" : "text/html"));
            }
        }
        // Neither the stopped download nor the failed ones left a file in the folder.
        assertEquals(0, to.getParentFile().list().length);
    }

    private void send(String action, String uri) {
        // Sent synchronously with the URI as both FROM_URI and KEY, so the service has handled it
        // when send returns.
        LocalBroadcastManager.getInstance(host.app).sendBroadcastSync(
                new Intent(P + action).addCategory(Intent.CATEGORY_DEFAULT).putExtra(P + "extra.FROM_URI", uri)
                        .putExtra(P + "extra.KEY", uri).putExtra(P + "extra.AUDIO_CACHE_FILENAME", "c.dat"));
    }

    @Test
    public void lastCountedDownloadResultEndsTheForegroundAndSaves() {
        AudioCacheService.putCache("c.dat", null);
        host = new Host();
        bindCache();
        ShadowService shadow = shadowOf(cache);
        // Gathered before any file is selected, and kept when the first one is.
        cache.queueDownload("u1", false, false, null);
        cache.selectFile("c.dat");
        assertTrue(cache.hasEntry("u1"));
        cache.queueDownload("u2", false, false, null);
        // Already pending: not counted again.
        cache.queueDownload("u1", false, false, null);
        // u1 and u2 are pending, so the count is 2; this leaves 1 and the foreground runs on.
        send("FileDownloader.broadcast.DOWNLOADED", "u1");
        // The updater's result counts only for a URI still pending here.
        send("AudioCacheUpdater.broadcast.SAVED", "u3");
        assertFalse(shadow.isForegroundStopped());
        send("FileDownloader.broadcast.ERROR", "u2");
        // The last pending result brings the count to 0, which ends the foreground and starts the
        // saver.
        assertTrue(shadow.isForegroundStopped());
        Intent started;
        do {
            // Other started services may come first; the loop skips to the saver's intent.
            started = shadowOf(host.app).getNextStartedService();
        } while (!started.getComponent().getClassName().endsWith("AudioCacheSaver"));
        assertEquals("c.dat", started.getStringExtra(P + "extra.FILENAME"));

        // A stray result at zero leaves the count at zero, so the next two downloads both count.
        send("FileDownloader.broadcast.CANCELLED", "u2");
        cache.queueDownload("u4", false, false, null);
        cache.queueDownload("u5", false, false, null);
        // u4 and u5 made the count 2, not 3, so this result leaves 1 and the foreground stays.
        send("FileDownloader.broadcast.DOWNLOADED", "u4");
        assertFalse(shadow.isForegroundStopped());
    }
}
