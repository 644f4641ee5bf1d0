package com.ixlerel.dev529291.app900654;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Writes the map registered with AudioCacheService under FILENAME to that file in the app's files
 * folder and broadcasts SAVED. No registered map or a failed write gives ERROR, a save overtaken by
 * onDestroy CANCELLED. Each broadcast carries the request's extras (FILENAME). It is started with
 * startForegroundService, so every start enters the foreground at once.
 */
public class AudioCacheSaver extends IntentService {

    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The ongoing notification of the saver and the updater, on the channel AudioCacheService
     * creates.
     */
    static Notification createNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    /**
     * Broadcasts a service's result locally with the request's extras, as AudioCacheService reads
     * them back.
     */
    static void sendResult(Context context, String action, Intent request) {
        Intent localIntent = new Intent(action);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_saver_notification, createNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getCache(filename);
        String result;
        if (map == null) {
            result = "ERROR";
        } else if (cancelled) {
            result = "CANCELLED";
        } else {
            try {
                map.write(getFileStreamPath(filename));
                result = "SAVED";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        AudioCacheSaver.sendResult(this, "com.ixlerel.dev529291.app900654.AudioCacheSaver.broadcast." + result, intent);
    }
}
