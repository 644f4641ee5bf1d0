package com.ixlerel.dev529291.app900654;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Reads the cache map file named in FILENAME from the app's files folder, registers the map with
 * AudioCacheService.putCache under that name and broadcasts LOADED. A missing file gives
 * FILE_NOT_FOUND, an unreadable one ERROR, and a load overtaken by onDestroy CANCELLED (the map is
 * then not registered). Each broadcast carries the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
        File file = getFileStreamPath(filename);
        String result;
        if (!file.exists()) {
            result = "FILE_NOT_FOUND";
        } else {
            try {
                AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCapacity(), null);
                map.read(file);
                if (cancelled) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.putCache(filename, map);
                    result = "LOADED";
                }
            } catch (IOException | JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        AudioCacheSaver.sendResult(this, "com.ixlerel.dev529291.app900654.AudioCacheLoader.broadcast." + result, intent);
    }
}
