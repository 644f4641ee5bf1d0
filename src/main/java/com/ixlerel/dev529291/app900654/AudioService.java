package com.ixlerel.dev529291.app900654;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the playlist it holds, one MediaPlayer per track. Clients bind to reach the instance
 * (ServiceBinder) and send the play, pause, stop, previous and next actions with startService.
 * Every change is told through local broadcasts, and the service runs in the foreground while a
 * track plays. All of it runs on the main thread; the static playlist callbacks post there.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The names are sent as the STATE extra and read back with valueOf, so they must not change.
     */
    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    static final String ACTION_PLAY = "com.ixlerel.dev529291.app900654.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.ixlerel.dev529291.app900654.audio.action.PAUSE";
    static final String ACTION_STOP = "com.ixlerel.dev529291.app900654.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.ixlerel.dev529291.app900654.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.ixlerel.dev529291.app900654.audio.action.NEXT";
    static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev529291.app900654.broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev529291.app900654.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev529291.app900654.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev529291.app900654.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.ixlerel.dev529291.app900654.broadcast.ERROR";
    static final String EXTRA_STATE = "com.ixlerel.dev529291.app900654.extra.STATE";
    static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev529291.app900654.extra.PLAYER_TYPE";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev529291.app900654.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev529291.app900654.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev529291.app900654.extra.ERROR_MESSAGE";
    static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev529291.app900654.extra.TRACK_INDEX";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529291.app900654.extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev529291.app900654.extra.PLAYLIST_LOAD_INTENT";
    private static final String CHANNEL_ID = "audio_playback";
    private static final int MAX_RETRIES = 3;
    private static final int RETRY_DELAY_MILLIS = 2000;

    /**
     * The running service, for the static playlist callbacks. Read and written on the main thread
     * only.
     */
    private static AudioService instance;

    /**
     * Retries of a remote track after a player error. Clients reset it to 0 whenever the user
     * chooses what plays.
     */
    int retryCount;
    /**
     * True while a retry is pending; setAutoResume(false) cancels it.
     */
    private boolean autoResume;
    private Playlist playlist;
    private AudioItem currentItem;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean streaming;
    private int playerType;
    /**
     * A PLAY for a playlist the service did not hold: its id and track, played once the list
     * arrives through onPlaylistLoaded. Null id means none pending.
     */
    private String pendingPlaylistId;
    private int pendingIndex;
    private LocalBroadcastManager broadcastManager;
    private final Handler handler = new Handler();
    private AudioCacheService audioCacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioCacheService = null;
        }
    };

    private final Runnable retryTask = new Runnable() {
        @Override
        public final void run() {
            if (autoResume && currentItem != null) {
                autoResume = false;
                startTrack(currentItem);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_playback_notification_channel),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Flags 0: the cache service is not created for this, only reached while it runs.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playIndex(playlist.previous());
            }
        } else if (ACTION_NEXT.equals(action)) {
            // Past the end with nothing following, the current track goes on.
            if (playlist != null) {
                int index = playlist.next(Playlist.PlaylistTrigger.MANUAL);
                if (index != -1) {
                    playIndex(index);
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(retryTask);
        releasePlayer();
        stopForeground(true);
        unbindService(cacheConnection);
        instance = null;
        super.onDestroy();
    }

    /**
     * Called on a playlist manager's worker thread with a playlist it has loaded.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (instance != null) {
                    instance.takePlaylist(loaded);
                }
            }
        });
    }

    /**
     * Called on a playlist manager's worker thread when it has expanded a playlist; handled as a
     * loaded one.
     */
    public static void onPlaylistExpanded(Playlist expanded) {
        onPlaylistLoaded(expanded);
    }

    /**
     * A list the service waits for is taken and its pending track played. A newer copy of the
     * list being played replaces it, keeping the current track (found as the same item, else by
     * uri) and the held list's modes. Other lists are ignored, and so is an empty one.
     */
    private void takePlaylist(Playlist loaded) {
        if (loaded == null || loaded.size() == 0) {
            return;
        }
        if (loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
            pendingPlaylistId = null;
            setPlaylist(loaded);
            playIndex(pendingIndex);
        } else if (loaded.isSamePlaylist(playlist) && loaded != playlist) {
            if (currentItem != null) {
                int index = loaded.indexOf(currentItem);
                if (index == -1) {
                    index = loaded.indexOfUri(currentItem.uri);
                }
                if (loaded.isValidIndex(index)) {
                    loaded.setCurrentIndex(index);
                }
            }
            loaded.repeatMode = playlist.repeatMode;
            loaded.shuffleMode = playlist.shuffleMode;
            setPlaylist(loaded);
        }
    }

    /**
     * TRACK_INDEX of the held playlist, or of the PLAYLIST_ID list once it has been loaded through
     * the PLAYLIST_LOAD_INTENT. A track that is already current resumes when paused and goes on
     * when playing. Without an index the first track plays.
     */
    private void play(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        if (index < 0) {
            index = 0;
        }
        pendingPlaylistId = null;
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (loadIntent != null) {
                try {
                    loadIntent.send();
                    pendingPlaylistId = playlistId;
                    pendingIndex = index;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (playlist == null) {
            return;
        }
        AudioItem item = playlist.getItem(index);
        if (state != PlaybackState.Stopped && item != null && AudioItem.isSame(item, currentItem)) {
            playlist.setCurrentIndex(index);
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
        } else {
            playIndex(index);
        }
    }

    private void playIndex(int index) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
            playlist.setCurrentIndex(index);
            startTrack(item);
        }
    }

    /**
     * Remote tracks prepare asynchronously, unless the cache service has the file ready; assets
     * and files prepare at once. The MediaPlayer reports either through OnPreparedListener.
     */
    private void startTrack(AudioItem item) {
        handler.removeCallbacks(retryTask);
        releasePlayer();
        currentItem = item;
        setState(PlaybackState.Preparing);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED)
                .putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (audioCacheService != null && audioCacheService.isFileReady(item.uri)) {
                streaming = false;
                player.setDataSource(audioCacheService.getFilePath(item.uri));
            } else if (item.isAsset()) {
                streaming = false;
                String folder = playlist.audioFolder;
                AssetFileDescriptor afd = getAssets().openFd(
                        folder == null || folder.length() == 0 ? item.uri : folder + "/" + item.uri);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                streaming = item.isRemote();
                player.setDataSource(item.uri);
            }
            // Both ways end in onPrepared, which starts the track.
            if (streaming) {
                player.prepareAsync();
            } else {
                player.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * The playlist decides what follows (repeat and shuffle modes); with nothing after the last
     * track playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int index = playlist != null ? playlist.next(Playlist.PlaylistTrigger.COMPLETION) : -1;
        if (index != -1) {
            playIndex(index);
        } else {
            stop();
        }
    }

    /**
     * A remote track is tried again after a delay, up to MAX_RETRIES times; otherwise, or for a
     * local track, playback stops and the error is broadcast.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AudioItem item = currentItem;
        if (item.isRemote() && retryCount < MAX_RETRIES) {
            retryCount++;
            releasePlayer();
            setState(PlaybackState.Stopped);
            autoResume = true;
            handler.postDelayed(retryTask, RETRY_DELAY_MILLIS);
        } else {
            stop();
            // After the Stopped broadcast, which clears the title the message is shown in.
            broadcast(new Intent(BROADCAST_ERROR)
                    .putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track, item.title)));
        }
        return true;
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    /**
     * Ends playback and the started state; the service lives on while clients are bound.
     */
    private void stop() {
        handler.removeCallbacks(retryTask);
        pendingPlaylistId = null;
        releasePlayer();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Stores the state in the service and its playlist, keeps the service in the foreground only
     * while playing, and broadcasts the change.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        if (newState == PlaybackState.Playing) {
            startForeground(R.id.audio_playback_notification, buildNotification());
        } else if (newState != PlaybackState.Preparing) {
            stopForeground(true);
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED)
                .putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private Notification buildNotification() {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getNowPlayingText())
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    public PlaybackState getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The list takes the service's state. The current track keeps playing until the next PLAY.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            playlist.playerState = state;
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The modes belong to the playlist; without one repeat is OFF and order SEQUENTIAL.
     */
    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /**
     * Seeks a prepared track and broadcasts the new position.
     */
    public void seekTo(int millis) {
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            player.seekTo(millis);
            broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, millis));
        }
    }

    /**
     * True while a track is preparing, playing or paused.
     */
    public boolean hasTrack() {
        return player != null;
    }

    /**
     * The current track's title, or the no_track text before any track.
     */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.title : getString(R.string.no_track);
    }

    /**
     * -1 until the track is prepared, and whenever the player knows no duration (live streams).
     */
    public int getDuration() {
        return (state == PlaybackState.Playing || state == PlaybackState.Paused) ? player.getDuration() : -1;
    }

    public int getPosition() {
        return (state == PlaybackState.Playing || state == PlaybackState.Paused) ? player.getCurrentPosition() : -1;
    }

    /**
     * Preparing counts as playing: playback starts by itself once prepared.
     */
    public boolean isPlaying() {
        return state == PlaybackState.Playing || state == PlaybackState.Preparing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True when the current track plays from the network rather than from a cached or local file.
     */
    public boolean isStreaming() {
        return streaming;
    }
}
