package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The track list shared by the player screens, the playlist managers and AudioService. The
 * current index is an item index (a list row); next and previous walk the play order, which is a
 * shuffled order of the item indexes when shuffleMode is SHUFFLE and the item order otherwise.
 */
public class Playlist {

    public enum ShuffleMode {SEQUENTIAL, SHUFFLE}

    public enum RepeatMode {OFF, ONE_TRACK, ALL_TRACKS}

    public enum PlaylistSource {AUTOMATIC}

    /**
     * COMPLETION is a track that played to its end; MANUAL is the user asking for the next one.
     */
    public enum PlaylistTrigger {MANUAL, COMPLETION}

    /**
     * Folder under assets/ that holds the bundled tracks; every builder sets it.
     */
    static final String AUDIO_FOLDER = "audio";

    /**
     * Set by PlaylistBuilder(Context), so builders made on a manager's worker thread without a
     * context can open asset .m3u files.
     */
    private static Context appContext;
    private static Random random;

    public String id;
    public String name;
    public String title;
    public String artist;
    public String album;
    public String year;
    public String description;
    public String category;
    public String author;
    public String artwork;
    public String comment;
    public String audioFolder;
    public PlaylistSource source;
    public String ownerClassName;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public volatile AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private int currentIndex = -1;
    /**
     * Item indexes in shuffled play order; made again when the item count changes.
     */
    private int[] order;

    /**
     * Creates the random source shuffle() draws from, once per process.
     */
    public static synchronized void prepare() {
        if (random == null) {
            random = new Random();
        }
    }

