/*
 * Loads, rebuilds ("expands") and saves playlists on the IntentService worker thread, one intent
 * at a time, and keeps the active playlist in a static field shared with other classes. Every step
 * records a status both in memory and in private SharedPreferences under "STATUS", so the static
 * isLoading, isSaving and isExpanding checks can read it from any context. Outcomes go out as
 * local broadcasts (loaded, not loaded, expanded, saved, or an error carrying the status name). A
 * CANCEL intent is acted on in onStartCommand on the main thread; the worker then notices it
 * through the cancelled flag or the loader and builder states. EXPAND and SAVE work on whatever
 * playlist a prior LOAD, EXPAND or setCurrentPlaylist left in the static field.
 */
package com.ixlerel.dev529291.app900654;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.ixlerel.dev529291.app900654.Playlist.PlaylistBuilder;
import com.ixlerel.dev529291.app900654.Playlist.PlaylistFile;
import com.ixlerel.dev529291.app900654.Playlist.PlaylistFile.PlaylistFileState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1599064011_caacabc4d8_PlaylistManager extends IntentService {
    /**
     * Shared by all instances and by the static accessors. A successful LOAD or EXPAND replaces
     * it, setCurrentPlaylist sets it directly, and SAVE writes it to disk.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent assigns it on the worker thread.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Volatile for the same cross-thread reason; it holds the loader of the latest load or save,
     * and cancellation sets its state directly.
     */
    private volatile PlaylistFile fileLoader;

    /**
     * Set only by a CANCEL intent and never cleared here, so it affects every later LOAD or EXPAND
     * this instance handles.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written by setStatus; the broadcasts read their STATUS extra from it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1599064011_caacabc4d8_PlaylistManager() {
        super("Audioplayer_1599064011_caacabc4d8_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent aimed at this service; the outcome arrives as a
     * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
     */
    static Intent createLoadIntent(Context srcContext, String filename) {
        Intent intent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.LOAD", null, srcContext, Audioplayer_1599064011_caacabc4d8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the file opens, is neither cancelled nor failed, and its age is
     * accepted. It sets FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the loader reports
     * cancellation or failure without throwing, it returns null and leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        this.fileLoader = new PlaylistFile();
        if (this.fileLoader != null) {
            try {
                long now = System.currentTimeMillis();
                // Besides throwing, open can end with the loader marked cancelled or failed, which
                // the two checks below handle.
                this.fileLoader.open(this, filename);
                if (!this.fileLoader.isCancelled()) {
                    if (!this.fileLoader.hasFailed()) {
                        // now is read before open, so time spent opening is not counted. A
                        // timestamp later than now gives a negative age, which is accepted only
                        // when the max age is non-positive. Example: with a max age of a day and
                        // a save made 25 hours ago, the result is STALE.
                        long age = now - this.fileLoader.timestamp;
                        // A non-positive max age accepts a saved playlist of any age
                        if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                            result = this.fileLoader.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService receives the playlist here, before onHandleIntent
                            // decides on cancellation and before the static field is replaced.
                            AudioService.onPlaylistLoaded(result);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Common prefix of every action and broadcast string this service uses, followed by "action."
     * or "broadcast.".
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.";
    }

    /**
     * Lets callers provide the playlist that later EXPAND and SAVE intents work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1599064011_caacabc4d8_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Success sets SAVED, broadcasts PLAYLIST_SAVED and returns early. A null playlist, a null or
     * empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast. For
     * example, filename "" gives an error broadcast whose FILENAME extra is "".
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (!(playlist == null || filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            this.fileLoader = new PlaylistFile(playlist);
            if (this.fileLoader != null) {
                try {
                    this.fileLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The in-memory value feeds the broadcasts, and the stored copy feeds the static status
     * checks.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so the status is stored before the next
     * step runs.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences.Editor editor;
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && (editor = prefs.edit()) != null) {
            editor.putString(key, value.name());
            editor.commit();
        }
    }

    /**
     * The STATUS extra comes from this.status, so callers must call setStatus before this. A null
     * filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the stored status, so it works without a running instance and reports whatever was
     * last written.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading as well as LOADING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, since an expand may end in a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has been stored. Enum.valueOf throws IllegalArgumentException
     * if the stored string is not a constant name.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast helper depends on it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks the loader cancelled only when the status is not SAVING and the loader is running
        // or pending, so a save in progress is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.fileLoader == null || (!(this.fileLoader.isRunning() || this.fileLoader.isPending()) || this.fileLoader == null))) {
            this.fileLoader.state = PlaylistFileState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Handles LOAD, EXPAND and SAVE; intents are processed one after another on a single
        // worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading is already true
                // while the request is validated.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME");
                // Without the extra, a saved playlist older than a day is stale.
                // createLoadIntent always sends 0, which accepts any age.
                long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty filename fails at once with ERROR_LOADING and no file access.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation takes priority over a result. A playlist loaded just before a
                // cancel is reported as CANCELLED_LOADING and does not become current.
                if (this.cancelled || ((this.fileLoader != null && this.fileLoader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast is sent, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // The STATUS extra tells receivers why, for example STALE or NOT_FOUND.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist expandedPlaylist;
                // Stored first, so isLoading and isSaving both report true for the whole expand.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = Audioplayer_1599064011_caacabc4d8_PlaylistManager.currentPlaylist;
                if (oldPlaylist != null) {
                    String playlistId = oldPlaylist.id;
                    // All four array ids must be supplied, because a missing extra gives 0 and
                    // getStringArray throws for an id that does not exist.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filenameToSave = intent.getStringExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a filename that is not empty. A missing filename
                    // (null) passes this check, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filenameToSave)) && intent.getBooleanExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Catches a cancel that arrived before building; a cancel during building is
                    // seen through expander.isCancelled below.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Rebuild the playlist from the track arrays in the given resources
                            this.expander = new PlaylistBuilder(oldPlaylist.id, oldPlaylist.name);
                            if (this.expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Id and name pass through the constructor; the remaining metadata
                                // is copied from the old playlist.
                                this.expander.description = oldPlaylist.description;
                                this.expander.author = oldPlaylist.author;
                                this.expander.category = oldPlaylist.category;
                                this.expander.comment = oldPlaylist.comment;
                                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // A builder cancelled during addTracks or build leads to CANCELLED_EXPANDING,
                    // even if a playlist was produced.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            // Order matters: the status is set first, then AudioService is
                            // notified, then the static field is replaced and the broadcast is
                            // sent. An optional save afterwards can still change the status to
                            // SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist; the static is replaced only below.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audioplayer_1599064011_caacabc4d8_PlaylistManager.currentPlaylist = expandedPlaylist;
                                expandedIntent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filenameToSave);
                                return;
                            }
                            return;
                        }
                        // The builder could not run or produced nothing, so the old playlist stays
                        // current.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // Reached only when there is no current playlist, so the error carries neither a
                // filename nor an id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the static playlist; savePlaylist sets SAVING again only when its inputs
                // are valid.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1599064011_caacabc4d8_PlaylistManager.currentPlaylist, intent.getStringExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a CANCEL takes effect while an earlier
     * intent is still being handled. The CANCEL intent is still passed to super, queued, and
     * ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.fileLoader != null) {
                // Setting the state is enough for the loader's isCancelled checks in loadPlaylist
                // and onHandleIntent to report the cancel.
                this.fileLoader.state = PlaylistFileState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
