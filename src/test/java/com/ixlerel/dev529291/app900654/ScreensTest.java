/*
 * Robolectric tests that open the app's screens through their toolbar menus and check what the
 * user sees: where each menu item leads, a screen's shown and saved playlist, the playing
 * notification, the track-info dialog for assets and streams, and the about screen. Each test
 * opens its screen with openFromMenu, which also waits for an audio screen's rows. Stream tests
 * first write a playlist file with savePlaylist, pointing its stream at a local HTTP server that
 * status starts on first use and stop shuts down after the test.
 */
package com.ixlerel.dev529291.app900654;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and its own
     * launched activities.
     */
    private final Host host = new Host();
    /**
     * Null until the first status call and again once stopped; stop and the failed look-up test
     * both rely on that.
     */
    private HttpServer server;

    @After
    public void stop() {
        // Stopped with no delay; skipped when the test never served a page or already stopped the
        // server itself.
        if (server != null) server.stop(0);
    }

    /** Launches the app and picks the options-menu item with that id; the screen it opens is on top. */
    private Activity openFromMenu(int itemId) {
        Activity first = host.launch();
        Start.find(first.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(itemId, 0);
        // The menu action only records an intent on the first activity; host.open brings the
        // screen it names up on top.
        Activity opened = host.open(shadowOf(first).getNextStartedActivity());
        // An audio screen's playlist comes from its manager's thread.
        if (opened instanceof TrackListActivity) host.until(() -> !LaunchTest.rows(opened).isEmpty());
        return opened;
    }

    /** Hands the screen a saved playlist of an asset and a live stream whose server is at url. */
    private void savePlaylist(String screen, String asset, String url) throws Exception {
        // Item 0 is the FILE asset and item 1 the STREAM at url plus /stream, which are the row
        // indexes the tests pass to trackInfo.
        String json = "{\"timestamp\":" + System.currentTimeMillis() + ",\"id\":\"" + screen
                + "/playlist_1\",\"audioFolder\":\"audio\",\"items\":[{\"title\":\"Asset\",\"description\":"
                + "\"An asset.\",\"uri\":\"" + asset + "\",\"type\":\"FILE\"},{\"title\":\"Radio\","
                + "\"description\":\"A stream.\",\"uri\":\"" + url + "/stream\",\"type\":\"STREAM\"}]}";
        // Written before openFromMenu, so the file is already in the files folder when the screen
        // starts and reads its playlist.
        Files.write(new File(host.app.getFilesDir(), screen + "_playlist.json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves page as text/html at /7.html and returns serve's result with that path cut off,
     * leaving the base url that savePlaylist extends with /stream.
     */
    private String status(String page) throws Exception {
        if (server == null) server = PlaylistTest.start();
        return PlaylistTest.serve(server, "/7.html", "text/html", page).replace("/7.html", "");
    }

    private static View row(Activity activity, int index) {
        RecyclerView recycler = Start.find(activity.getWindow().getDecorView(), RecyclerView.class);
        // The index is 0-based; a row that is not laid out has no view holder, so this call then
        // fails.
        return recycler.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Long-presses the row, picks "Track info" and returns the texts the info dialog shows. */
    private List<String> trackInfo(Activity activity, int index) {
        row(activity, index).performLongClick();
        ListView menu = Start.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 0 is the first entry of the long-press menu, Track info.
        menu.performItemClick(null, 0, 0);
        // The info dialog follows the syncing one once the look-up's thread is done.
        host.until(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        for (TextView text : Start.all(dialog.getWindow().getDecorView(), TextView.class)) {
            // Only visible, non-empty texts are kept, in view-tree order; a Button is a TextView,
            // so the dialog's OK closes each list.
            if (text.isShown() && text.getText().length() > 0) texts.add(text.getText().toString());
        }
        // Dismissed so that in the next call's wait, getLatestDialog cannot find this dialog's
        // still-shown button and pass at once.
        dialog.dismiss();
        return texts;
    }

    @Test
    public void theMenuOfEveryScreenOpensTheThreeAudioScreensAndAbout() {
        // Screen two is opened first, and its own menu must then reach the other two audio screens
        // and About.
        Activity second = openFromMenu(R.id.open_audio_2);
        assertTrue(second instanceof Audioplayer_1599063780_b922254735);
        int[] items = {R.id.open_audio_1, R.id.open_audio_3, R.id.open_about};
        Class<?>[] screens = {Audioplayer_1599063502_07eece82fc.class, Audioplayer_1599064011_caacabc4d8.class,
                AndromoAboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            Start.find(second.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(items[i], 0);
            // Each intent is read right after its action, so item i is checked against screens[i]
            // and no earlier intent is counted.
            assertEquals(screens[i].getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void screenTwoExpandsAndSavesItsOwnListPlaysATapAndShowsAnAssetsTags() throws Exception {
        Activity screen = openFromMenu(R.id.open_audio_2);
        assertEquals(List.of("Chime A", "Chime B"), LaunchTest.rows(screen));
        File file = new File(host.app.getFilesDir(), "Audioplayer_1599063780_b922254735_playlist.json");
        // The manager saves once the rows are shown; its file exists from the start of the save.
        host.until(() -> file.exists() && !Audioplayer_1599063780_b922254735_PlaylistManager.isSaving(screen));
        // Read only once saving is over, so the JSON is complete.
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("chime_b.wav"));

        row(screen, 0).performClick();
        // Gives the tap's playback time to post the notification that is read below.
        host.idle(300);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        Notification playing = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Chime A", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After the title, labels and values alternate; the asset on screen two shows Year where
        // screen three shows Genre.
        assertEquals(List.of("Track info", "Chime A", "Artist", "Test Signals", "Album", "Chimes", "Year", "2020",
                "Description", "A short chime.", "OK"), trackInfo(screen, 0));
    }

    @Test
    public void screenTwoShowsAStreamsSongTitleAndAfterAFailedLookUpOnlyTheItem() throws Exception {
        // The served page is the stream status that the info dialog's look-up reads.
        String url = status("<html><body>3,1,10,100,2,128,Artist - Song</body></html>");
        savePlaylist("Audioplayer_1599063780_b922254735", "chime_a.wav", url);
        Audioplayer_1599063780_b922254735 screen = (Audioplayer_1599063780_b922254735) openFromMenu(R.id.open_audio_2);

        List<String> shown = trackInfo(screen, 1);
        // Index 0 is the dialog title; index 1 joins the item's title and the song part of the
        // page.
        assertEquals("Radio\n\nArtist - Song", shown.get(1));
        assertEquals("Stream status", shown.get(2));
        assertTrue(shown.get(3).startsWith("Stream is online"));

        // With the server gone, the look-up fails and the dialog falls back to the item's title
        // and description.
        server.stop(0);
        // Cleared so stop does not stop it again.
        server = null;
        assertEquals(List.of("Track info", "Radio", "Description", "A stream.", "OK"), trackInfo(screen, 1));
        // The StreamInfoCallback remembers the url of the failed look-up.
        assertEquals(url + "/stream", screen.lastBadHtml);
    }

    @Test
    public void screenThreeShowsGenreAndComment() throws Exception {
        String url = status("<html><body>3,1,10,100,2,128,Artist - Song</body></html>");
        savePlaylist("Audioplayer_1599064011_caacabc4d8", "beep_a.wav", url);
        Audioplayer_1599064011_caacabc4d8 screen = (Audioplayer_1599064011_caacabc4d8) openFromMenu(R.id.open_audio_3);

        assertEquals(List.of("Track info", "Asset", "Artist", "Test Signals", "Album", "Beeps", "Genre", "Electronic",
                "Description", "An asset.", "OK"), trackInfo(screen, 0));
        List<String> shown = trackInfo(screen, 1);
        assertEquals("Radio\n\nArtist - Song", shown.get(1));
        // Screen three labels the status text Comment where screen two labels it Stream status.
        assertEquals("Comment", shown.get(2));
        assertTrue(shown.get(3).startsWith("Stream is online"));
    }

    @Test
    public void screenThreeRemembersAnUnreadableStatusPageAndShowsAMissingAssetUntagged() throws Exception {
        // A page without the comma-separated fields, so the look-up cannot read it.
        String url = status("<html><body>offline</body></html>");
        savePlaylist("Audioplayer_1599064011_caacabc4d8", "missing.wav", url);
        Audioplayer_1599064011_caacabc4d8 screen = (Audioplayer_1599064011_caacabc4d8) openFromMenu(R.id.open_audio_3);

        assertEquals(List.of("Track info", "Radio", "Description", "A stream.", "OK"), trackInfo(screen, 1));
        // Screen three keeps the failed url in streamErrorMessage, while screen two keeps it in
        // lastBadHtml.
        assertEquals(url + "/stream", screen.streamErrorMessage);
        // An asset that cannot be opened has no tags (UntaggedInfo).
        assertEquals(List.of("Track info", "Asset", "Description", "An asset.", "OK"), trackInfo(screen, 0));
    }

    @Test
    public void aboutShowsTitleVersionAndTextsALogoTapWithoutABrowserToastsAndUpCloses() {
        Activity about = openFromMenu(R.id.open_about);
        Toolbar toolbar = Start.find(about.getWindow().getDecorView(), Toolbar.class);
        assertEquals("About Audio Player", toolbar.getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Developed by Audio Player developers", ((TextView) about.findViewById(R.id.app_developer)).getText().toString());
        assertEquals("Made with Andromo", ((TextView) about.findViewById(R.id.about_andromo)).getText().toString());
        // The analytics notice stays hidden.
        assertFalse(about.findViewById(R.id.analytics_notice).isShown());

        about.findViewById(R.id.andromo_logo).performClick();
        // No installed activity handles the logo's link under Robolectric, so the screen shows
        // this toast instead.
        assertEquals("Unable to open the link", ShadowToast.getTextOfLatestToast());

        // Up finishes About, and idle(0) runs that finish, so the first launched screen is on top
        // again.
        Start.find(toolbar, ImageButton.class).performClick();
        host.idle(0);
        assertTrue(host.top() instanceof Audioplayer_1599063502_07eece82fc);
    }
}
