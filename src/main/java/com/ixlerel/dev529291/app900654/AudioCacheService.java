/*
 * Keeps one audio cache map in memory as the current map, stores named maps in a static registry,
 * and hands disk and network work to other services (AudioCacheLoader, AudioCacheSaver,
 * FileDownloader, AudioCacheUpdater) by starting them with intents. Their results come back as
 * local broadcasts to four inner receivers that onCreate registers and onDestroy unregisters;
 * these update the map and send the service's own broadcasts. The fields loadingFile and
 * savingFile stop duplicate loads and saves, and currentFile names the map in use. The fields
 * pendingDownloads and foregroundCount tie the foreground notification to downloads in flight, and
 * the two timestamps decide whether a save is due. Clients reach the same operations through the
 * AudioCacheApi methods on a bound instance or through actions sent to onStartCommand.
 */
package com.ixlerel.dev529291.app900654;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bound client gets a ServiceBinder wrapping this instance and calls the AudioCacheApi methods
 * directly; started intents reach the same code through onStartCommand.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Set in onCreate and used both to receive worker results and to send this service's
     * broadcasts, so no broadcast helper may run before onCreate.
     */
    LocalBroadcastManager broadcaster;
    /**
     * Each receiver field is null while unregistered; onCreate creates and registers it only if
     * null, and onDestroy unregisters it and sets it back to null.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Name of the file whose load is in flight, so loadFile can ignore a repeat request for it. It
     * is reset to "" on a non-merge LOADED, CANCELLED, ERROR or FILE_NOT_FOUND result, and on
     * create and destroy.
     */
    private String loadingFile;
    /**
     * Registry name of the current map; an empty value means no file has been chosen yet, which
     * makes selectFile adopt the first name with a merge.
     */
    private String currentFile = "";
    /**
     * Name to load once the save in flight ends; the saver receiver loads it after SAVED,
     * CANCELLED or ERROR, and loadFile clears it when it loads that name directly.
     */
    private String queuedFile = "";
    /**
     * Name of the file whose save is in flight; startSaver refuses a second save of the same name,
     * and the saver receiver ignores results for any other name.
     */
    private String savingFile;

    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and then changed in place, so each progress update
     * rebuilds the same notification rather than a new one.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * lastChangeTime is stamped by each status change and merged load, and lastSaveTime by each
     * matching SAVED result. Example: a change at 1000 and a save at 1500 leave nothing unsaved,
     * and a later change at 2000 makes a save due again.
     */
    private long lastSaveTime, lastChangeTime;

    /**
     * URIs handed to FileDownloader or reported as DOWNLOADING. Each removal sets the set back to
     * null once it empties, which is why isPending and addPending check for null first.
     */
    private Set<String> pendingDownloads;
    /**
     * Counts downloads holding the foreground notification. queueDownload raises it for each
     * download it hands to FileDownloader. Terminal download and updater results lower it, and it
     * is clamped at zero. Example: two downloads queued gives 2. The first finishes at 1, and the
     * notification stays. The second finishes at 0, which saves if changed and calls
     * stopForeground.
     */
    private int foregroundCount;

    /**
     * Static, so maps outlive a service instance, and public getCache lets other components look
     * them up by name. It is created on first putCache, and the name and cache checks there keep
     * nulls out of the ConcurrentHashMap, which rejects null keys and values.
     */
    private static Map<String, AudioCacheMap> cacheRegistry = null;

    /**
     * Every call raises the count and reuses the same notification id, so all downloads share one
     * foreground notification.
     */
    private void startForegroundNotification(@NonNull Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Registers cache under filename or, when cache is null, removes that name; a null or empty
     * filename changes nothing.
     */
    public static void putCache(@Nullable String filename, @Nullable AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (cacheRegistry == null)
                cacheRegistry = new ConcurrentHashMap<>();
            if (cacheRegistry != null) {
                if (cache != null)
                    cacheRegistry.put(filename, cache);
                else
                    cacheRegistry.remove(filename);
            }
        }
    }

    @Nullable
    public static AudioCacheMap getCache(@Nullable String filename) {
        // Returns null for a null or empty name and for any name before the first putCache.
        if (filename != null && filename.length() > 0 && cacheRegistry != null)
            return cacheRegistry.get(filename);
        else
            return null;
    }

    /**
     * Sets the flag "notfound_" plus filename in this service's private preferences, which
     * preloadFile reads to skip loading that file again; apply writes in the background.
     */
    private static void markNotFound(@NonNull Context context, @Nullable String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putBoolean("notfound_" + filename, true);
                    edit.apply();
                }
            }
        }
    }

    /**
     * The map is registered under filename before the saver starts, so a lookup of that name by
     * then returns this map. A second request for the name already saving is dropped until its
     * result clears savingFile.
     */
    private void startSaver(@Nullable String filename, @Nullable AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
            Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
            putCache(filename, cache);
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.FILENAME", filename);
            savingFile = filename;
            ContextCompat.startForegroundService(this, serviceIntent);
        }
    }

    /**
     * Skips a null or empty name and the name already loading. Clearing queuedFile after starting
     * the load keeps the saver receiver from loading the same file a second time.
     */
    void loadFile(@Nullable String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFile)) {
            Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.FILENAME", filename);
            loadingFile = filename;
            startService(serviceIntent);
            if (filename.equals(queuedFile))
                queuedFile = "";
        }
    }

    /**
     * If nothing is registered under filename, a fresh map becomes current at once and is
     * registered, and a disk load starts. With merge, it starts with the current map's entries.
     * The LOADED broadcast later calls back here with merge=true. The entries gathered in the
     * placeholder are then merged into the loaded map, which replaces it.
     */
    private void switchCache(@Nullable String filename, boolean merge) {
        AudioCacheMap map = getCache(filename);
        if (map == null) {
            // Holds the outgoing map so the fresh placeholder can take its entries before the
            // field is overwritten.
            AudioCacheMap gathered = cache;
            cache = new AudioCacheMap(defaultCapacity(), deleteCallback);
            if (merge && gathered != null)
                cache.mergeFrom(gathered);
            cache.statusListener = statusCallback;
            putCache(filename, cache);
            loadFile(filename);
        } else {
            // A registry map can come from an earlier service instance whose onDestroy cleared
            // only its own current map's callbacks, so both callbacks are attached again here.
            map.deleteCallback = deleteCallback;
            map.statusListener = statusCallback;
            // The identity check keeps a map from merging into itself when the registry entry is
            // already the current map.
            if (merge && cache != null && map != cache)
                map.mergeFrom(cache);
            cache = map;
        }
        // Set after both branches; the LOADED result comes by a later broadcast, by which time
        // currentFile equals filename, so the loader receiver accepts it.
        currentFile = filename;
    }

    /**
     * Always saves the current map, even under a name other than currentFile, since SAVE_CACHE can
     * pass any filename.
     */
    private void saveCache(@Nullable String filename) {
        startSaver(filename, cache);
    }

    /**
     * The broadcast helpers send through LocalBroadcastManager, so only receivers registered with
     * it in this process see them; each adds CATEGORY_DEFAULT with name or URI extras.
     */
    void broadcastLoaded(@Nullable String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sent both for a cancelled save and for a cancelled load of the file being tracked.
     */
    void broadcastCancelled(@Nullable String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sent by FileDownloaderReceiver for the current map and by AudioCacheUpdaterReceiver for
     * downloads recorded in another file.
     */
    void broadcastDownloaded(@Nullable String fromUri, @Nullable String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH", toPath);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sent by deleteCallback and by deleteFile once removal succeeds.
     */
    void broadcastDeleted(@Nullable String fromUri, @Nullable String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH", toPath);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Used only by queueDownload when the ready file already exists, in place of a new download.
     */
    private void broadcastAlreadyCached(@Nullable String fromUri, @Nullable String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH", toPath);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * False for a null URI and whenever no download is pending, since the set is null then.
     */
    boolean isPending(@Nullable String fromUri) {
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    /**
     * Carries no ERROR_MESSAGE extra, so listeners get only the action; broadcastErrorMessage is
     * the form that includes a message.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.FILE", "");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The delete paths pass the source URI as the FILE extra together with a formatted message.
     */
    void broadcastErrorMessage(@Nullable String filename, @NonNull String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev529291.app900654.extra.FILE", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Uses a strict comparison, so a change and a save stamped in the same millisecond count as
     * saved.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Saves under currentFile; startSaver ignores an empty name, so nothing is saved before a file
     * is selected.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFile, cache);
        }
    }

    /**
     * The channel id matches the channel made in onCreate. With ongoing and only-alert-once set,
     * repeated progress updates neither alert again nor let the user dismiss the notification.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null)
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                            .setContentTitle(getString(R.string.status_downloading))
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setTicker("")
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setShowWhen(false);
        return notificationBuilder;
    }

    /**
     * Set semantics keep one entry per URI even when queueDownload and a later DOWNLOADING
     * broadcast both add it.
     */
    private void addPending(@Nullable String fromUri) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(fromUri);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this same instance, so all clients share one cache.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the channel must be there before a
        // notification is posted on "audio_cache". Low importance plus the settings below keep it
        // silent and hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel("audio_cache",
                            getString(R.string.audio_manager_notification_channel),
                            NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The field initializer already made a map, so this only replaces a missing map or the
        // EMPTY sentinel.
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap(defaultCapacity(), deleteCallback);
        // Assigned here rather than in the field initializer because cache is declared before
        // statusCallback, so the callback is still null while cache is initialized.
        cache.statusListener = statusCallback;

        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter(FileDownloaderReceiver.FILEDOWNLOADER_BROADCAST_DOWNLOADED);
            downloaderFilter.addAction(FileDownloaderReceiver.FILEDOWNLOADER_BROADCAST_DOWNLOADING);
            downloaderFilter.addAction(FileDownloaderReceiver.FILEDOWNLOADER_BROADCAST_PROGRESS);
            downloaderFilter.addAction(FileDownloaderReceiver.FILEDOWNLOADER_BROADCAST_CANCELLED);
            downloaderFilter.addAction(FileDownloaderReceiver.FILEDOWNLOADER_BROADCAST_ERROR);
            // Each filter adds CATEGORY_DEFAULT because every broadcast here carries it, and a
            // filter matches only when it lists all of an intent's categories.
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcaster.registerReceiver(downloaderReceiver, downloaderFilter);
        }

        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter(AudioCacheSaverReceiver.AUDIOCACHE_SAVER_BROADCAST_SAVED);
            saverFilter.addAction(AudioCacheSaverReceiver.AUDIOCACHE_SAVER_BROADCAST_CANCELLED);
            saverFilter.addAction(AudioCacheSaverReceiver.AUDIOCACHE_SAVER_BROADCAST_ERROR);
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcaster.registerReceiver(saverReceiver, saverFilter);
                // Starts with no save in flight, so the first startSaver for any name goes ahead.
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter(AudioCacheLoaderReceiver.AUDIOCACHE_LOADER_BROADCAST_LOADED);
            loaderFilter.addAction(AudioCacheLoaderReceiver.AUDIOCACHE_LOADER_BROADCAST_FILE_NOT_FOUND);
            loaderFilter.addAction(AudioCacheLoaderReceiver.AUDIOCACHE_LOADER_BROADCAST_CANCELLED);
            loaderFilter.addAction(AudioCacheLoaderReceiver.AUDIOCACHE_LOADER_BROADCAST_ERROR);
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcaster.registerReceiver(loaderReceiver, loaderFilter);
                // Starts with no load in flight, so the first loadFile for any name goes ahead.
                loadingFile = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter(AudioCacheUpdaterReceiver.AUDIOCACHE_UPDATER_BROADCAST_SAVED);
            updaterFilter.addAction(AudioCacheUpdaterReceiver.AUDIOCACHE_UPDATER_BROADCAST_CANCELLED);
            updaterFilter.addAction(AudioCacheUpdaterReceiver.AUDIOCACHE_UPDATER_BROADCAST_ERROR);
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                broadcaster.registerReceiver(updaterReceiver, updaterFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first so no worker result changes state during teardown. The SAVED
        // result of the final save below is therefore never seen by this instance.
        if (downloaderReceiver != null) {
            broadcaster.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcaster.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            broadcaster.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            broadcaster.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Runs before cache is cleared because it saves the current map under currentFile.
        saveIfChanged();
        // The map can stay in the static registry after this instance is gone, so its callbacks
        // into this service are detached.
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteCallback = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        // Dispatches on the action string; each branch takes its arguments from the intent extras.
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev529291.app900654.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev529291.app900654.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
            // A missing or empty FILENAME falls back to currentFile. With ONLY_IF_CHANGED true,
            // the save runs only if a change is newer than the last save; for example, change 2000
            // and save 1500 saves, while change 1000 and save 1500 does not.
            if (filename == null || filename.length() == 0)
                if (currentFile != null && currentFile.length() > 0)
                    filename = currentFile;
            boolean ifChanged = intent.getBooleanExtra("com.ixlerel.dev529291.app900654.extra.ONLY_IF_CHANGED", false);
            if (!ifChanged || hasUnsavedChanges())
                saveCache(filename);
        } else if (action.equals("com.ixlerel.dev529291.app900654.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
            // Same fallback as SAVE_CACHE; loadFile ignores the request if the name is still empty
            // or already loading.
            if (filename == null || filename.length() == 0)
                if (currentFile != null && currentFile.length() > 0)
                    filename = currentFile;
            loadFile(filename);
        } else if (action.equals("com.ixlerel.dev529291.app900654.AudioCache.action.DOWNLOAD")) {
            // Forwards the URI, overwrite, autoplay flag and optional PendingIntent to
            // queueDownload and discards its result.
            queueDownload(intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI"),
                    intent.getBooleanExtra("com.ixlerel.dev529291.app900654.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY_INTENT"));
        } else if (action.equals("com.ixlerel.dev529291.app900654.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.ixlerel.dev529291.app900654.AudioCache.action.DELETE")) {
            deleteFile(intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI"));
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver commands.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(@Nullable Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Declared before cache because field initializers run in textual order; the cache initializer
     * below passes this callback and would otherwise get null.
     */
    private AudioCacheMap.DeleteCallback deleteCallback =
            new AudioCacheMap.DeleteCallback() {
                @Override
                public final void onDelete(final @Nullable String fromUri, final
                                           @Nullable String toPath, final boolean res) {
                    // res reports whether the map's file delete succeeded; failure is broadcast as
                    // an error message naming the path.
                    if (res)
                        broadcastDeleted(fromUri, toPath);
                    else
                        broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
                }
            };

    /**
     * The map all instance accessors read. switchCache and the loader receiver replace it and
     * onDestroy clears it, which is why accessors check for null.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCapacity(), deleteCallback);

    private StatusListener statusCallback = new StatusListener() {
        @Override
        public final void onStatusChanged(@Nullable String fromUri, @NonNull CacheItem.CacheState status) {
            // Each status change marks the cache as changed, so the next saveIfChanged or
            // ONLY_IF_CHANGED save writes it.
            lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The state is sent as its enum name, so listeners compare strings, not enum values.
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.STATUS", status.name());
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.FILE", fromUri);
            broadcaster.sendBroadcast(intent);

            // The outside listener, when set, is told after the local broadcast has gone out.
            if (externalListener != null)
                externalListener.onStatusChanged(fromUri, status);
        }
    };

    static int defaultCapacity() {
        // Capacity argument passed to each new AudioCacheMap this service creates.
        return 1024;
    }

    private StatusListener externalListener;

    /**
     * These lookups return "" or CacheItem.empty() when no map is present, for example after
     * onDestroy, rather than asking the map.
     */
    @Nullable
    public String getFileName(@Nullable String fromUri) {
        return cache != null ? cache.getFileName(fromUri) : "";
    }

    @Nullable
    public String getCacheDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    @Nullable
    public String getFilePath(@Nullable String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Nullable
    public CacheItem getCacheItem(@Nullable String fromUri) {
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public boolean hasEntry(@Nullable String fromUri) {
        // Both checks report false when no map is present.
        return cache != null && cache.hasEntry(fromUri);
    }

    @Override
    public boolean isFileReady(@Nullable String fromUri) {
        return cache != null && cache.isFileReady(fromUri);
    }

    @Override
    public boolean queueDownload(@Nullable String fromUri,
                                 boolean overwrite, boolean autoplay, @Nullable PendingIntent autoplayIntent) {
        // A URI already in flight returns true without starting a second download or raising the
        // foreground count.
        if (isPending(fromUri))
            return true;
        if (cache == null || fromUri == null || fromUri.length() == 0)
            return false;
        // The ready state alone is not enough: the file must also exist at its path, otherwise the
        // code falls through and downloads it again. With overwrite true the shortcut is skipped.
        if (!overwrite && cache.isFileReady(fromUri)) {
            String toPath = cache.getFilePath(fromUri);
            if (new File(toPath).exists()) {
                // Setting READY again goes through the map, so the status listener stamps a change
                // and broadcasts the state.
                cache.setStatus(fromUri, CacheItem.CacheState.READY);
                broadcastAlreadyCached(fromUri, toPath);
                // Plays the file now, as the download path does once the file is there.
                if (autoplay && autoplayIntent != null) {
                    try {
                        autoplayIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
                // True here means the file is available, not that a download started.
                return true;
            }
        }
        // When caching is disabled, the method returns false without changing the item's status.
        if (CachePrefs.isEnabled()) {
            cache.setStatus(fromUri, CacheItem.CacheState.QUEUED);
            File dir = new File(cache.getDirectory());
            // mkdirs returns false when the directory already exists; the result is ignored and
            // the download goes ahead either way.
            dir.mkdirs();
            // The temp path is stored on the item, while the downloader receives the final path as
            // TO_PATH.
            String tempPath = cache.createTempPath(fromUri);
            cache.setTempPath(fromUri, tempPath);
            Intent serviceIntent = new Intent(this, FileDownloader.class);
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", fromUri);
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH", cache.getFilePath(fromUri));
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.ACCEPT_HEADER", "audio/*");
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY", autoplay);
            // The current file's name goes with the download so the receiver can tell, through
            // areWeCurrent, whether the result belongs to the map in use.
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.AUDIO_CACHE_FILENAME", currentFile);
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.TIMESTAMP", System.currentTimeMillis());
            if (autoplayIntent != null)
                serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY_INTENT", autoplayIntent);
            // Always false for the downloader; the overwrite argument only decides whether the
            // ready-file shortcut above is skipped.
            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.OVERWRITE", false);
            // HTML responses are listed as unacceptable alongside the audio Accept header.
            ArrayList<String> badContent = new ArrayList<>();
            badContent.add("text/html");
            serviceIntent.putStringArrayListExtra("com.ixlerel.dev529291.app900654.extra.UNACCEPTABLE_MIME_TYPES", badContent);
            // Only a download handed on holds the notification; its result lowers the count.
            Notification notification =
                    getNotificationBuilder().setContentText("").build();
            // The notification and count are raised before the downloader starts, and the URI is
            // marked pending afterwards, before returning.
            startForegroundNotification(notification);
            startService(serviceIntent);
            addPending(fromUri);
            return true;
        }
        return false;
    }

    @Override
    public void cancelDownload(@Nullable String fromUri) {
        // Only a QUEUED or DOWNLOADING item gets a cancel request. The status change and count
        // drop happen only when a CANCELLED broadcast arrives in FileDownloaderReceiver.
        if (cache == null || fromUri == null || fromUri.length() == 0)
            return;
        CacheItem.CacheState cacheState = cache.getState(fromUri);
        if (cacheState == CacheItem.CacheState.QUEUED || cacheState == CacheItem.CacheState.DOWNLOADING) {
            // The CANCEL action is addressed explicitly to FileDownloader and carries the URI and
            // current file name, as queueDownload does.
            Intent intent = new Intent(FileDownloaderReceiver.FILEDOWNLOADER_ACTION_CANCEL, null,
                    getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", fromUri);
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.AUDIO_CACHE_FILENAME", currentFile);
            startService(intent);
        }
    }

    /**
     * Loads another saved file with MERGE_AND_DELETE so the loader receiver folds it into the
     * current file. Names flagged as not found and the current file are skipped. loadingFile is
     * not set, so this never blocks or is blocked by loadFile.
     */
    public void preloadFile(@Nullable String filename) {
        if (filename.length() > 0) {
            boolean found = true;
            if (filename != null && filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences(
                        AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
                if (prefs != null)
                    found = !prefs.getBoolean("notfound_" + filename, false);
            }
            if (found && !filename.equals(currentFile)) {
                Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
                serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.FILENAME", filename);
                serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.MERGE_AND_DELETE", true);
                startService(serviceIntent);
            }
        }
    }

    /**
     * A repeat of the current name does nothing. With no current file, the first name is adopted
     * with a merge, so entries gathered before any selection carry over.
     */
    @Override
    public void selectFile(@Nullable String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFile))
                    return;
                if (currentFile == null || currentFile.length() <= 0) {
                    switchCache(filename, true);
                    return;
                }
                // The outgoing map is registered and saved under its old name before switching
                // without a merge. Example: from "a" to "b", map "a" is saved, and "b" comes from
                // the registry or starts empty and is loaded.
                putCache(currentFile, cache);
                saveCache(currentFile);
            }
            switchCache(filename, false);
        }
    }

    /**
     * Each item setter forwards to the current map and is ignored when no map is present.
     */
    @Override
    public void setItemPriority(@Nullable String fromUri, int priority) {
        if (cache != null)
            cache.setPriority(fromUri, priority);
    }

    @Override
    public void setItemLocked(@Nullable String fromUri, boolean locked) {
        if (cache != null)
            cache.setLocked(fromUri, locked);
    }

    @Override
    public void setItemStatus(@Nullable String fromUri, @NonNull CacheItem.CacheState state) {
        if (cache != null)
            cache.setStatus(fromUri, state);
    }

    @Override
    public void setItemStatusWithPriority(@Nullable String fromUri, int priority,
                                          @NonNull CacheItem.CacheState state) {
        if (cache != null)
            cache.setStatusWithPriority(fromUri, priority, state);
    }

    @Override
    public boolean startDownload(@NonNull String fromUri) {
        // A plain queued download: no overwrite, no autoplay and no PendingIntent.
        return queueDownload(fromUri, false, false, null);
    }

    @Override
    public boolean deleteFile(final @Nullable String fromUri) {
        // Returns false for a missing map or URI, with caching disabled, or when the item's file
        // is not ready.
        if (cache == null || fromUri == null || fromUri.length() == 0)
            return false;
        if (!CachePrefs.isEnabled() || !cache.isFileReady(fromUri))
            return false;
        final String toPath = cache.getFilePath(fromUri);
        // With no stored path there is nothing on disk to remove, and the call still counts as
        // done.
        if (toPath == null || toPath.length() == 0)
            return true;
        File file = new File(toPath);
        if (file.exists()) {
            // Removal runs through FileRemover; on success the item is unlocked, set READY and
            // DELETED is broadcast, otherwise an error message with the path is broadcast.
            FileRemover fileRemover = new FileRemover(new FileRemover.RemoveCallback() {
                @Override
                public final void onResult(boolean value) {
                    if (value) {
                        cache.setLocked(fromUri, false);
                        cache.setStatus(fromUri, CacheItem.CacheState.READY);
                        broadcastDeleted(fromUri, toPath);
                    } else
                        broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
                }
            });
            fileRemover.execute(toPath);
        } else {
            cache.setLocked(fromUri, false);
            cache.setStatus(fromUri, CacheItem.CacheState.READY);
        }
        return true;
    }

    /**
     * Handles AudioCacheSaver results. Only a result for the name in savingFile counts; each
     * outcome clears savingFile so another save can start, then loads any queued file.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        static final String AUDIOCACHE_SAVER_BROADCAST_SAVED =
                "com.ixlerel.dev529291.app900654.AudioCacheSaver.broadcast.SAVED";
        static final String AUDIOCACHE_SAVER_BROADCAST_CANCELLED =
                "com.ixlerel.dev529291.app900654.AudioCacheSaver.broadcast.CANCELLED";
        static final String AUDIOCACHE_SAVER_BROADCAST_ERROR =
                "com.ixlerel.dev529291.app900654.AudioCacheSaver.broadcast.ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AUDIOCACHE_SAVER_BROADCAST_SAVED.equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    // Only a successful save stamps lastSaveTime, so after a cancelled or failed
                    // save the changes still count as unsaved.
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev529291.app900654.extra.FILENAME", filename);
                    broadcaster.sendBroadcast(savedIntent);
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        loadFile(queuedFile);
                        queuedFile = "";
                    }
                }
            } else if (AUDIOCACHE_SAVER_BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        loadFile(queuedFile);
                        queuedFile = "";
                    }
                }
            } else if (AUDIOCACHE_SAVER_BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        loadFile(queuedFile);
                        queuedFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results, both for normal loads started by loadFile and for
     * merge-and-delete loads started by preloadFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        static final String AUDIOCACHE_LOADER_BROADCAST_LOADED =
                "com.ixlerel.dev529291.app900654.AudioCacheLoader.broadcast.LOADED";
        static final String AUDIOCACHE_LOADER_BROADCAST_FILE_NOT_FOUND =
                "com.ixlerel.dev529291.app900654.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        static final String AUDIOCACHE_LOADER_BROADCAST_CANCELLED =
                "com.ixlerel.dev529291.app900654.AudioCacheLoader.broadcast.CANCELLED";
        static final String AUDIOCACHE_LOADER_BROADCAST_ERROR =
                "com.ixlerel.dev529291.app900654.AudioCacheLoader.broadcast.ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AUDIOCACHE_LOADER_BROADCAST_LOADED.equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean merged = false;
                    boolean mergeAndDelete = intent.getBooleanExtra(
                            "com.ixlerel.dev529291.app900654.extra.MERGE_AND_DELETE", false);
                    // Merge-and-delete path: acts only when the loaded name is not current and a
                    // map is registered under it. The current map is merged into the loaded one,
                    // which then becomes current under currentFile.
                    if (mergeAndDelete) {
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFile)) {
                            AudioCacheMap map = getCache(filename);
                            if (map != null) {
                                if (map != null) {
                                    map.deleteCallback = deleteCallback;
                                    map.statusListener = statusCallback;
                                    if (map != cache && cache != null)
                                        map.mergeFrom(cache);
                                    cache = map;
                                    putCache(currentFile, cache);
                                }
                                // The merged file's own data is removed from the app's private
                                // files directory, flagged as not found, and its registry entry
                                // dropped, so later preloads skip it. The removal result is
                                // ignored.
                                File toDelete = getFileStreamPath(filename);
                                String toDeletePath = toDelete.getAbsolutePath();
                                if (toDelete.exists()) {
                                    FileRemover fileRemover = new FileRemover(new FileRemover.RemoveCallback() {
                                        @Override
                                        public final void onResult(boolean value) {
                                        }
                                    });
                                    fileRemover.execute(toDeletePath);
                                }
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0 && cacheRegistry != null)
                                    cacheRegistry.remove(filename);
                                merged = true;
                            }
                        }
                    } else if (filename.equals(currentFile)) {
                        switchCache(filename, true);
                        if (filename.equals(queuedFile))
                            queuedFile = "";
                        merged = true;
                    }
                    // LOADED goes out only when a map was adopted, and the change stamp makes the
                    // merged result due for saving.
                    if (merged) {
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        // preloadFile never sets loadingFile, so only a normal load clears it.
                        if (!mergeAndDelete)
                            loadingFile = "";
                    }
                }
            } else if (AUDIOCACHE_LOADER_BROADCAST_FILE_NOT_FOUND.equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.ixlerel.dev529291.app900654.extra.MERGE_AND_DELETE", false);
                // A missing preload file is flagged so preloadFile will not try it again. A
                // missing file in a normal load only sends a generic error and is not flagged.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            } else if (AUDIOCACHE_LOADER_BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            } else if (AUDIOCACHE_LOADER_BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.ixlerel.dev529291.app900654.extra.MERGE_AND_DELETE", false);
                // Errors from preloads are ignored; only an error for the name in loadingFile is
                // reported and clears it.
                if (!mergeAndDelete && filename != null && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Handles FileDownloader results. areWeCurrent is true when the download was started while the
     * same file was current; otherwise a result is applied only if the URI is in the current map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        static final String FILEDOWNLOADER_ACTION_CANCEL =
                "com.ixlerel.dev529291.app900654.FileDownloader.action.CANCEL";
        static final String FILEDOWNLOADER_BROADCAST_DOWNLOADING =
                "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.DOWNLOADING";
        static final String FILEDOWNLOADER_BROADCAST_PROGRESS =
                "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.PROGRESS";
        static final String FILEDOWNLOADER_BROADCAST_DOWNLOADED =
                "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.DOWNLOADED";
        static final String FILEDOWNLOADER_BROADCAST_CANCELLED =
                "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.CANCELLED";
        static final String FILEDOWNLOADER_BROADCAST_ERROR =
                "com.ixlerel.dev529291.app900654.FileDownloader.broadcast.ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.AUDIO_CACHE_FILENAME");
            boolean areWeCurrent = filename != null && filename.equals(currentFile);
            if (FILEDOWNLOADER_BROADCAST_DOWNLOADING.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (areWeCurrent || cache.hasEntry(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH");
                        cache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
                        // Adding the URI here makes the terminal result treat it as pending, even
                        // for a download this instance did not queue.
                        addPending(fromUri);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", fromUri);
                        downloadingIntent.putExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH", toPath);
                        broadcaster.sendBroadcast(downloadingIntent);
                    }
                }
            } else if (FILEDOWNLOADER_BROADCAST_DOWNLOADED.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (areWeCurrent || cache.hasEntry(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH");
                        // A finished download is locked and marked DOWNLOADED before autoplay
                        // fires.
                        cache.setLocked(fromUri, true);
                        cache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Computed before the URI leaves the pending set, since isPending would be
                        // false afterwards.
                        boolean updatePending = areWeCurrent || isPending(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        broadcastDownloaded(fromUri, toPath);
                        if (updatePending) {
                            foregroundCount--;
                            // When the last held download finishes, the count is clamped at zero,
                            // changes are saved, and the notification is removed with the
                            // foreground state.
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download started under another current file is recorded in that file by
                    // AudioCacheUpdater. It gets the original extras plus the file name, URI and
                    // path, and its result reaches AudioCacheUpdaterReceiver.
                    if (!areWeCurrent) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH");
                        if (filename != null && filename.length() > 0 &&
                                fromUri != null && fromUri.length() > 0 &&
                                toPath != null && toPath.length() > 0) {
                            Intent serviceIntent = new Intent("com.ixlerel.dev529291.app900654.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null)
                                serviceIntent.putExtras(intent.getExtras());
                            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.AUDIO_CACHE_FILENAME", filename);
                            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.KEY", fromUri);
                            serviceIntent.putExtra("com.ixlerel.dev529291.app900654.extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, serviceIntent);
                        }
                    }
                }
            } else if (FILEDOWNLOADER_BROADCAST_PROGRESS.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (areWeCurrent || cache.hasEntry(fromUri)) {
                        long progress = intent.getLongExtra("com.ixlerel.dev529291.app900654.extra.PROGRESS_BYTES", 0L);
                        long total = intent.getLongExtra("com.ixlerel.dev529291.app900654.extra.TOTAL_BYTES", 0L);
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.TO_PATH");
                        // The text shown is the last path segment, split on '/' or else '\\'; for
                        // example "/data/a/song.mp3" shows "song.mp3".
                        String shortName = "";
                        if (toPath != null) {
                            int idx = toPath.lastIndexOf('/');
                            if (idx < 0)
                                idx = toPath.lastIndexOf('\\');
                            shortName = (idx >= 0 ? toPath.substring(idx + 1) : toPath);
                        }
                        // setProgress takes ints, so the long byte counts are narrowed. When
                        // TOTAL_BYTES is missing, total stays 0 and setProgress(0, 0, false) shows
                        // no bar.
                        Notification notification =
                                getNotificationBuilder()
                                        .setContentText(shortName)
                                        .setProgress((int) total, (int) progress, false)
                                        .build();
                        // Posting under the foreground id replaces the notification shown by
                        // startForeground instead of adding one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if (FILEDOWNLOADER_BROADCAST_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (areWeCurrent || cache.hasEntry(fromUri)) {
                        // The item is marked CANCELLED whenever the result applies, but the count
                        // drops only for a current or pending download.
                        cache.setStatus(fromUri, CacheItem.CacheState.CANCELLED);
                        if (areWeCurrent || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty())
                                    pendingDownloads = null;
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if (FILEDOWNLOADER_BROADCAST_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (areWeCurrent || cache.hasEntry(fromUri)) {
                        cache.setStatus(fromUri, CacheItem.CacheState.ERROR);
                        // With a message, the error is forwarded without a FILE extra; without
                        // one, the generic error is sent.
                        String errorMessage = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.ixlerel.dev529291.app900654.extra.ERROR_MESSAGE", errorMessage);
                            broadcaster.sendBroadcast(errorIntent);
                        } else
                            broadcastError();
                        if (areWeCurrent || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty())
                                    pendingDownloads = null;
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results of AudioCacheUpdater jobs started for downloads that belonged to another
     * file. Only a pending URI lowers the count, and the current map's item states are left as
     * they are.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        static final String AUDIOCACHE_UPDATER_BROADCAST_CANCELLED =
                "com.ixlerel.dev529291.app900654.AudioCacheUpdater.broadcast.CANCELLED";
        static final String AUDIOCACHE_UPDATER_BROADCAST_SAVED =
                "com.ixlerel.dev529291.app900654.AudioCacheUpdater.broadcast.SAVED";
        static final String AUDIOCACHE_UPDATER_BROADCAST_ERROR =
                "com.ixlerel.dev529291.app900654.AudioCacheUpdater.broadcast.ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AUDIOCACHE_UPDATER_BROADCAST_SAVED.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.PATH");
                    // A recorded download still fires its autoplay intent, read from the updater's
                    // broadcast.
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // Checked before removal, as in the downloader receiver, so the count drops
                    // once for this URI.
                    boolean updatePending = isPending(fromUri);
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }
                    broadcastDownloaded(fromUri, toPath);
                    if (updatePending) {
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if (AUDIOCACHE_UPDATER_BROADCAST_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    // Cancellation and errors release the URI and the count like a success but
                    // send no DOWNLOADED broadcast.
                    if (isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if (AUDIOCACHE_UPDATER_BROADCAST_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

}
