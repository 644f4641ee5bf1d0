/*
 * Drives the playlist manager services through their intents under Robolectric and checks the
 * broadcasts they send back and the playlist file they write. Before each test, one local receiver
 * records every broadcast of the three manager classes into events as "ACTION STATUS". start sends
 * an intent and waits until the expected number of new events has arrived, then returns the last
 * one. The other helpers build LOAD, SAVE, CANCEL and EXPAND intents, and writeSaved writes a
 * playlist JSON of a chosen age into the app's files directory.
 */
package com.ixlerel.dev529291.app900654;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra keys are this fixed prefix plus a name for all three managers, while action and
     * broadcast names are built per class by prefix(manager).
     */
    private static final String EXTRA = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.";
    private static final String SAVED = "Audioplayer_1599063502_07eece82fc_playlist.json";
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used both to backdate saved files and as a
     * max age.
     */
    private static final long DAY = 86400000L;
    private static final Class<?> PM07 = Audioplayer_1599063502_07eece82fc_PlaylistManager.class;
    /**
     * The last test walks this array by index, so the order here must match the rows of its copied
     * field sets.
     */
    private static final Class<?>[] MANAGERS = {PM07, Audioplayer_1599063780_b922254735_PlaylistManager.class,
            Audioplayer_1599064011_caacabc4d8_PlaylistManager.class};

    private final Host host = new Host();
    /** The managers' broadcasts, as "ACTION STATUS". */
    private final List<String> events = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Every broadcast name is registered for every manager, so one receiver hears all three
        // classes; 3 managers by 5 names gives 15 actions.
        for (Class<?> manager : MANAGERS) {
            for (String name : new String[]{"ERROR", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED"}) {
                filter.addAction(prefix(manager) + "broadcast." + name);
            }
        }
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                String action = intent.getAction();
                // Only the text after the last dot of the action is kept, so
                // "...broadcast.PLAYLIST_NOT_LOADED" with status STALE is recorded as
                // "PLAYLIST_NOT_LOADED STALE"; without a status it is recorded as the bare name.
                events.add(action.substring(action.lastIndexOf('.') + 1) + (status != null ? " " + status : ""));
            }
        }, filter);
    }

    private static String prefix(Class<?> manager) {
        // Audioplayer_1599063502_07eece82fc_PlaylistManager becomes
        // "com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.",
        // and "action." or "broadcast." plus a name is appended to that.
        return "com.ixlerel.dev529291.app900654." + manager.getSimpleName().replace("_PlaylistManager", ".PlaylistManager.");
    }

    private Intent intent(Class<?> manager, String action, String filename) {
        // The intent is explicit, with the manager class as its component, so startService reaches
        // that one service whatever the action.
        Intent intent = new Intent(prefix(manager) + "action." + action, null, host.app, manager);
        // A null filename leaves the FILENAME extra out, which the failure test uses to reach the
        // error paths that need no file.
        return filename == null ? intent : intent.putExtra(EXTRA + "FILENAME", filename);
    }

    /** EXPAND of screen 1's resource arrays, saving to SAVED, as screen 1 sends it. */
    private Intent expand(Class<?> manager) {
        new Playlist.PlaylistBuilder(host.app);
        // SAVE_AFTER_EXPANDING makes a successful expansion send two broadcasts, with
        // PLAYLIST_SAVED last, which is why callers wait for two.
        return intent(manager, "EXPAND", SAVED).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1599063502_07eece82fc_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1599063502_07eece82fc_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1599063502_07eece82fc_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1599063502_07eece82fc_track_types);
    }

    /** Starts a manager as the screens do and returns the last of the broadcasts it then sends. */
    private String start(Intent intent, int broadcasts) {
        host.app.startService(intent);
        // The target is counted only after startService returns, so events recorded earlier in the
        // test don't satisfy the wait.
        return await(events.size() + broadcasts);
    }

    private String await(int count) {
        host.until(() -> events.size() >= count);
        // count is 1-based, so await(3) returns the third event recorded since the test began.
        return events.get(count - 1);
    }

    private File file(String name) {
        return new File(host.app.getFilesDir(), name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** Screen 1's saved playlist, dated ageMillis back; "Tone X…" is tone_x.wav. */
    private void writeSaved(long ageMillis, String... titles) throws Exception {
        StringBuilder items = new StringBuilder();
        for (String title : titles) {
            // The sixth character of each title names its file, so "Tone B, saved" becomes
            // tone_b.wav; titles must start with "Tone " and a letter. A comma is written before
            // every item except the first.
            items.append(items.length() == 0 ? "" : ",").append("{\"title\":\"").append(title).append("\",\"uri\":\"tone_")
                    .append(Character.toLowerCase(title.charAt(5))).append(".wav\",\"type\":\"FILE\"}");
        }
        // The timestamp is now minus ageMillis, so writeSaved(2 * DAY, ...) yields a file dated
        // two days back.
        String json = "{\"timestamp\":" + (System.currentTimeMillis() - ageMillis)
                + ",\"id\":\"Audioplayer_1599063502_07eece82fc/playlist_1\",\"audioFolder\":\"audio\",\"items\":[" + items + "]}";
        Files.write(file(SAVED).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static View row(Activity activity, int position) {
        RecyclerView recycler = Start.find(activity.getWindow().getDecorView(), RecyclerView.class);
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so the
        // row must already be on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void refreshSpinsThenShowsAndSavesTheListKeepingThePlayingTrackAndAStaleFileIsExpandedAtLaunch() throws Exception {
        // A saved list with the same tracks, then one with another track first.
        String[][] saved = {{"Tone A", "Tone B, saved", "Tone C", "Tone D", "Tone E"},
                {"Tone E, first", "Tone A", "Tone B, saved", "Tone C", "Tone D", "Tone E"}};
        // Each round clicks "Tone B, saved". In the second round it sits at index 2, and after the
        // refresh Tone B is at index 1, so the selection follows the track and not its position.
        for (String[] titles : saved) {
            writeSaved(0, titles);
            Activity activity = host.launch();
            host.until(() -> LaunchTest.rows(activity).size() == titles.length);
            row(activity, LaunchTest.rows(activity).indexOf("Tone B, saved")).performClick();
            host.idle(100);
            Menu menu = Start.find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
            menu.performIdentifierAction(R.id.refresh, 0);
            // A refresh shows an action view (the spinner) on the item until it finishes.
            assertNotNull(menu.findItem(R.id.refresh).getActionView());
            // Polls at most 500 times 20 ms, about 10 s of idle time. The asserts below fail if
            // the spinner or the "saved" titles never went away.
            for (int i = 0; i < 500 && (menu.findItem(R.id.refresh).getActionView() != null || read(SAVED).contains("saved")); i++) {
                host.idle(20);
            }
            assertNull(menu.findItem(R.id.refresh).getActionView());
            assertEquals(List.of("Tone A", "Tone B", "Tone C", "Tone D", "Tone E"), LaunchTest.rows(activity));
            assertFalse(read(SAVED).contains("saved"));
            assertTrue(row(activity, 1).isSelected() && activity.findViewById(R.id.pause).isShown());
            menu.performIdentifierAction(R.id.stop, 0);
            // The screen saves on stop; the next saved list is written after that.
            assertTrue(file(SAVED).delete());
            activity.onBackPressed();
            // Waiting also for isSaving to clear keeps a late save from overwriting the next
            // round's writeSaved.
            host.until(() -> file(SAVED).exists()
                    && !Audioplayer_1599063502_07eece82fc_PlaylistManager.isSaving(activity));
        }
        // A two-day-old file is stale at launch, so the screen expands its resources instead and
        // shows five rows, with "Tone B" in place of "Tone B, old".
        writeSaved(2 * DAY, "Tone A", "Tone B, old");
        Activity activity = host.launch();
        // The stale file holds two tracks; its expansion, five.
        host.until(() -> LaunchTest.rows(activity).size() == 5);
        assertEquals("Tone B", LaunchTest.rows(activity).get(1));
    }

    @Test
    public void aFileOlderThanTheMaxAgeIsStaleAndMaxAgeZeroAcceptsAnyAge() throws Exception {
        writeSaved(2 * DAY, "Tone A");
        Intent load = intent(PM07, "LOAD", SAVED).putExtra(EXTRA + "MAX_AGE_MILLISECS", DAY);
        // Two days is older than the one-day max age, so the load ends as not loaded with status
        // STALE.
        assertEquals("PLAYLIST_NOT_LOADED STALE", start(load, 1));
        // The intent from createLoadIntent loads the same two-day-old file.
        assertEquals("PLAYLIST_LOADED", start(Audioplayer_1599063502_07eece82fc_PlaylistManager.createLoadIntent(host.app, SAVED), 1));
        writeSaved(DAY / 2, "Tone A");
        // Half a day is within the one-day limit, so the same LOAD intent now succeeds.
        assertEquals("PLAYLIST_LOADED", start(load, 1));
    }

    @Test
    public void eachFailureEndsInItsOwnStatus() throws Exception {
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", start(intent(PM07, "LOAD", "missing.json"), 1));
        // Without a filename, the failure is an ERROR broadcast and not PLAYLIST_NOT_LOADED.
        assertEquals("ERROR ERROR_LOADING", start(intent(PM07, "LOAD", null), 1));
        // A file that opens but cannot be read.
        Files.createSymbolicLink(file("unreadable.json").toPath(), Paths.get("/proc/self/mem"));
        // The link target exists, so opening succeeds and the status is ERROR_LOADING rather than
        // NOT_FOUND.
        assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", start(intent(PM07, "LOAD", "unreadable.json"), 1));

        Audioplayer_1599063502_07eece82fc_PlaylistManager.setCurrentPlaylist(null);
        // With no current playlist, both saving and expanding end in their own error status.
        assertEquals("ERROR ERROR_SAVING", start(intent(PM07, "SAVE", SAVED), 1));
        assertEquals("ERROR ERROR_EXPANDING", start(expand(PM07), 1));
        Audioplayer_1599063502_07eece82fc_PlaylistManager.setCurrentPlaylist(new Playlist());
        // With a playlist but no filename, saving still fails.
        assertEquals("ERROR ERROR_SAVING", start(intent(PM07, "SAVE", null), 1));
        // An .m3u that cannot be read (the titles name no asset).
        Intent broken = expand(PM07).putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1599063502_07eece82fc_track_titles);
        assertEquals("ERROR ERROR_EXPANDING", start(broken, 1));
    }

    @Test
    public void aCancelledOrDestroyedManagerEndsItsLoadOrExpansionAsCancelled() throws Exception {
        writeSaved(0, "Tone A");
        Audioplayer_1599063502_07eece82fc_PlaylistManager.setCurrentPlaylist(new Playlist());
        // The service is created but never started through startService; each command below is
        // delivered by startCommand with its own start id.
        ServiceController<?> manager = Robolectric.buildService(Audioplayer_1599063502_07eece82fc_PlaylistManager.class).create();
        // CANCEL arrives before LOAD, and both the LOAD and the later EXPAND still end cancelled.
        manager.withIntent(intent(PM07, "CANCEL", null)).startCommand(0, 1);
        manager.withIntent(intent(PM07, "LOAD", SAVED)).startCommand(0, 2);
        assertEquals("ERROR CANCELLED_LOADING", await(1));
        manager.withIntent(expand(PM07)).startCommand(0, 3);
        assertEquals("ERROR CANCELLED_EXPANDING", await(2));

        // Destroyed while reading: opening the pipe waits until the manager opens it.
        String pipe = file("pipe.json").getPath();
        // mkfifo makes a named pipe. Opening it for writing blocks until the manager opens it for
        // reading, so destroy runs while the manager is waiting on the read.
        new ProcessBuilder("mkfifo", pipe).start().waitFor();
        manager = Robolectric.buildService(Audioplayer_1599063502_07eece82fc_PlaylistManager.class).create();
        manager.withIntent(intent(PM07, "LOAD", "pipe.json")).startCommand(0, 1);
        try (OutputStream out = new FileOutputStream(pipe)) {
            manager.destroy();
            // The data is written only after destroy, so the manager receives it after it has been
            // destroyed.
            out.write(read(SAVED).getBytes(StandardCharsets.UTF_8));
        }
        // The next broadcast: no error followed the cancelled expansion.
        assertEquals("ERROR CANCELLED_LOADING", await(3));
    }

    @Test
    public void eachManagerHandsItsExpansionToThePlayerHoldingTheListAndKeepsTheFieldsItCopies() throws Exception {
        // The same bound player receives each manager's expansion in turn.
        AudioService player = host.bind(AudioService.class);
        // Each row holds the Playlist fields the manager at the same index keeps through expand,
        // save and load.
        String[][] copied = {{"title", "artist", "album", "year"}, {"description", "category", "author", "artwork"},
                {"description", "category", "author", "comment"}};
        for (int m = 0; m < MANAGERS.length; m++) {
            Playlist playlist = new Playlist();
            playlist.id = "list";
            // Each field is set by reflection to its name plus the index, e.g. "title0" for the
            // first manager.
            for (String field : copied[m]) Playlist.class.getField(field).set(playlist, field + m);
            if (m == 0) Audioplayer_1599063502_07eece82fc_PlaylistManager.setCurrentPlaylist(playlist);
            if (m == 1) Audioplayer_1599063780_b922254735_PlaylistManager.setLoadedPlaylist(playlist);
            if (m == 2) Audioplayer_1599064011_caacabc4d8_PlaylistManager.setCurrentPlaylist(playlist);
            // The player holds the very playlist the manager holds, before the expansion starts.
            player.setPlaylist(playlist);
            // After the two broadcasts the player's list holds the five expanded tracks.
            assertEquals("PLAYLIST_SAVED", start(expand(MANAGERS[m]), 2));
            assertEquals(5, player.getPlaylist().size());
            // A max age of 0 accepts the file at any age.
            assertEquals("PLAYLIST_LOADED", start(intent(MANAGERS[m], "LOAD", SAVED).putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L), 1));
            Playlist loaded = m == 0 ? Audioplayer_1599063502_07eece82fc_PlaylistManager.getCurrentPlaylist()
                    : m == 1 ? Audioplayer_1599063780_b922254735_PlaylistManager.getLoadedPlaylist()
                    : Audioplayer_1599064011_caacabc4d8_PlaylistManager.getCurrentPlaylist();
            assertEquals(5, loaded.size());
            // Each copied field must come back as written, e.g. "artwork1" for the second manager.
            for (String field : copied[m]) assertEquals(field + m, Playlist.class.getField(field).get(loaded));
        }
    }
}
