/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, and
 * reports each outcome to the rest of the app through local broadcasts. Callers build intents, for
 * example with createLoadIntent, and onHandleIntent dispatches them by action. Loading reads a
 * Playlist.PlaylistFile and rejects it when it is older than the requested max age. Expanding
 * rebuilds the current playlist from four string-array resources, and saving writes the current
 * playlist to a file. The latest result is kept in the static currentPlaylist, and every status
 * change is mirrored into private SharedPreferences so isLoading, isSaving and isExpanding can
 * answer from any context. Cancellation arrives in onStartCommand on the main thread, which sets
 * volatile flags that the worker checks after its blocking work.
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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each instance handles queued intents one after another on a single worker thread; fields also
 * touched from the main thread are volatile.
 */
public class Audioplayer_1599063502_07eece82fc_PlaylistManager extends IntentService {

    private LocalBroadcastManager localBroadcastManager;
    /**
     * In-memory copy of the last status, kept in step with the persisted value by setStatus;
     * sendErrorBroadcast reports it, so it must be set before an error broadcast goes out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and save; onDestroy and a cancel reach the current one by setting its
     * state to CANCELLED.
     */
    private volatile Playlist.PlaylistFile playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Set only when an ACTION_CANCEL intent reaches onStartCommand; the worker reads it after
     * loading and before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance, which the framework stops once its queue
     * is empty; expand and save both read it, so a load or setCurrentPlaylist must come first.
     */
    private static Playlist currentPlaylist;

    /**
     * Preferences file shared by saveStatus and readStatus; both must use the same name for the
     * static queries to see the worker's status.
     */
    private static final String SHARED_PREFS_PLAYLIST_MANAGER = "com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager";

    // for Intent actions..
    private static final String ACTION_PREFIX = "com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // for Intent extras..
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Single key under which the status enum's name() is stored.
     */
    private static final String SHARED_PREF_STATUS = "STATUS";

    public Audioplayer_1599063502_07eece82fc_PlaylistManager() {
        super("Audioplayer_1599063502_07eece82fc_PlaylistManager");
    }

    /**
     * Passes a max age of zero, which turns off the staleness check in loadPlaylist, so intents
     * built here load the file whatever its age.
     */
    static Intent createLoadIntent(Context packageContext, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, packageContext, Audioplayer_1599063502_07eece82fc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an I/O error. The status
     * records which case occurred, except when open is cancelled or fails, which leaves the status
     * at LOADING. On success it sets FRESH before returning.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        playlistLoader = new Playlist.PlaylistFile();
        if (playlistLoader == null) {
            return null;
        }

        Playlist playlist = null;

        try {
            // Taken before open, so the age is measured from when loading started.
            long now = System.currentTimeMillis();
            playlistLoader.open(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                // cancelled, bailing out..
                return null;
            }

            long ageMillis = (now - playlistLoader.timestamp);
            // A negative age (timestamp in the future) also counts as stale. With the one-day
            // default, a file saved 25 hours ago is above the limit.
            if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                // loaded playlist is too old, bailing out..
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            playlist = playlistLoader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told here, before onHandleIntent sends the PLAYLIST_LOADED
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);

        } catch (FileNotFoundException e) {
            // A missing file gets its own NOT_FOUND status rather than ERROR_LOADING; this catch
            // must stay before the IOException one because FileNotFoundException is a subclass of
            // it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips writing and goes straight to ERROR_SAVING
     * with an error broadcast. A successful write sets SAVED and broadcasts PLAYLIST_SAVED, and an
     * IOException falls through to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean error = playlist == null || filename == null || "".equals(filename);
        if (!error) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistFile(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(filename);
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Updates the field and the preferences together, so reads inside this instance and readStatus
     * agree.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(SHARED_PREF_STATUS, newStatus);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously on the worker thread, so the value is stored
                // before any broadcast that follows; apply() would return before the disk write.
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name; the filename and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void sendErrorBroadcast(String m3uFile, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (m3uFile != null) {
            intent.putExtra(EXTRA_FILENAME, m3uFile);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads from preferences rather than the field, so any component can ask without a service
     * instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts here and also in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Falls back to UNKNOWN when no status has been stored yet.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(SHARED_PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate so it exists before onHandleIntent or any broadcast helper uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while the status is SAVING, so a save under way runs to the
        // end; otherwise a running or pending loader is marked CANCELLED.
        boolean shouldStopLoader = ((status != PlaylistStatus.SAVING) && playlistLoader != null
                && (playlistLoader.isRunning() || playlistLoader.isPending()));
        if (shouldStopLoader) {
            playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
        }

        boolean shouldStopExpander = (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()));
        if (shouldStopExpander) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }
    /**
     * Runs on the worker thread, one intent at a time in arrival order; each branch first sets the
     * action's in-progress status so the static queries see it during the work.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {

            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to a day when the intent carries no max age.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                // invalid m3u filename..
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            // Blocks until the file is read or rejected.
            final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

            // Checked after loading, so a cancel that arrived mid-load overrides any result, even
            // a loaded playlist; receivers then get BROADCAST_ERROR with CANCELLED_LOADING.
            final boolean cancelling = cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                    || (playlistExpander != null && playlistExpander.isCancelled());

            if (cancelling) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            // The status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when open
            // failed, and the not-loaded broadcast reports it.
            if (playlist == null) {

                // error/warning...
                final Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }

            // yay, everything went fine..
            if (playlist != null) {
                final Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Set before the broadcast, so receivers that call getCurrentPlaylist see the new
                // playlist.
                currentPlaylist = playlist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                localBroadcastManager.sendBroadcast(loadedIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = null;

            // Expanding needs a loaded playlist; without one, the final else reports
            // ERROR_EXPANDING with a null playlist id.
            final Playlist oldPlaylist = currentPlaylist;
            String playlistId = null;
            if (oldPlaylist != null) {

                playlistId = oldPlaylist.id;

                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off the follow-up save; a null one does not, and
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, oldPlaylist.id);
                    return;
                } else if (oldPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder keeps the old id and name, and title, artist, album and year
                        // are copied over, so the expanded playlist replaces the old one under the
                        // same id.
                        playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.name);
                        if (playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            playlistExpander.title = oldPlaylist.title;
                            playlistExpander.artist = oldPlaylist.artist;
                            playlistExpander.album = oldPlaylist.album;
                            playlistExpander.year = oldPlaylist.year;

                            playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel during addTracks or build is caught here after the work is done, and
                // any playlist that was built is dropped.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, oldPlaylist.id);
                    return;
                }

                if (playlist != null) {

                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService hears of the new playlist before the broadcast and before the
                    // optional save.
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The save runs in the same worker call, so the status moves from EXPANDED to
                    // SAVING and then to SAVED or ERROR_SAVING before the next queued intent
                    // starts.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    // error/warning...
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, oldPlaylist.id);
                }
            } else {
                // error/warning...
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }
        } else if (ACTION_SAVE.equals(action)) {

            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever currentPlaylist holds now, which is null until a load, an expand or
            // setCurrentPlaylist has set it.
            savePlaylist(currentPlaylist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // nothing to do here..
        }
    }

    /**
     * Runs on the main thread for every start request, before the base class queues the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // ACTION_CANCEL is handled here, before the intent is queued, so that
        // the operations running in onHandleIntent() are stopped right away..
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stops the service; the CANCEL intent is still passed to super and queued, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
