package com.ixlerel.dev529291.app900654;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED marks KEY as downloaded (locked, DOWNLOADED) in the cache file named in
 * AUDIO_CACHE_FILENAME, which is not the service's current one: in the map registered under that
 * name, else in the map read from the file (a new map when there is no file). The map is written
 * back, registered and SAVED is broadcast; a failure gives ERROR, an update overtaken by onDestroy
 * CANCELLED. Each broadcast carries the request's extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT).
 * It is started with startForegroundService, so every start enters the foreground at once.
 */
public class AudioCacheUpdater extends IntentService {

    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.createNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.ixlerel.dev529291.app900654.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction()))
            return;
        String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.AUDIO_CACHE_FILENAME");
        String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.KEY");
        File file = getFileStreamPath(filename);
        String result;
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                map = new AudioCacheMap(AudioCacheService.defaultCapacity(), null);
                if (file.exists())
                    map.read(file);
            }
            if (cancelled) {
                result = "CANCELLED";
            } else {
                map.setLocked(fromUri, true);
                map.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                map.write(file);
                AudioCacheService.putCache(filename, map);
                result = "SAVED";
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        AudioCacheSaver.sendResult(this, "com.ixlerel.dev529291.app900654.AudioCacheUpdater.broadcast." + result, intent);
    }
}
