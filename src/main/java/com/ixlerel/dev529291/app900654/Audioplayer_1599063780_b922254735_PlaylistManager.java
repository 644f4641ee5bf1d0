/*
 * Runs playlist work off the main thread as an IntentService: ACTION_LOAD reads a playlist file
 * and checks its age, ACTION_EXPAND rebuilds the loaded playlist with tracks from string-array
 * resources, and ACTION_SAVE writes a playlist to a file. Results go out as local broadcasts, and
 * each step's status is stored both in a volatile field and in SharedPreferences, so the static
 * isBusyLoading, isSaving and isExpanding queries can read it without a service instance. The
 * static loadedPlaylist is the shared state between steps: a load sets it, an expand reads and
 * replaces it, and a save writes it out. ACTION_CANCEL is acted on in onStartCommand, so it
 * reaches the job already running on the worker thread.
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

public class Audioplayer_1599063780_b922254735_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; CANCEL is acted on in onStartCommand and ignored once it
     * reaches the worker queue.
     */
    public static final String ACTION_LOAD = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.action.SAVE";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.STATUS";
    /**
     * Read by ACTION_LOAD; when the extra is absent the limit defaults to one day, and a value of
     * 0 or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529291.app900654.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These are sent only through LocalBroadcastManager, so receivers must register with it to get
     * them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.broadcast.ERROR";
    /**
     * Preferences file that holds the last status as an enum name under STATUS_KEY.
     */
    private static final String LAST_RECEIVED_EVENT_PREFS_NAME = "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Set by onStartCommand on the main thread and read on the worker thread, so it is volatile
     * for visibility.
     */
    private volatile boolean cancelled;
    /**
     * Static so it outlives a single service instance: set after a successful load or expand, read
     * by expand and save, and also reachable through getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
	private LocalBroadcastManager broadcastManager;
    /**
     * Always holds the value from the last setStatus; broadcastError copies it into EXTRA_STATUS,
     * so setStatus has to run before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in fields rather than locals so onStartCommand and onDestroy can mark the running file
     * job or builder as cancelled.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    public Audioplayer_1599063780_b922254735_PlaylistManager() {
        super("Audioplayer_1599063780_b922254735_PlaylistManager");
    }

    /**
     * Builds an explicit load intent with a max age of 0, so the file is read whatever its
     * timestamp.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
    	final Intent serviceIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599063780_b922254735_PlaylistManager.class);
    	serviceIntent.putExtra(EXTRA_FILENAME, filename);
    	serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return serviceIntent;
    }
    
    /**
     * Returns the playlist only when the file opens, is not cancelled or failed, and passes the
     * age check; otherwise it returns null with the reason left in status. An open that ends
     * cancelled or failed without throwing leaves the caller's LOADING status in place. The time
     * is taken before open, so the time open takes does not count toward the file's age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        playlistFile = new Playlist.PlaylistFile();

        Playlist playlist = null;

        if (playlistFile != null) {
        	try {
        		final long currentTimeMillisecs = System.currentTimeMillis();
	            playlistFile.open(this, filename);
	            
	            if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long ageMillisecs = currentTimeMillisecs - playlistFile.timestamp;
                	
	                // A max age of 0 or less accepts any age. Otherwise the age must lie in [0,
	                // max]. A modification time in the future gives a negative age and is STALE.
	                // Example: with a max of a day, a file modified 25h ago is STALE.
	                if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
	                    playlist = playlistFile.readPlaylist(this);
	                    setStatus(PlaylistStatus.FRESH);
	                    // Called on the worker thread before onHandleIntent checks for a cancel
	                    // and sends its broadcast.
	                    AudioService.onPlaylistLoaded(playlist);
	                } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
	        } catch (FileNotFoundException e) {
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	            e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        
        return playlist;
    }
    
    /**
     * Every action and broadcast name starts with this string, and so does the preferences name
     * plus a dot; the extra names do not.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev529291.app900654.Audioplayer_1599063780_b922254735.PlaylistManager.";
    }
    
    /**
     * Lets other code replace the shared playlist, for example before sending ACTION_SAVE or
     * ACTION_EXPAND.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1599063780_b922254735_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/**
	 * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING, and the error
	 * broadcast carries the filename only if it is not null. Otherwise the status goes SAVING,
	 * then SAVED with a saved broadcast, or ERROR_SAVING when save throws an IOException.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}

        setStatus(PlaylistStatus.SAVING);

        playlistFile = new Playlist.PlaylistFile(playlist);

        if (playlistFile != null) {
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
	}

    /**
     * Updates the field and the preferences together: the field feeds this instance's broadcasts,
     * and the preferences feed the static status queries.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
    	final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The stored text must stay an enum constant name, because getStatus parses it back with
     * valueOf, which throws on an unknown name. commit writes synchronously, which holds up only
     * the worker thread here.
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences sharedPrefs = getSharedPreferences(LAST_RECEIVED_EVENT_PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * EXTRA_FILENAME and EXTRA_PLAYLIST_ID are added only when not null, so receivers must allow
     * for either to be missing.
     */
    private void broadcastError(final String filename, final String playlistId) {
    	final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
    
    static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
    
    /**
     * EXPANDING counts as busy loading too, because an expand replaces the loaded playlist.
     */
    static boolean isBusyLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
    
    /**
     * EXPANDING counts as saving too, since an expand sent with EXTRA_SAVE_AFTER_EXPANDING goes on
     * to save.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
    
    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise it returns the last status
     * written by any instance.
     */
    private static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(LAST_RECEIVED_EVENT_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_KEY))
            status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast method can rely on it being
        // set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A file job is marked cancelled unless a save is in progress, so a save is never cut off
        // here; a running or pending builder is always cancelled.
        if ((status != PlaylistStatus.SAVING) &&
            playlistFile != null &&
            (playlistFile.isRunning() || playlistFile.isPending()))
                playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;

        if (playlistBuilder != null &&
            (playlistBuilder.isRunning() || playlistBuilder.isPending()))
                playlistBuilder.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents handled here arrive one at a time on the single worker thread, in the order they
        // were queued.
        if (intent == null)
            return;

        final String action = intent.getAction();
        String filename;
        
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so a missing filename shows
            // LOADING and then ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            
            filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if (filename != null && !"".equals(filename)) {
            	final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            	
            	// Any cancel signal discards the result, even a playlist that was read, so a
            	// cancel that lands during loadPlaylist still ends as CANCELLED_LOADING.
            	if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
            		return;
            	}

                if (playlist != null) {
                    if (playlist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is set before the broadcast, so a receiver that
                        // calls getLoadedPlaylist sees the new one.
                        loadedPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // Carries the reason in EXTRA_STATUS, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, or LOADING when the open failed without throwing.
                    final Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
        	// Needs a playlist from an earlier load or from setLoadedPlaylist; without one it goes
        	// straight to ERROR_EXPANDING with no filename or ID.
        	setStatus(PlaylistStatus.EXPANDING);
        	
        	final Playlist playlist = loadedPlaylist;
            Playlist expandedPlaylist = null;

            if (playlist != null) {
	            final String playlistId = playlist.id;

	            // Each of the four IDs must name a string-array resource: a missing extra gives 0,
	            // which is not a valid resource, so getStringArray would throw.
	            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            
	            filename = intent.getStringExtra(EXTRA_FILENAME);
	            // A null filename still passes this test, since "" does not equal null; the save
	            // then goes ahead and fails in savePlaylist with ERROR_SAVING.
	            final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

	            // Checked before any building starts, so a cancel that came in during an earlier
	            // queued job stops the expand early.
	            if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
	            } else if (playlist != null) {
                    final Resources resources = getResources();

                    if (resources != null) {
                        // The new playlist keeps the old ID, name and metadata, while its tracks
                        // come from the four resource arrays.
                        playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);

                        if (playlistBuilder != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descResId);
                            final String[] trackTypes = resources.getStringArray(typesResId);

                            playlistBuilder.description = playlist.description;
                            playlistBuilder.category = playlist.category;
                            playlistBuilder.author = playlist.author;
                            playlistBuilder.artwork = playlist.artwork;

                            expandedPlaylist = playlistBuilder
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
	            }

	            // A cancel that arrived while the list was built ends it as cancelled.
	            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
	            } else if (expandedPlaylist != null) {
	    	        // The status is set before AudioService is told and the broadcast goes out,
	    	        // and loadedPlaylist is replaced, so a later ACTION_SAVE writes the expanded
	    	        // version.
	    	        setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }

                    // The save runs after the expanded broadcast, so status goes EXPANDED, then
                    // SAVING, then SAVED or ERROR_SAVING.
                    if (save)
                        savePlaylist(expandedPlaylist, filename);
	            } else {
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
	                broadcastError(null, playlistId);
	            }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
        	// SAVING is stored before the filename is checked; savePlaylist stores it again on
        	// success, or replaces it with ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	
        	filename = intent.getStringExtra(EXTRA_FILENAME);
            
            savePlaylist(loadedPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
        	// Cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the job already
        // running; handled in onHandleIntent, it would wait until that job finished. The intent is
        // still passed to super, and the worker then ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
            if (playlistBuilder != null)
                playlistBuilder.cancel();
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
