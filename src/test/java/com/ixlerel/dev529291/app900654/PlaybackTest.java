/*
 * Drives the player screen through Host as a user would, by tapping views, list rows and toolbar
 * menu items, and checks the controls, toasts, preferences and the AudioService reached by
 * binding. Each test builds its own Host, and most start with launch(), which waits for the five
 * default rows. Time passes only through Host.idle or until, and a media source reports two
 * seconds unless Host or a test sets its info otherwise. One test serves a live stream from a
 * local HttpServer, which stop() shuts down after the test.
 */
package com.ixlerel.dev529291.app900654;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Host host;
    private Activity screen;
    private HttpServer server;

    @After
    public void stop() {
        // Only the live-stream test creates a server; the other tests leave the field null.
        if (server != null) server.stop(0);
    }

    private void launch() {
        host = new Host();
        screen = host.launch();
        host.until(() -> LaunchTest.rows(screen).size() == 5);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // idle(0) still runs one pass of its loop (step min(50, 0) = 0 ms), so work the click
        // posted and any service it started are done before the test asserts.
        host.idle(0);
    }

    /**
     * n counts from 1, so row(2) taps adapter position 1; a row that is not laid out has no view
     * holder and cannot be tapped.
     */
    private void row(int n) {
        RecyclerView recycler = Start.find(screen.getWindow().getDecorView(), RecyclerView.class);
        recycler.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
        host.idle(0);
    }

    private Menu menu() {
        Menu menu = Start.find(screen.getWindow().getDecorView(), Toolbar.class).getMenu();
        // Run first so that the items' checked states match the current modes before a test reads
        // them.
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void menu(int id) {
        menu().performIdentifierAction(id, 0);
        host.idle(0);
    }

    /** The player as a bound client reaches it. */
    private AudioService service() {
        return host.bind(AudioService.class);
    }

    @Test
    public void aTappedRowPlaysAndTheControlsFollowItPauseBlinksTheTime() {
        launch();
        // Tone B lasts 2000 ms, which shows as "0:02" and becomes the seek bar's maximum, so the
        // bar counts in milliseconds.
        row(2);
        assertEquals("Tone B", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));
        assertEquals(2000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        assertNotNull(shadowOf(service()).getLastForegroundNotification());
        host.idle(1000);
        assertEquals("0:01", text(R.id.time_current));

        tap(R.id.pause);
        assertTrue(shown(R.id.play));
        // 600 ms after the pause the elapsed time is hidden, and 500 ms later it shows again: it
        // blinks.
        host.idle(600);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        host.idle(500);
        assertTrue(shown(R.id.time_current));
        // A paused track never reaches its end, so after 3 s more it is still the current one.
        host.idle(3000);
        assertEquals("Tone B", text(R.id.track_title));
    }

    @Test
    public void aTrackAskedForAtLaunchPlaysOnceNotAgainOnARecreate() {
        host = new Host();
        Intent intent = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // The extra is 0-based: 1 picks the second track, Tone B.
        screen = host.open(intent.putExtra("AutoPlayTrack", 1));
        host.until(() -> text(R.id.track_title).equals("Tone B"));
        menu(R.id.stop);
        // After stop, a recreated screen receives the same launch intent again; the service
        // staying stopped shows that the extra is not acted on a second time.
        host.stack.peek().recreate();
        screen = host.top();
        host.idle(500);
        assertTrue(service().isStopped());
    }

    @Test
    public void nextPreviousSeekAndStopGoThroughThePlayer() {
        launch();
        row(1);
        tap(R.id.next);
        assertEquals("Tone B", text(R.id.track_title));
        tap(R.id.prev);
        assertEquals("Tone A", text(R.id.track_title));

        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // Passed as a user's drag (fromUser true) to 1500 ms, which the time label shows floored
        // to "0:01".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.idle(0);
        assertEquals("0:01", text(R.id.time_current));
        assertTrue(service().getPosition() >= 1500);

        menu(R.id.stop);
        assertTrue(shown(R.id.play));
        // After a stop the title is cleared and the time reset.
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(service().isStopped());
    }

    @Test
    public void goToCurrentTrackScrollsToThePlayingRowOrSaysThereIsNone() throws Exception {
        host = new Host();
        StringBuilder items = new StringBuilder();
        // Thirty items, all the same file, make a list longer than the screen.
        for (int i = 1; i <= 30; i++) {
            items.append(i == 1 ? "" : ",").append("{\"title\":\"Track ").append(i).append("\",\"uri\":\"tone_a.wav\",\"type\":\"FILE\"}");
        }
        Files.write(new File(host.app.getFilesDir(), "Audioplayer_1599063502_07eece82fc_playlist.json").toPath(),
                ("{\"timestamp\":" + System.currentTimeMillis() + ",\"id\":\"Audioplayer_1599063502_07eece82fc/playlist_1\","
                        + "\"audioFolder\":\"audio\",\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
        screen = host.launch();
        RecyclerView recycler = Start.find(screen.getWindow().getDecorView(), RecyclerView.class);
        // The adapter's count is used because rows() would count only the visible rows.
        host.until(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 30);
        menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());

        row(2);
        // Starting at Track 2, twenty nexts reach Track 22, at adapter position 21, which is off
        // screen until the menu scrolls to it.
        for (int i = 0; i < 20; i++) tap(R.id.next);
        assertEquals("Track 22", text(R.id.track_title));
        assertNull(recycler.findViewHolderForAdapterPosition(21));
        int toasts = shadowOf(host.app).getShownToasts().size();
        menu(R.id.goto_current_track);
        assertTrue(recycler.findViewHolderForAdapterPosition(21).itemView.isShown());
        // An unchanged toast count shows that a found track gives no message.
        assertEquals(toasts, shadowOf(host.app).getShownToasts().size());
    }

    @Test
    public void modesByButtonAndMenuAreKeptWithThePlayingTrackAcrossARelaunch() {
        launch();
        String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
        // The repeat button cycles single, all, off, announcing each mode.
        for (String toast : toasts) {
            tap(R.id.indicator_repeat);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        tap(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_all);
        row(2);

        screen = host.relaunch();
        host.idle(500);
        assertTrue(menu().findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(menu().findItem(R.id.shuffle_mode_on).isChecked());
        assertEquals("Tone B", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        // currentTrack is 0-based, so Tone B, the second row, is stored as 1.
        assertEquals(1, screen.getPreferences(Context.MODE_PRIVATE).getInt("currentTrack", -1));
        assertEquals("Playing", screen.getPreferences(Context.MODE_PRIVATE).getString("playerState", null));
    }

    @Test
    public void atATracksEndOneRepeatsAllWrapsAndOffStops() {
        launch();
        menu(R.id.repeat_mode_single);
        row(5);
        // 2500 ms is longer than the 2000 ms track, so with single repeat Tone E starts over and
        // is about 500 ms in.
        host.idle(2500);
        assertEquals("Tone E", text(R.id.track_title));
        assertTrue(service().getPosition() < 1000);

        menu(R.id.repeat_mode_all);
        // Tone E ends about 1500 ms later; with repeat all the list wraps to its first track.
        host.idle(2000);
        assertEquals("Tone A", text(R.id.track_title));

        menu(R.id.repeat_mode_off);
        row(5);
        // 2100 ms passes the track's end; with repeat off playback stops and the controls reset.
        host.idle(2100);
        assertTrue(shown(R.id.play));
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffledPlayVisitsEveryTrackOnceInTheListsOrder() {
        launch();
        List<String> sequential = List.of("Tone A", "Tone B", "Tone C", "Tone D", "Tone E");
        List<String> played = sequential;
        // One order in 24 is the sequential one; another try shuffles again.
        for (int tries = 0; tries < 10 && played.equals(sequential); tries++) {
            menu(R.id.shuffle_mode_off);
            row(1);
            // Shuffle is turned on while Tone A plays, and the asserts below expect Tone A to stay
            // first in the played order.
            menu(R.id.shuffle_mode_on);
            played = new ArrayList<>();
            played.add(text(R.id.track_title));
            for (int i = 0; i < 5; i++) {
                tap(R.id.next);
                played.add(text(R.id.track_title));
            }
            // With repeat off nothing follows the last track, which goes on.
            assertEquals(played.get(4), played.remove(5));
            assertEquals(5, new HashSet<>(played).size());
            assertEquals("Tone A", played.get(0));
        }
        assertFalse(played.equals(sequential));
    }

    @Test
    public void aLiveStreamPlaysAsStreamingAndUnknownTimesShowAsZero() throws Exception {
        server = PlaylistTest.start();
        server.createContext("/live", exchange -> {
            // A length of 0 makes the server send the body chunked, with no Content-Length, so
            // Host.isLive takes this URL for a live stream.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[4096]);
            }
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        host = new Host();
        // This stream takes two seconds to buffer before it plays.
        ShadowMediaPlayer.MediaInfo buffering = Host.live();
        // The 2000 ms delay keeps the stream buffering when the screen is relaunched at 200 ms.
        buffering.setPreparationDelay(2000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), buffering);
        String json = "{\"timestamp\":" + System.currentTimeMillis() + ",\"id\":\"Audioplayer_1599063502_07eece82fc/playlist_1\","
                + "\"audioFolder\":\"audio\",\"items\":[{\"title\":\"Tone A\",\"uri\":\"tone_a.wav\",\"type\":\"FILE\"},"
                + "{\"title\":\"Radio\",\"uri\":\"" + url + "\",\"type\":\"STREAM\"}]}";
        Files.write(new File(host.app.getFilesDir(), "Audioplayer_1599063502_07eece82fc_playlist.json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
        screen = host.launch();
        host.until(() -> LaunchTest.rows(screen).size() == 2);

        row(2);
        host.idle(200);
        // The user leaves and comes back while it buffers: position and length are unknown.
        screen = host.relaunch();
        host.idle(500);
        assertEquals("Radio", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("0:00", text(R.id.time_total));
        // 3500 ms is past the buffering delay, so the stream plays: the position moves, while the
        // length, -1 from Host.live, still shows as "0:00".
        host.idle(3500);
        assertTrue(service().isStreaming());
        assertEquals("Radio", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_total));
        assertNotEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void withAnotherListPlayingPreviousAndNextMoveOnlyTheListsCursor() {
        launch();
        screen = host.open(new Intent(host.app, Audioplayer_1599064011_caacabc4d8.class));
        host.until(() -> !LaunchTest.rows(screen).isEmpty());
        // Plays the other list's first track, then returns to the main screen, which Host.idle
        // brings back through closeFinished.
        row(1);
        screen.onBackPressed();
        host.idle(0);
        screen = host.top();

        tap(R.id.next);
        tap(R.id.next);
        tap(R.id.prev);
        // The player keeps the other list's track while the main screen moves only its own cursor,
        // naming no track.
        assertEquals("Beep A", service().getCurrentItem().title);
        assertEquals("No track", text(R.id.track_title));
        RecyclerView recycler = Start.find(screen.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(recycler.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    @Test
    public void theListAManagerLoadsReplacesThePlayersKeepingItsTrackAndAnEmptyOneDoesNot() {
        launch();
        row(2);
        // As the managers call it from their worker threads: a reload that dropped tracks, then
        // an expansion, which names the list as it was before (an empty one the screen made).
        String id = "Audioplayer_1599063502_07eece82fc/playlist_1";
        // The reloaded list holds only Tone B and Tone E, so when Tone B ends Tone E comes next;
        // with the old list it would have been Tone C.
        AudioService.onPlaylistLoaded(new Playlist.PlaylistBuilder(id, null).addTracks(
                new String[]{"tone_b.wav", "tone_e.wav"}, new String[]{"Tone B", "Tone E"},
                new String[]{"", ""}, new String[]{"file", "file"}).build());
        AudioService.onPlaylistExpanded(new Playlist.PlaylistBuilder(id, null).build());
        // Tone B, started at row(2), ends within these 2100 ms; the player follows the loaded
        // list, and the empty expansion has not replaced it.
        host.idle(2100);
        assertEquals("Tone E", service().getCurrentItem().title);
        assertEquals("Tone E", text(R.id.track_title));
    }
}