    /**
     * True when the resource arrays hold a playlist (.m3u) entry, which only expanding turns into
     * tracks.
     */
    public static boolean isExpandable(Context context, int trackTypesArrayRes, int trackFilesArrayRes) {
        String[] types = context.getResources().getStringArray(trackTypesArrayRes);
        String[] files = context.getResources().getStringArray(trackFilesArrayRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.fromName(types[i]) == AudioItem.TrackType.PLAYLIST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    /**
     * The same playlist (same id), whatever its contents.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    /**
     * The same playlist with the same track uris in the same order and the same current track.
     */
    public boolean isEqualTo(Playlist other) {
        if (!isSamePlaylist(other) || other.size() != size() || other.currentIndex != currentIndex) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!TextUtils.equals(getItemUri(i), other.getItemUri(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * -1 when no track is current.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return currentIndex == index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index outside the list.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /**
     * Index of the first item that is the same as this one (AudioItem.isSameAs), or -1.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in play order and returns its index. A completed track repeats with
     * ONE_TRACK; past the last track ALL_TRACKS starts again at the first, otherwise -1 is returned
     * and the current index is kept.
     */
    public int next(PlaylistTrigger trigger) {
        if (trigger == PlaylistTrigger.COMPLETION && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return currentIndex;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS || items.isEmpty()) {
                return -1;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return currentIndex;
    }

    /**
     * Moves to the previous track in play order and returns the current index. At the first track
     * ALL_TRACKS goes to the last one; otherwise the current index stays.
     */
    public int previous() {
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS || items.isEmpty()) {
                return currentIndex;
            }
            position = items.size() - 1;
        }
        currentIndex = indexAt(position);
        return currentIndex;
    }

    /**
     * Makes a new random play order. The current track is put first, so it keeps playing and every
     * other track follows it once.
     */
    public void shuffle() {
        prepare();
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                order[i] = order[0];
                order[0] = currentIndex;
                break;
            }
        }
    }

    /**
     * True when both lists hold the same shuffled order, as when they are one object.
     */
    public boolean sharesOrderWith(Playlist other) {
        return other != null && order != null && Arrays.equals(order, other.order);
    }

    /**
     * Null for sequential play.
     */
    private int[] playOrder() {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return null;
        }
        if (order == null || order.length != items.size()) {
            shuffle();
        }
        return order;
    }

    /**
     * Position of an item index in play order, -1 for an invalid index.
     */
    private int positionOf(int index) {
        int[] playOrder = playOrder();
        if (playOrder == null) {
            return isValidIndex(index) ? index : -1;
        }
        for (int i = 0; i < playOrder.length; i++) {
            if (playOrder[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private int indexAt(int position) {
        int[] playOrder = playOrder();
        return playOrder == null ? position : playOrder[position];
    }

    private static String readText(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Builds a playlist from the track resource arrays (fromResources, no expansion) or from
     * string arrays whose playlist entries are expanded (addTracks). cancel() may be called from
     * another thread while addTracks runs; the work then stops and build() returns null.
     */
    public static class PlaylistBuilder {
        public String id;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String year;
        public String description;
        public String category;
        public String author;
        public String artwork;
        public String comment;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile boolean started;
        private volatile boolean finished;
        private volatile boolean cancelled;
        private boolean failed;

        public PlaylistBuilder(Context context) {
            appContext = context.getApplicationContext();
        }

        public PlaylistBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Adds one track per entry of the four parallel arrays, playlist entries included as they
         * are.
         */
        public PlaylistBuilder fromResources(Context context, int filesArrayRes, int titlesArrayRes,
                                             int descriptionsArrayRes, int trackTypesArrayRes) {
            String[] files = context.getResources().getStringArray(filesArrayRes);
            String[] titles = context.getResources().getStringArray(titlesArrayRes);
            String[] descriptions = context.getResources().getStringArray(descriptionsArrayRes);
            String[] types = context.getResources().getStringArray(trackTypesArrayRes);
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(titles[i], descriptions[i], files[i], AudioItem.TrackType.fromName(types[i])));
            }
            return this;
        }

        /**
         * Like fromResources, but each playlist entry is replaced by the tracks of its .m3u file
         * (an asset under the audio folder, or an http(s) url). A .m3u that cannot be read ends
         * the work, and build() then returns null.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            started = true;
            for (int i = 0; i < files.length && !cancelled; i++) {
                AudioItem.TrackType type = AudioItem.TrackType.fromName(trackTypes[i]);
                if (type != AudioItem.TrackType.PLAYLIST) {
                    items.add(new AudioItem(titles[i], descriptions[i], files[i], type));
                    continue;
                }
                try {
                    addM3uTracks(files[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                    break;
                }
            }
            return this;
        }

        /**
         * An entry is "#EXTINF:&lt;seconds&gt;,&lt;title&gt;" followed by its uri line; -1 seconds
         * marks a live stream. Relative uris lie in the .m3u's folder. Other # lines, empty lines,
         * an #EXTINF whose seconds are not a number and a uri that cannot be resolved are skipped.
         */
        private void addM3uTracks(String file) throws IOException {
            boolean remote = AudioItem.isRemoteUri(file);
            String text;
            if (remote) {
                HttpURLConnection connection = (HttpURLConnection) new URL(file).openConnection();
                try {
                    text = readText(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            } else {
                text = readText(appContext.getAssets().open(AUDIO_FOLDER + "/" + file));
            }
            String entryTitle = null;
            float seconds = 0;
            for (String line : text.split("\n")) {
                if (cancelled) {
                    return;
                }
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    try {
                        seconds = Float.parseFloat(line.substring(8, comma < 0 ? line.length() : comma).trim());
                        entryTitle = comma < 0 ? null : line.substring(comma + 1).trim();
                    } catch (NumberFormatException e) {
                        seconds = 0;
                        entryTitle = null;
                    }
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    String uri = line;
                    if (!AudioItem.isRemoteUri(line) && !line.startsWith("/") && !line.startsWith("file:")) {
                        try {
                            uri = remote ? new URL(new URL(file), line).toString()
                                    : file.substring(0, file.lastIndexOf('/') + 1) + line;
                        } catch (MalformedURLException e) {
                            uri = null;
                        }
                    }
                    if (uri != null) {
                        items.add(new AudioItem(TextUtils.isEmpty(entryTitle) ? line : entryTitle, null, uri,
                                seconds < 0 ? AudioItem.TrackType.STREAM : AudioItem.TrackType.FILE));
                    }
                    entryTitle = null;
                    seconds = 0;
                }
            }
        }

        /**
         * Null when a .m3u could not be read or the builder was cancelled.
         */
        public Playlist build() {
            finished = true;
            if (failed || cancelled) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = name;
            playlist.title = title;
            playlist.artist = artist;
            playlist.album = album;
            playlist.year = year;
            playlist.description = description;
            playlist.category = category;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.comment = comment;
            playlist.audioFolder = AUDIO_FOLDER;
            playlist.source = source;
            playlist.ownerClassName = ownerClassName;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.items.addAll(items);
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return !started && !finished;
        }

        public boolean isRunning() {
            return started && !finished;
        }
    }

    /**
     * A playlist saved as JSON in the app's files folder, with the save time as "timestamp".
     * open() reads a file and readPlaylist() hands out its playlist; save() writes the playlist
     * given to the constructor. The state may be set to CANCELLED from another thread.
     */
    public static class PlaylistFile {

        /**
         * RUNNING while the file is read or written; PENDING when opened and the playlist is not
         * yet read; FAILED when the file holds no valid playlist.
         */
        public enum PlaylistFileState {IDLE, RUNNING, PENDING, DONE, FAILED, CANCELLED}

        public volatile PlaylistFileState state = PlaylistFileState.IDLE;
        public long timestamp;
        private Playlist playlist;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Throws FileNotFoundException when the file is missing.
         */
        public void open(Context context, String filename) throws IOException {
            moveTo(PlaylistFileState.RUNNING);
            String text = readText(context.openFileInput(filename));
            if (isCancelled()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(text);
                Playlist result = new Playlist();
                result.id = json.optString("id", null);
                result.name = json.optString("name", null);
                result.title = json.optString("title", null);
                result.artist = json.optString("artist", null);
                result.album = json.optString("album", null);
                result.year = json.optString("year", null);
                result.description = json.optString("description", null);
                result.category = json.optString("category", null);
                result.author = json.optString("author", null);
                result.artwork = json.optString("artwork", null);
                result.comment = json.optString("comment", null);
                result.audioFolder = json.optString("audioFolder", null);
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject entry = items.getJSONObject(i);
                    AudioItem item = new AudioItem(entry.optString("title", null), entry.optString("description", null),
                            entry.getString("uri"), AudioItem.TrackType.valueOf(entry.getString("type")));
                    item.album = entry.optString("album", null);
                    item.artist = entry.optString("artist", null);
                    item.year = entry.optString("year", null);
                    result.items.add(item);
                }
                timestamp = json.getLong("timestamp");
                playlist = result;
                moveTo(PlaylistFileState.PENDING);
            } catch (JSONException e) {
                e.printStackTrace();
                moveTo(PlaylistFileState.FAILED);
            } catch (IllegalArgumentException e) {
                // an unknown track type
                e.printStackTrace();
                moveTo(PlaylistFileState.FAILED);
            }
        }

        public Playlist readPlaylist(Context context) {
            moveTo(PlaylistFileState.DONE);
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            moveTo(PlaylistFileState.RUNNING);
            timestamp = System.currentTimeMillis();
            String text;
            try {
                JSONObject json = new JSONObject();
                json.put("timestamp", timestamp);
                json.put("id", playlist.id);
                json.put("name", playlist.name);
                json.put("title", playlist.title);
                json.put("artist", playlist.artist);
                json.put("album", playlist.album);
                json.put("year", playlist.year);
                json.put("description", playlist.description);
                json.put("category", playlist.category);
                json.put("author", playlist.author);
                json.put("artwork", playlist.artwork);
                json.put("comment", playlist.comment);
                json.put("audioFolder", playlist.audioFolder);
                JSONArray items = new JSONArray();
                for (AudioItem item : playlist.items) {
                    JSONObject entry = new JSONObject();
                    entry.put("title", item.title);
                    entry.put("description", item.description);
                    entry.put("uri", item.uri);
                    entry.put("album", item.album);
                    entry.put("artist", item.artist);
                    entry.put("year", item.year);
                    entry.put("type", item.type.name());
                    items.put(entry);
                }
                json.put("items", items);
                text = json.toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            moveTo(PlaylistFileState.DONE);
        }

        /**
         * A CANCELLED state set from another thread is kept.
         */
        private void moveTo(PlaylistFileState newState) {
            if (state != PlaylistFileState.CANCELLED) {
                state = newState;
            }
        }

        public boolean isCancelled() {
            return state == PlaylistFileState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == PlaylistFileState.FAILED;
        }

        public boolean isRunning() {
            return state == PlaylistFileState.RUNNING;
        }

        public boolean isPending() {
            return state == PlaylistFileState.PENDING;
        }
    }
}
