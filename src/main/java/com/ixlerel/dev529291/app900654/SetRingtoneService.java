package com.ixlerel.dev529291.app900654;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Stores a track as the default ringtone, notification sound or alarm: copies it (an asset under
 * the audio folder, or a local file) into the public Ringtones, Notifications or Alarms folder,
 * adds it to the media store and sets it through RingtoneManager. Answers with a local broadcast,
 * BROADCAST_RINGTONE_SET or BROADCAST_ERROR. Needs WRITE_EXTERNAL_STORAGE and WRITE_SETTINGS.
 */
public class SetRingtoneService extends IntentService {
    public static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev529291.app900654.SetRingtoneService.AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev529291.app900654.SetRingtoneService.AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev529291.app900654.SetRingtoneService.RINGTONE_TYPE";
    public static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev529291.app900654.SetRingtoneService.RINGTONE_SET";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev529291.app900654.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String audioFolder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = BROADCAST_ERROR;
        try {
            File file = copyToSoundFolder(item, audioFolder, type);
            Uri uri = addToMediaStore(file, item.title, type);
            if (uri != null) {
                // Needs the write-settings permission, else a SecurityException.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                action = BROADCAST_RINGTONE_SET;
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Asset uris open under the audio folder, e.g. folder "audio" and uri "a.mp3" open
     * "audio/a.mp3"; other uris are local files (a path or a file: uri). The copy keeps the
     * track's file name and replaces an earlier copy.
     */
    private File copyToSoundFolder(AudioItem item, String audioFolder, int type) throws IOException {
        InputStream in;
        if (item.isAsset()) {
            String path = item.uri;
            if (audioFolder != null && !"".equals(audioFolder)) {
                path = audioFolder + "/" + path;
            }
            in = getAssets().open(path);
        } else {
            in = new FileInputStream(item.uri.startsWith("file:") ? Uri.parse(item.uri).getPath() : item.uri);
        }
        try {
            File folder = Environment.getExternalStoragePublicDirectory(
                    type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                            : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                            : Environment.DIRECTORY_RINGTONES);
            folder.mkdirs();
            File file = new File(folder, new File(item.uri).getName());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
            return file;
        } finally {
            in.close();
        }
    }

    /**
     * Replaces any media store row for the same file, so setting a track twice leaves one entry.
     * Returns null when the media store refuses the row.
     */
    private Uri addToMediaStore(File file, String title, int type) {
        String path = file.getAbsolutePath();
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        return getContentResolver().insert(table, values);
    }
}
