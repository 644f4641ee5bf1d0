package com.ixlerel.dev529291.app900654;

import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The uri -> CacheItem map of the audio cache. The service changes it on the main thread and the
 * activity's CacheUpdateTask in the background, so every access is synchronized. Setters create a
 * missing entry, and an entry's file name is fixed when it is created.
 *
 * Past its capacity the map evicts the unlocked entry with the lowest priority (the oldest of
 * equals, never the entry just added), deletes that entry's file if it has one and reports the
 * deletion to deleteCallback.
 *
 * The file written by write and read by read is UTF-8 JSON:
 * {"items":[{"uri":"http://host/a.mp3","fileName":"5f1d2e3c_a.mp3","tempPath":"/…/5f1d2e3c_a.mp3.part",
 * "state":"DOWNLOADED","priority":0,"locked":true}, …]} in insertion order.
 */
public class AudioCacheMap {

    /**
     * A shared map that holds nothing; AudioCacheService replaces it with a map of its own.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    StatusListener statusListener;
    DeleteCallback deleteCallback;

    private final int capacity;
    private final Map<String, CacheItem> items = new LinkedHashMap<>();

    public interface DeleteCallback {
        void onDelete(String fromUri, String toPath, boolean res);
    }

    public AudioCacheMap(int capacity, DeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
    }

    /**
     * Cached files live in the app's folder on external storage, shared by every map, so a path
     * stays valid when entries move between maps.
     */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev529291.app900654/files/audio_cache").getAbsolutePath();
    }

    public synchronized boolean hasEntry(String fromUri) {
        return items.containsKey(fromUri);
    }

    public synchronized CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    /**
     * "" when there is no entry.
     */
    public synchronized String getFileName(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.fileName : "";
    }

    /**
     * A key that is not an entry is taken as a file name in the directory, because the activity
     * also passes a CacheItem's fileName here.
     */
    public synchronized String getFilePath(String fromUri) {
        CacheItem item = items.get(fromUri);
        return new File(getDirectory(), item != null ? item.fileName : fromUri).getAbsolutePath();
    }

    /**
     * A locked entry has its finished download on disk.
     */
    public synchronized boolean isFileReady(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null && item.locked;
    }

    public synchronized CacheItem.CacheState getState(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    /**
     * Only a real change is reported to statusListener.
     */
    public synchronized void setStatus(String fromUri, CacheItem.CacheState state) {
        CacheItem item = obtain(fromUri);
        if (item.state != state) {
            item.state = state;
            if (statusListener != null)
                statusListener.onStatusChanged(fromUri, state);
        }
    }

    public synchronized void setStatusWithPriority(String fromUri, int priority, CacheItem.CacheState state) {
        obtain(fromUri).priority = priority;
        setStatus(fromUri, state);
    }

    public synchronized void setPriority(String fromUri, int priority) {
        obtain(fromUri).priority = priority;
    }

    public synchronized void setLocked(String fromUri, boolean locked) {
        obtain(fromUri).locked = locked;
    }

    /**
     * The path where the Downloader keeps the entry's partial download.
     */
    public synchronized String createTempPath(String fromUri) {
        return new File(getDirectory(), obtain(fromUri).fileName).getAbsolutePath() + Downloader.PART_SUFFIX;
    }

    public synchronized void setTempPath(String fromUri, String tempPath) {
        obtain(fromUri).tempPath = tempPath;
    }

    /**
     * Adds the other map's entries to this one; an entry of the other map replaces this map's
     * entry for the same URI. Nothing is reported to statusListener.
     */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet())
                put(entry.getKey(), entry.getValue());
        }
    }

    synchronized void write(File file) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            array.put(new JSONObject()
                    .put("uri", entry.getKey())
                    .put("fileName", item.fileName)
                    .put("tempPath", item.tempPath)
                    .put("state", item.state.name())
                    .put("priority", item.priority)
                    .put("locked", item.locked));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new JSONObject().put("items", array).toString().getBytes("UTF-8"));
        }
    }

    /**
     * Adds the entries of a file written by write. An unknown state name throws
     * IllegalArgumentException.
     */
    synchronized void read(File file) throws IOException, JSONException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        JSONArray array = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            CacheItem item = new CacheItem();
            item.fileName = entry.getString("fileName");
            item.tempPath = entry.optString("tempPath");
            item.state = CacheItem.CacheState.valueOf(entry.getString("state"));
            item.priority = entry.getInt("priority");
            item.locked = entry.getBoolean("locked");
            put(entry.getString("uri"), item);
        }
    }

    private CacheItem obtain(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            item.fileName = createFileName(fromUri);
            put(fromUri, item);
        }
        return item;
    }

    /**
     * The URI's hash keeps apart two URIs that end in the same name, e.g.
     * "http://host/1/a.mp3" -> "5f1d2e3c_a.mp3".
     */
    private static String createFileName(String fromUri) {
        return Integer.toHexString(fromUri.hashCode()) + "_" + URLUtil.guessFileName(fromUri, null, null);
    }

    private void put(String fromUri, CacheItem item) {
        items.put(fromUri, item);
        if (items.size() > capacity) {
            String evicted = null;
            int lowest = 0;
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem candidate = entry.getValue();
                if (!candidate.locked && !entry.getKey().equals(fromUri)
                        && (evicted == null || candidate.priority < lowest)) {
                    evicted = entry.getKey();
                    lowest = candidate.priority;
                }
            }
            if (evicted != null)
                evict(evicted);
        }
    }

    private void evict(final String fromUri) {
        final String toPath = new File(getDirectory(), items.remove(fromUri).fileName).getAbsolutePath();
        if (new File(toPath).exists()) {
            new FileRemover(new FileRemover.RemoveCallback() {
                @Override
                public final void onResult(boolean value) {
                    if (deleteCallback != null)
                        deleteCallback.onDelete(fromUri, toPath, value);
                }
            }).execute(toPath);
        }
    }
}
