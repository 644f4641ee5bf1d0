/*
 * Checks how Playlist.PlaylistBuilder expands a playlist entry into tracks, from a list served
 * over local HTTP or from an asset. start binds a JDK HttpServer to a free loopback port, serve
 * adds a path that answers with fixed text, and stop shuts the server down after each test. expand
 * builds two tracks, a plain first file and a second entry of the given type, and returns what
 * build gives.
 */
package com.ixlerel.dev529291.app900654;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private HttpServer server;

    /** Serves text at path on loopback and returns its URL. */
    static String serve(HttpServer server, String path, String contentType, String text) {
        server.createContext(path, exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The length sent is the byte count of the UTF-8 body, which matters if the text holds
            // non-ASCII characters.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The port is read back from the server because start asked for port 0, so the system
        // picks a free one.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static HttpServer start() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return server;
    }

    @After
    public void stop() {
        // stop(0) closes at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    private static Playlist expand(String file, String type) {
        new Playlist.PlaylistBuilder(RuntimeEnvironment.getApplication());
        // The first entry is a plain file titled "First", and the second uses the given file and
        // type.
        return new Playlist.PlaylistBuilder("id", "name")
                .addTracks(new String[]{"first.wav", file}, new String[]{"First", "List"},
                        new String[]{"", ""}, new String[]{"file", type})
                .build();
    }

    @Test
    public void expandingSkipsBrokenAndEmptyLinesAndMarksLiveStreams() throws Exception {
        server = start();
        String url = serve(server, "/list.m3u", "audio/x-mpegurl",
                "#EXTM3U\n\n#EXTINF:abc,Broken\nbroken.wav\n#EXTINF:3,Song\nsong.wav\n\n"
                        + "#EXTINF:-1,Radio\nhttp://127.0.0.1:1/stream\n#EXTINF:2,Dangling\n");
        Playlist playlist = expand(url, "playlist");

        // Four tracks: First, broken.wav, Song and Radio. Empty lines are skipped, and the last
        // #EXTINF adds nothing because no uri line follows it.
        assertEquals(4, playlist.size());
        assertEquals("First", playlist.getItem(0).title);
        // A broken #EXTINF leaves its uri line as a plain track named by its uri.
        assertEquals("broken.wav", playlist.getItem(1).title);
        assertEquals("Song", playlist.getItem(2).title);
        // A relative uri is resolved against the list's own URL.
        assertEquals(url.replace("list.m3u", "song.wav"), playlist.getItem(2).uri);
        // The #EXTINF duration of -1 marks the Radio entry as a live stream.
        assertEquals(true, playlist.getItem(3).type.isLiveStream());
    }

    @Test
    public void anAssetListExpandsAndAnUnreadableListFailsTheBuild() throws Exception {
        // The count includes the "First" track as well as those read from the asset list.
        assertEquals(4, expand("more_tones.m3u", "playlist").size());
        // When the list can't be read, build returns null instead of a partial playlist.
        assertNull(expand("missing.m3u", "playlist"));
    }
}
