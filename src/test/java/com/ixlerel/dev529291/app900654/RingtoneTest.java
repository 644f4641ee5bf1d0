/*
 * Exercises the player screen's menus for setting a track as a system sound and for sharing what
 * is playing. launch writes a five-track saved playlist and waits for its rows. pick, confirm,
 * leaveSettings and grantStorage walk the flow in that order: context menu, confirmation dialog,
 * write-settings screen, storage permission. defaultSound reads the media store row behind
 * RingtoneManager's default URI. select delivers context items straight to the activity to reach
 * the guards that only toast.
 */
package com.ixlerel.dev529291.app900654;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /** The saved playlist the screen loads: tags of each kind, a live stream, an untitled track, a missing file. */
    private static final String ITEMS = "{\"title\":\"Song\",\"album\":\"LP\",\"year\":\"1999\",\"uri\":\"tone_a.wav\",\"type\":\"FILE\"},"
            + "{\"title\":\"Live\",\"artist\":\"DJ\",\"year\":\"2001\",\"uri\":\"http://127.0.0.1:1/live\",\"type\":\"STREAM\"},"
            + "{\"uri\":\"tone_b.wav\",\"type\":\"FILE\"},"
            + "{\"title\":\"All\",\"album\":\"LP\",\"artist\":\"DJ\",\"year\":\"1999\",\"uri\":\"tone_c.wav\",\"type\":\"FILE\"},"
            + "{\"title\":\"Gone\",\"uri\":\"/no/such/gone.wav\",\"type\":\"FILE\"}";

    private Host host;
    private Activity activity;

    private void launch() throws Exception {
        // A fresh Host for each launch, so each test starts with its own app state.
        host = new Host();
        String json = "{\"timestamp\":" + System.currentTimeMillis() + ",\"id\":\"Audioplayer_1599063502_07eece82fc/playlist_1\","
                + "\"audioFolder\":\"audio\",\"items\":[" + ITEMS + "]}";
        Files.write(new File(host.app.getFilesDir(), "Audioplayer_1599063502_07eece82fc_playlist.json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
        activity = host.launch();
        host.until(() -> LaunchTest.rows(activity).size() == 5);
    }

    private RecyclerView.ViewHolder row(int n) {
        // n counts from 1, while adapter positions count from 0.
        return Start.find(activity.getWindow().getDecorView(), RecyclerView.class).findViewHolderForAdapterPosition(n - 1);
    }

    /** Long-presses row n and picks the item with that title when its context menu has it; returns the titles. */
    private List<String> pick(int n, String title) {
        row(n).itemView.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = Start.find(menu.getWindow().getDecorView(), ListView.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) list.getItemAtPosition(i)).getTitle()));
        }
        if (titles.contains(title)) {
            list.performItemClick(null, titles.indexOf(title), 0);
        } else {
            // Dismissing when the title is absent lets a test read the menu's titles without
            // choosing anything.
            menu.dismiss();
        }
        host.idle(0);
        return titles;
    }

    private void confirm() {
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.idle(0);
    }

    private void allowWriteSettings() {
        // Marks the WRITE_SETTINGS app op as allowed for this app's uid, as if the user had
        // allowed it on the settings screen.
        shadowOf((AppOpsManager) host.app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The user comes back from the write-settings screen, having allowed writing or not. */
    private ShadowActivity.IntentForResult leaveSettings(boolean allow) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.intent.getAction());
        if (allow) allowWriteSettings();
        // The result code follows allow, so false returns as if the user backed out of the screen.
        shadowOf(activity).receiveResult(screen.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        host.idle(0);
        return screen;
    }

    private void grantStorage() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        // Grants every permission of the last request, then reports the result to the activity as
        // the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.idle(0);
    }

    /** The file of the media store entry that is the default sound of that type, if flagged so. */
    private String defaultSound(int type, String flag) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(host.app, type);
        if (uri == null) return null;
        try (Cursor entry = host.app.getContentResolver().query(uri, new String[]{"_data", flag}, null, null, null)) {
            // Null unless the row's flag column is 1, so a file set as the default of some other
            // type doesn't count.
            return entry.moveToFirst() && entry.getInt(1) == 1 ? entry.getString(0) : null;
        }
    }

    /** The service works on its own thread: lets time pass until the sound is set. */
    private String awaitSound(int type, String flag) {
        host.until(() -> defaultSound(type, flag) != null);
        return defaultSound(type, flag);
    }

    private String shared() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private String shareFromMenu() {
        Start.find(activity.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(R.id.share, 0);
        return shared();
    }

    /** Delivers a context item of the group for the row (from 0), as a menu would; nothing reaches the service. */
    private String select(int group, int index) {
        // The item id is the row from 0 and the group picks the sound type: 1 is ringtone, 2 is
        // notification, 3 is alarm, as the guards test shows.
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        // Each guard must stop before any service is started.
        assertNull(shadowOf(host.app).peekNextStartedService());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alarmThroughBothGrantsThenNotificationAtOnce() throws Exception {
        launch();
        // The first request passes through confirmation, write settings and storage permission
        // before anything is set.
        pick(1, "Set as alarm sound");
        confirm();
        leaveSettings(true);
        grantStorage();

        // The track is copied into the public alarms directory under its uri's file name.
        File alarm = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "tone_a.wav");
        assertEquals(alarm.getPath(), awaitSound(RingtoneManager.TYPE_ALARM, "is_alarm"));
        host.until(() -> "The sound was set".equals(ShadowToast.getTextOfLatestToast()));
        try (InputStream asset = host.app.getAssets().open("audio/tone_a.wav")) {
            // The copy must match the asset under the playlist's "audio" folder byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(alarm.toPath()));
        }

        // Both grants are kept, so the next sound is set without asking.
        pick(4, "Set as notification sound");
        File notification = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone_c.wav");
        assertEquals(notification.getPath(), awaitSound(RingtoneManager.TYPE_NOTIFICATION, "is_notification"));

        // A local file that is not there cannot be set, and the screen says so.
        pick(5, "Set as alarm sound");
        host.until(() -> "Unable to set the sound".equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt leaves the earlier alarm sound in place.
        assertEquals(alarm.getPath(), defaultSound(RingtoneManager.TYPE_ALARM, "is_alarm"));
    }

    @Test
    public void deniedWriteSettingsSetsNothingAndDropsTheRequest() throws Exception {
        launch();
        pick(1, "Set as alarm sound");
        confirm();
        ShadowActivity.IntentForResult screen = leaveSettings(false);
        // After a cancelled settings screen, no storage permission is requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Allowed later, a return from the settings screen finds nothing pending.
        allowWriteSettings();
        ((Audioplayer_1599063502_07eece82fc) activity).onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
        host.idle(1000);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(defaultSound(RingtoneManager.TYPE_ALARM, "is_alarm"));
    }

    @Test
    public void guardsShowTheirToastsAndSetNothing() throws Exception {
        launch();
        allowWriteSettings();
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, the alarm item for row 0 only shows a toast.
        assertEquals("Unable to set the alarm sound: no external storage", select(3, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Index 9 is beyond the five rows.
        assertEquals("Could not get the selected item", select(2, 9));
        // Index 1 is the Live row, whose type is STREAM.
        assertEquals("Unable to set a live stream as the notification sound", select(2, 1));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Without phone service the ringtone item is left out of the context menu, and sending it
        // anyway only shows a toast.
        assertFalse(pick(1, "Set as ringtone").contains("Set as ringtone"));
        assertEquals("Unable to set a ringtone on a device without phone service", select(1, 0));
    }

    @Test
    public void shareFromTheOptionsMenuNamesTheAppThePlayingTrackOrTheCurrentOne() throws Exception {
        launch();
        // Before anything plays, the text names the app.
        assertEquals("Listening to Audio Player", shareFromMenu());

        row(1).itemView.performClick();
        host.idle(500);
        // While the track plays, only its title is shared.
        assertEquals("Listening to Song", shareFromMenu());

        Start.find(activity.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(R.id.stop, 0);
        host.idle(500);
        // After stop, the current track is shared with its album and year.
        assertEquals("Listening to Song (LP, 1999)", shareFromMenu());
    }

    @Test
    public void shareFromTheContextMenuSendsTitleAlbumAndYear() throws Exception {
        launch();
        pick(1, "Share");
        assertEquals("Listening to Song (LP, 1999)", shared());
    }

    @Test
    public void nowPlayingTextJoinsTheTagsThereAreAddsARemoteUriAndFallsBackToTheUri() throws Exception {
        launch();
        pick(2, "Share");
        // The tags are joined in the order artist then year, and a remote uri is appended after
        // them.
        assertEquals("Listening to Live (DJ, 2001) http://127.0.0.1:1/live", shared());
        pick(3, "Share");
        // An untitled track falls back to its uri.
        assertEquals("Listening to tone_b.wav", shared());
        pick(4, "Share");
        // With all tags present, the order is album, artist, year.
        assertEquals("Listening to All (LP, DJ, 1999)", shared());
    }
}
