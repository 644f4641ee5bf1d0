/*
 * Launches the app through Host with no saved playlist file, waits until the playlist manager has
 * written its JSON file and finished saving, and checks the five rows shown and the file's
 * contents. It then leaves the screen so that it saves again, edits the saved file and launches
 * anew, proving that the second launch fills its rows from the file. rows() is shared with
 * PlaybackTest.
 */
package com.ixlerel.dev529291.app900654;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Reads only the recycler's attached children, so a list longer than the screen yields its
     * visible rows, not the adapter's count; each row's text is the first TextView that Start.all
     * returns for it.
     */
    static List<String> rows(Activity activity) {
        RecyclerView recycler = Start.find(activity.getWindow().getDecorView(), RecyclerView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(Start.all(recycler.getChildAt(i), TextView.class).get(0).getText().toString());
        }
        return rows;
    }

    @Test
    public void firstLaunchExpandsAndSavesThePlaylistThenALaterLaunchLoadsIt() throws Exception {
        Host host = new Host();
        Activity activity = host.launch();
        File saved = new File(host.app.getFilesDir(), "Audioplayer_1599063502_07eece82fc_playlist.json");
        // The manager saves once the rows are shown; its file exists from the start of the save.
        host.until(() -> saved.exists() && !Audioplayer_1599063502_07eece82fc_PlaylistManager.isSaving(activity));

        assertEquals(List.of("Tone A", "Tone B", "Tone C", "Tone D", "Tone E"), rows(activity));
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(json.contains("tone_e.wav"));

        // The user leaves (the screen saves on stop); only a load from the file shows this title.
        assertTrue(saved.delete());
        // Host.idle, run by until, calls closeFinished, which pauses, stops and destroys the
        // finishing activity, and that stop triggers the second save.
        activity.onBackPressed();
        host.until(() -> saved.exists() && !Audioplayer_1599063502_07eece82fc_PlaylistManager.isSaving(activity));
        json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // Only the file gets the new title, so a row reading "Tone D, saved" can have come from
        // nowhere but a load.
        Files.write(saved.toPath(), json.replace("Tone D", "Tone D, saved").getBytes(StandardCharsets.UTF_8));
        // The stack is empty again after closeFinished, so launch builds a fresh activity rather
        // than covering the old one.
        Activity loaded = host.launch();
        host.until(() -> rows(loaded).size() == 5);
        // Index 3 is the fourth row, Tone D's.
        assertEquals("Tone D, saved", rows(loaded).get(3));
    }
}
