/*
 * Shows a playlist of audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, with an AudioCacheService bound alongside for downloads and cached files. The
 * playlist comes either straight from resource arrays or from the playlist manager service, which
 * loads or expands a JSON file and answers with local broadcasts; the receivers copy the result
 * into `playlist` and hand it to the audio service. Playback changes also arrive as local
 * broadcasts and update the seek bar, time labels, title and play/pause buttons, and the current
 * time blinks while paused. Context menu groups set ringtones through a two-step permission flow,
 * share text, open track info dialogs filled by background look-ups, and run cache actions.
 * Bindings and receivers made in onStart are undone in onStop, and the shuffle and repeat modes
 * are kept in shared preferences.
 */
package com.ixlerel.dev529291.app900654;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1599063502_07eece82fc extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Reported as the analytics activity type, and lowercased into the event name "audio_event".
     */
    private static final String EVENT_TYPE = "Audio";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Sent as the PLAYER_TYPE extra with the start and play intents for the audio service.
     */
    private static final int MODE_STREAM = 0;
    /**
     * Managed dialog ids: onCreateDialog builds each dialog once, and onPrepareDialog refreshes it
     * before every showing.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_SYNCING = 3;
    /**
     * Request code for the system write-settings screen. The storage permission requests reuse the
     * context menu group ids 1 to 3 as request codes, so this value has to stay clear of them.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
    private static boolean initialized = true;
    /**
     * Shared by every instance of this screen and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Stays -1 until onCreate loads it from AppInfo. It is passed to AppInfo.getAppName when share
     * text falls back to the app name.
     */
    int defaultColor = -1;
    /**
     * Holds the ringtone type, as context menu group id 1, 2 or 3, while the write-settings screen
     * or the permission prompt is open. Every finishing path puts it back to -1.
     */
    private int permissionRequestCode = -1;
    /**
     * Playlist row waiting for the ringtone action, kept alongside permissionRequestCode and reset
     * to -1 with it.
     */
    private int pendingItemIndex = -1;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerMode playerMode = PlayerMode.STREAM;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    /**
     * Set true when the activity hands over a non-configuration instance, and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    /**
     * The refresh action item, or null when the menu has not been created yet or the item was
     * removed because refreshNeeded is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh spinner that was requested before the menu existed, so that
     * onCreateOptionsMenu can start it later. It is also saved in the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for playlists that
     * can be expanded.
     */
    private boolean refreshNeeded;
    /**
     * True when the resource arrays describe a playlist that the manager service has to expand.
     * Such a playlist is loaded, and saved in onStop, through the manager.
     */
    private boolean playlistExpandable;
    /**
     * When true once the service and playlist are both ready, the first track is played and the
     * flag is cleared. onCreate starts it at false.
     */
    private boolean refreshPending;
    private View trackInfoView;
    /**
     * True while the track info dialog is open. The OK and cancel handlers of the dialog clear it.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the description in the track info dialog, carried across
     * recreation.
     */
    int trackInfoScrollY;
    /**
     * Values shown in the track info dialog. They are filled by the look-up callbacks and saved
     * with the instance state.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose track info is being looked up. It is saved so that a recreated activity can start
     * the look-up again.
     */
    AudioItem trackInfoItem;
    /**
     * Running look-up task. Cancelling the syncing dialog cancels it, and so does onDestroy.
     */
    Cancelable trackInfoTask;
    /**
     * Uri of the last live stream whose look-up brought no metadata. isNewHtml compares against it
     * so that stream is not looked up again.
     */
    volatile String lastBadHtml;
    private Toast toast = null;
    /**
     * ARGB color ints, white with alpha 0xdf, used until applyThemeColors replaces them with
     * theme-derived colors.
     */
    private int iconColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    private int toolbarColor;
    /**
     * Set by the audio connection callbacks and cleared in onStop. onStart skips binding while
     * this or bindingInProgress is true.
     */
    private boolean serviceConnected = false;
    private boolean bindingInProgress = false;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Whether the cache service connection is live. onStart binds only when this is false, and
     * onStop unbinds only when it is true.
     */
    private boolean cacheBound;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private String statusText;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareItemEnabled = true;
    private boolean shareMenuEnabled = true;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Latest cache reconciliation task. It is replaced on each cache broadcast and cancelled in
     * onStop.
     */
    private CacheUpdateTask cacheTask;
    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheApi pendingLoader;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Toggles the current time label on and off while playback is paused.
     */
    private PeriodicRunner blinker;
    /**
     * Visibility to apply on the next blink tick. Each tick flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so the work it posts from look-up callbacks runs on the
     * activity's thread, where dialogs can be shown.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index asked for by the launch intent's "AutoPlayTrack" extra, or -1. The service
     * connection or refreshPlaylistView consumes it once and sets it back to -1.
     */
    private int autoPlayIndex = -1;

    /**
     * Builds the audio and cache service connections and the blinker. Views are not inflated yet
     * at this point, so the callbacks look views up or null-check them when they run.
     */
    public Audioplayer_1599063502_07eece82fc() {
        audioConnection =
                new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName className, IBinder binder) {
                        // The service is taken from the ServiceBinder. The checks below still
                        // allow the result to be null.
                        audioService = (AudioService) ((ServiceBinder) binder).service.get();
                        serviceConnected = true;

                        // Brings the seek bar, times and title in line with the service before the
                        // playlists are reconciled.
                        refreshPlaybackUi();

                        // Reconnecting to a service that is paused on this playlist resumes the
                        // blinking time, matching what the Paused state broadcast does.
                        if (audioService != null
                                && isPlayingCurrentPlaylist()
                                && audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }

                        // Get the updated playlist from the service
                        if (playlist != null && audioService != null) {
                            final Playlist serviceList = audioService.getPlaylist();
                            // A service with no tracks adopts the activity's playlist, with
                            // retries reset and auto-resume turned off.
                            if (serviceList == null || serviceList.size() == 0) {
                                // Service has no playlist
                                audioService.setPlaylist(playlist);
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                            } else {
                                // When the service already holds this playlist, the activity
                                // switches to the service's instance, so the current index and
                                // shuffle order match what is playing, and the adapter shows that
                                // instance.
                                if (playlist.isSamePlaylist(serviceList)) {
                                    // Always use the service's playlist if that is playing
                                    playlist = serviceList;
                                    audioService.retryCount = 0;
                                    audioService.setAutoResume(false);

                                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.setPlaylist(serviceList);
                                    }
                                }
                            }

                            // A launch request for a track wins over refreshPending, and both are
                            // cleared so the play happens once. Example: AutoPlayTrack=3 calls
                            // playTrackAt(3), then autoPlayIndex becomes -1. If the playlist is
                            // still null here, refreshPlaylistView consumes the request later.
                            if (autoPlayIndex >= 0) {
                                playTrackAt(autoPlayIndex);
                                autoPlayIndex = -1;
                                refreshPending = false;
                            } else if (refreshPending) {
                                playTrackAt(0);
                                refreshPending = false;
                            }
                        }

                        // The icons are redrawn now that the service can supply modes to
                        // getShuffleMode and getRepeatMode.
                        updateShuffleIcon(getShuffleMode());
                        updateRepeatIcon(getRepeatMode());
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName className) {
                        // Only the flag is cleared. audioService keeps its last reference.
                        serviceConnected = false;
                    }
                };

        cacheConnection =
                new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName className, IBinder binder) {
                        // The binder yields the cache service, which is then pointed at its data
                        // file and asked to preload this screen's own cache file.
                        audioCacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
                        cacheBound = true;
                        audioCacheService.selectFile("audio_cache.dat");
                        audioCacheService.preloadFile("Audioplayer_1599063502_07eece82fc_cache.dat");
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName className) {
                        cacheBound = false;
                        // A loader waiting on the cache service is dropped along with the
                        // connection.
                        pendingLoader = null;
                    }
                };

        // Each tick flips the current time label between visible and invisible, which makes it
        // blink. The PeriodicRunner decides the timing, and stopTrackBlink ends it with the label
        // visible.
        blinker = new PeriodicRunner(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });
    }

    /**
     * Second step of setting a sound; ringtoneType is the menu group id (1 ringtone, 2
     * notification, 3 alarm) and doubles as the permission request code. With storage permission
     * already granted, setRingtone runs at once. Otherwise either a rationale dialog or a direct
     * request follows, and onRequestPermissionsResult finishes using pendingItemIndex.
     */
    private void setAsSoundWithPermission(int ringtoneType, int itemIndex) {
        permissionRequestCode = ringtoneType;
        pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // OK asks for the permission. Cancel, any other button, or dismissing the dialog
                // drops the pending request.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // Uses the field rather than the parameter, so the request
                                        // carries whichever type is pending when OK is pressed.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1599063502_07eece82fc.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        permissionRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    }
                                    default: {
                                        permissionRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    }
                                }
                            }

                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                // No rationale needed: the permission is requested directly, with the ringtone
                // type as the request code.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Permission is granted, continue the action
            switch (ringtoneType) {
                case 1: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            permissionRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Receives the result of a live-stream look-up, or StreamMetadata.empty() when there is none,
     * and may be called off the activity's thread, so the dialog work is posted to the handler.
     * The task and item are cleared first, so an instance state saved after this point does not
     * restart the look-up.
     */
    private void showTrackInfoDialog(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) handler.post(
                new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_SYNCING);
                        String shoutcast = "";
                        // Metadata counts as missing only when it is null or is the very
                        // StreamMetadata.empty() object, compared by reference.
                        if (metadata == null || metadata == StreamMetadata.empty()) {
                            trackTitle = item.title;
                        } else {
                            final String newline = System.getProperty("line.separator");
                            String trackTitleBlock = item.title;
                            // Appends the song to the item title after a blank line. Example:
                            // title "Radio" and song "Song" give "Radio", an empty line, then
                            // "Song".
                            if (metadata.getSongTitle().length() > 0) {
                                trackTitleBlock =
                                        trackTitleBlock
                                                + newline
                                                + newline
                                                + metadata.getSongTitle();
                            }
                            trackTitle = trackTitleBlock;
                            // Builds five lines: online or offline status (streamStatus 0 means
                            // offline), current and unique listeners, peak, maximum and bitrate.
                            shoutcast =
                                    getString(metadata.streamStatus == 0
                                            ? R.string.metadata_status_offline
                                            : R.string.metadata_status_online)
                                            + newline
                                            + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                                            + newline
                                            + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                                            + newline
                                            + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                                            + newline
                                            + getString(R.string.metadata_bitrate, metadata.bitrate)
                            ;
                        }

                        trackShoutcast = shoutcast;
                        // Streams have no artist, album or year, so these are blanked and
                        // onPrepareDialog hides their rows.
                        trackArtist = "";
                        trackAlbum = "";
                        trackYear = "";
                        trackDescription = item.description;
                        trackInfoScrollY = 0;

                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);

                        // A look-up that brought no metadata is not repeated for this uri.
                        if (metadata == null || metadata == StreamMetadata.empty()) lastBadHtml = item.uri;
                    }
                }
        );
    }

    /**
     * Returns false for a null uri or for the stream whose last look-up failed. In either case the
     * syncing dialog shows the basic info without a new look-up.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Builds the share text for an item. Example: title "A", album "B", artist "C", year "1999"
     * gives "A (B, C, 1999)"; with only a year it gives "A (1999)". Remote items get their uri
     * appended after a space, and an item without a title falls back to the uri alone. A null item
     * still returns the listening_to string with empty text.
     */
    private String formatNowPlaying(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            String album = item.album;
            String artist = item.artist;
            String year = item.year;

            if (title != null && title.length() > 0) {
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                text = title;

                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";

                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                String stream = item.uri;
                if (stream != null && stream.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * First step of setting a sound when the system settings are not writable. OK opens the system
     * write-settings screen for this package, and onActivityResult, matching
     * WRITE_SETTINGS_REQUEST_CODE, continues into setAsSoundWithPermission if access was granted.
     */
    private void setAsSoundWithSettingsPermission(int ringtoneType, int itemIndex) {
        permissionRequestCode = ringtoneType;
        pendingItemIndex = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev529291.app900654"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                            default: {
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                        }
                    }

                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * One listener serves both OK and Cancel and tells them apart by the button id. Back or
     * touching outside goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service without losing the track that is
     * playing. If the service holds a different playlist, it is left untouched. Otherwise the
     * playing item's position is looked up in the new list and copied over before the service
     * receives it.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }

        final Playlist serviceList = audioService.getPlaylist();

        if (serviceList != null) {
            Playlist.prepare();
            // Callers assign the new list to `playlist` first, so this test is whether the
            // service's list equals the new one.
            if (!serviceList.isEqualTo(playlist)) {
                if (!serviceList.isSamePlaylist(newPlaylist)) {
                    return;
                }
                int playingIndex = serviceList.getCurrentIndex();
                // The service's index is kept when the new list has the same item there. Otherwise
                // the item is searched by identity, then by uri. Example: "x.mp3" playing at index
                // 2 now sits at index 4, so indexOf returns 4.
                if (playingIndex == -1 || !AudioItem.isSame(newPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
                    // Now playing item moved: look it up in the new playlist
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        playingIndex = newPlaylist.indexOf(item);
                        if (playingIndex == -1) {
                            playingIndex = newPlaylist.indexOfUri(item.uri);
                        }
                    } else {
                        playingIndex = -1;
                    }
                }

                // An index of -1, or any index outside the new list, leaves the new list's own
                // current index unchanged.
                if (newPlaylist.isValidIndex(playingIndex)) {
                    newPlaylist.setCurrentIndex(playingIndex);
                }
            }
            // Copies the playback state so that saveListPosition stores it under "playerState".
            newPlaylist.playerState = audioService.getState();
        }

        // Set the new playlist on the service
        audioService.setPlaylist(newPlaylist);
        audioService.retryCount = 0;
    }

    /**
     * False when the cache service is unbound or the name is null or empty. Otherwise checks the
     * disk at the path the service resolves for the name.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * A single Toast is reused, so a new message replaces the text of the one on screen instead of
     * stacking another. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and takes the active color. SEQUENTIAL and any other mode
     * reset the drawable and take the inactive color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, shuffling where
     * SHUFFLE is chosen, then redraws the icon and persists the mode. Menu callers pass a null
     * message, so no toast is shown for them.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled separately only when it does not share order with
                // the activity's list, so a list already shuffled above is not shuffled a second
                // time.
                if (playlist == null || !serviceList.sharesOrderWith(playlist)) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                // Stored under "PLAYLIST_MODE" in getPrefs. commit writes synchronously, so
                // getSavedShuffleMode sees the new value right away.
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * OFF uses the repeat icon in the inactive color, ONE_TRACK the repeat-one icon in the active
     * color, and ALL_TRACKS the repeat icon in the active color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {
            switch (mode) {
                case OFF: {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    image.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(ScreenUtils.getAttrColor(this, R.attr.colorPrimary));
                    image.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Sets the mode on the service and on the playlist, redraws the icon, and stores the mode
     * under "REPEAT_MODE". Both are optional, so the preference is saved even with no service or
     * playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Called with -1 from onCreate, which derives the colors from the toolbar theme, and with the
     * swatch's foreground color from onToolbarSwatchReady. When the theme attribute resolves to 0,
     * iconColor keeps its previous value and inactiveColor equals it.
     */
    private void applyThemeColors(int color) {
        // Icon colors; -1 means take them from the toolbar theme
        if (color == -1) {
            int toolbarTheme = ScreenUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                iconColor = ScreenUtils.getIconColor(ScreenUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            iconColor = color;
        }
        inactiveColor = iconColor;
        int toolbarTheme = ScreenUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ScreenUtils.getInactiveColor(ScreenUtils.getThemedContext(this, toolbarTheme), iconColor);
        }

        ImageView view;

        view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView;

        textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }

        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        // Both mode indicators start in the inactive color. updateShuffleIcon and updateRepeatIcon
        // later switch them to iconColor for active modes.
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }
    }

    /**
     * Exactly one of the two buttons is visible. Pause is shown only when playState is true and
     * the service is playing this screen's playlist. The buttons are looked up lazily because the
     * stub's views may not have existed earlier.
     */
    private void updatePlayPauseButtons(boolean playState) {
        boolean playPauseStatus = playState && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playPauseStatus) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playPauseStatus) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks in this order: external storage mounted, playlist present, valid index with an item,
     * not a live stream, and a phone for the ringtone type. Only an item that passes every check
     * goes to SetRingtoneService, and its outcome comes back to SetRingtoneReceiver.
     */
    private void setRingtone(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }
            if (item == null) {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG)
                        .show();
            } else if (item.type.isLiveStream()) {
                Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
                        Toast.LENGTH_LONG)
                        .show();
            } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(
                        this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                // The service receives the item, the playlist's audio folder and the
                // RingtoneManager type.
                intent.putExtra("com.ixlerel.dev529291.app900654.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev529291.app900654.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                intent.putExtra("com.ixlerel.dev529291.app900654.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            }
        } else {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Only the three RingtoneManager types used by setRingtone are accepted. Any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        final int label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                label = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                label = R.string.notification_sound;
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                label = R.string.alarm_sound;
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return getString(label);
    }

    /**
     * Also records the text in statusText, which is saved with the instance state and compared
     * against the no_track string when later updates decide whether to replace the title.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * The time views are cached on first use. Null is tolerated while the controls are not yet
     * inflated.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Marks the index current on the playlist, reads the item through the adapter, and only when
     * both an item and the service exist sends a play intent with TRACK_INDEX. startService keeps
     * the service running apart from this screen's binding. recyclerView must already exist, so
     * this runs only after onCreate.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.TRACK_INDEX", index);
            startService(intent);
            // The title view is dropped so that the next setTrackTitle looks it up again.
            titleView = null;
            // Without a connection the play intent also binds, and onServiceConnected then
            // refreshes the screen. With one, the screen is refreshed here.
            if (!serviceConnected) {
                bindingInProgress = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrackAt(index);

        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item == null) {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            } else {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }

            if (ringtoneEnabled) {
                if (hasPhoneService()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareItemEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no phone. A missing manager is
     * treated as a phone.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        }
        return true;
    }

    /**
     * Publishes an empty playlist with the same id and modes as the manager's current list, then
     * asks the manager to expand the resource arrays and save the result to the JSON file. The
     * answer arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both stop the
     * spinner started here.
     */
    private void expandPlaylistService() {
        Intent intent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1599063502_07eece82fc_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1599063502_07eece82fc/playlist_1";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Playlist emptyPlaylist = builder.build();

        Audioplayer_1599063502_07eece82fc_PlaylistManager.setCurrentPlaylist(emptyPlaylist);

        int filesResId = R.array.Audioplayer_1599063502_07eece82fc_track_files;
        int titlesResId = R.array.Audioplayer_1599063502_07eece82fc_track_titles;
        int descriptionsResId = R.array.Audioplayer_1599063502_07eece82fc_track_descriptions;
        int typesResId = R.array.Audioplayer_1599063502_07eece82fc_track_types;

        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILES_RES_ID", filesResId);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResId);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesResId);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME",
                "Audioplayer_1599063502_07eece82fc_playlist.json");
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Returns "audio_event".
     */
    private String getEventName() {
        return EVENT_TYPE.toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1599063502_07eece82fc_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return EVENT_TYPE;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from the activity_000_classes resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared ParentChecker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Only the write-settings result is handled here. If settings became writable and a ringtone
     * action is pending, it continues to the storage permission step. Otherwise the pending action
     * is dropped. The base class sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_REQUEST_CODE: {
                boolean settingsEnabled = canWriteSettings();
                if (settingsEnabled) {
                    if (permissionRequestCode != -1 && pendingItemIndex != -1) {
                        setAsSoundWithPermission(permissionRequestCode, pendingItemIndex);
                    }
                } else {
                    permissionRequestCode = -1;
                    pendingItemIndex = -1;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control bar buttons. Play and pause go to the service. Prev and next go to the
     * service only while it plays this playlist; otherwise they move the local current index and
     * redraw, so the highlighted row changes without playing anything. Shuffle toggles, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View src) {
        Intent intent = null;

        if (src == null) {
            return;
        }

        switch (src.getId()) {
            case R.id.play: {
                if (audioService != null) {
                    // The play button always gives the service this screen's playlist first, and
                    // starts from the current index, or from 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    intent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev529291.app900654.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev529291.app900654.extra.PLAYER_TYPE", MODE_STREAM);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            }
            case R.id.pause: {
                if (audioService != null) {
                    intent =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    intent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.prev: {
                // isPlayingCurrentPlaylist also proves audioService is non-null for the calls
                // inside.
                if (isPlayingCurrentPlaylist()) {
                    intent =
                            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            }
            case R.id.next: {
                if (isPlayingCurrentPlaylist()) {
                    intent =
                            new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.PlaylistTrigger.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            }
            case R.id.indicator_shuffle: {
                // The next mode follows from the effective mode, so a saved preference decides the
                // toggle even before a playlist loads.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(
                            Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.indicator_repeat: {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF: {
                        setRepeatMode(
                                Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(
                                Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(
                                Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int groupId = item.getGroupId();
        int rowId = item.getItemId();

        if (rowId == -1) {
            return super.onContextItemSelected(item);
        }

        switch (groupId) {
            // Each of groups 1 to 3 is gated by its feature flag. When settings can be written,
            // the flow goes straight to the storage permission step; otherwise the write-settings
            // step comes first.
            case 1: {

                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(groupId, rowId);
                    } else {
                        setAsSoundWithSettingsPermission(groupId, rowId);
                    }
                }
                break;
            }

            case 2: {

                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(groupId, rowId);
                    } else {
                        setAsSoundWithSettingsPermission(groupId, rowId);
                    }
                }
                break;
            }

            case 3: {

                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(groupId, rowId);
                    } else {
                        setAsSoundWithSettingsPermission(groupId, rowId);
                    }
                }
                break;
            }

            case 4: {

                // Shares the row's formatted text as plain text through a chooser-less
                // ACTION_SEND, or shows a toast when there is no playlist or no item.
                if (shareItemEnabled) {
                    String error = "";
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(rowId);
                        if (audioItem != null) {
                            String audioText = formatNowPlaying(audioItem);
                            if (audioText.length() == 0) {
                                audioText = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, audioText);
                        } else {
                            error = getString(R.string.error_could_not_get_selected_item);
                        }
                    } else {
                        error = getString(R.string.error_no_playlist);
                    }

                    if (error.length() > 0) {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }

            // Remembers the item and shows the syncing dialog. onPrepareDialog for DIALOG_SYNCING
            // then starts the actual look-up from trackInfoItem.
            case 6: {

                AudioItem audioItem = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(rowId);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                    }
                }
                if (audioItem != null) {
                    showDialog(DIALOG_SYNCING);
                }

                break;
            }

            case 11: {

                // Queues a download of a non-live, downloadable row and plays it when the download
                // finishes.
                if (playlist != null) {
                    final AudioItem targetItem = playlist.getItem(rowId);
                    if (targetItem != null && targetItem.isDownloadable() && !targetItem.type.isLiveStream()) {

                        // Each PendingIntent gets its own code from RequestCodes.next().
                        // PendingIntents whose intents differ only in extras would otherwise
                        // resolve to the same one and keep the old extras.
                        final int requestCode = RequestCodes.next();
                        final Playlist currentList = playlist;
                        final int currentRow = rowId;
                        final String currentTitle = targetItem.title;

                        // Set an intent for the cache service to start the player
                        // after download completes
                        Intent autoPlay = new Intent("com.ixlerel.dev529291.app900654.audio.action.PLAY", null, this, AudioService.class);
                        autoPlay.putExtra("com.ixlerel.dev529291.app900654.extra.TRACK_INDEX", currentRow);
                        autoPlay.putExtra("com.ixlerel.dev529291.app900654.extra.PLAYER_TYPE", MODE_STREAM);
                        if (currentList != null) {
                            autoPlay.putExtra("com.ixlerel.dev529291.app900654.extra.PLAYLIST_ID", currentList.id);
                        }
                        autoPlay.putExtra("com.ixlerel.dev529291.app900654.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1599063502_07eece82fc_PlaylistManager.getActionPrefix());
                        if (currentTitle != null && !currentTitle.isEmpty()) {
                            autoPlay.putExtra("com.ixlerel.dev529291.app900654.extra.TITLE", currentTitle);
                        }
                        // A PendingIntent that starts a LOAD of the saved playlist file is
                        // attached to the play intent as PLAYLIST_LOAD_INTENT.
                        Intent loadAutoPlay = Audioplayer_1599063502_07eece82fc_PlaylistManager.createLoadIntent(
                                this,
                                "Audioplayer_1599063502_07eece82fc_playlist.json");
                        autoPlay.putExtra(
                                "com.ixlerel.dev529291.app900654.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(
                                        this,
                                        RequestCodes.next(),
                                        loadAutoPlay,
                                        0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, autoPlay, 0);

                        if (autoPlayIntent != null) {
                            // A bound cache service queues the download directly. Otherwise a
                            // DOWNLOAD intent carries the uri, the AUTOPLAY flag and the play
                            // PendingIntent to the service.
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(targetItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev529291.app900654.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", targetItem.uri);
                                intent.putExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;
            }

            case 12: {

                // Plain download of the row without auto-play, by direct call when the cache
                // service is bound and by intent otherwise. Live streams and items that cannot be
                // downloaded are skipped.
                if (playlist != null) {

                    AudioItem targetItem = playlist.getItem(rowId);
                    if (targetItem != null && targetItem.isDownloadable() && !targetItem.type.isLiveStream()) {
                        Intent intent;
                        if (audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev529291.app900654.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", targetItem.uri);
                            intent.putExtra("com.ixlerel.dev529291.app900654.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.startDownload(targetItem.uri);
                        }
                    }
                }
                break;
            }

            case 13: {
                // Cancelling needs the bound service. Nothing happens while it is unbound.
                if (playlist != null && audioCacheService != null) {

                    AudioItem targetItem = playlist.getItem(rowId);
                    if (targetItem != null) {
                        audioCacheService.cancelDownload(targetItem.uri);
                    }
                }
                break;
            }

            case 14:
            case 15: {

                // Both groups simply play the row.
                playTrackAt(rowId);

                getEventName();
                getActivityTitleForAnalytics();

                break;
            }

            case 16: {
                // Pause, and stop in group 17, act only when the row is the current track of the
                // playlist the service holds. Retries and auto-resume are reset first.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent intent =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }

            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }

            case 18: {
                // For the playing row: seek to the start and reset its cache priority to 0. For
                // any other row: reset the priority only, when the cache service is bound. The
                // list is redrawn only when something changed.
                if (audioService != null && playlist != null) {
                    boolean needUpdate = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowId)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);

                        // Reset playback position to the beginning
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setItemPriority(playlist.getItemUri(rowId), 0);
                        }

                        needUpdate = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemPriority(playlist.getItemUri(rowId), 0);
                        needUpdate = true;
                    }
                    if (needUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case 19: {

                // Deletes the row's cached file, by direct call when the cache service is bound
                // and by DELETE intent otherwise.
                if (playlist != null) {

                    AudioItem targetItem = playlist.getItem(rowId);
                    if (targetItem != null) {
                        Intent intent;
                        if (audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev529291.app900654.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529291.app900654.extra.FROM_URI", targetItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteFile(targetItem.uri);
                        }
                    }
                }
                break;
            }
            default: {

                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1599063502_07eece82fc_activity_title);

        // View.NO_ID leaves the inflated layout's own id in place.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Set up the playback controls
        if (playButton == null) {
            // Buttons come from the layout inflated into the stub, so they are looked up after
            // inflation.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton view = (ImageButton) findViewById(R.id.prev);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = (ImageButton) findViewById(R.id.next);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = (ImageButton) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Create RecyclerView instance that uses a linear layout manager.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean savedIsShowingTrackInfo = false;

        if (defaultColor == -1) {
            defaultColor = AppInfo.getDefaultColor(this);
        }

        // Get the instance variables from the saved state (if any)
        if (savedState != null) {
            // These keys mirror those written in onSaveInstanceState, and both places must change
            // together.
            savedIsShowingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = savedIsShowingTrackInfo;
            lastBadHtml = savedState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            // A look-up that was still running counts as showing track info, which sets the load's
            // maximum age to 0 below.
            if (trackInfoItem != null) {
                savedIsShowingTrackInfo = true;
            }
            trackTitle = savedState.getString("TrackInfoTitle");
            trackAlbum = savedState.getString("TrackInfoAlbum");
            trackArtist = savedState.getString("TrackInfoArtist");
            trackYear = savedState.getString("TrackInfoYear");
            trackShoutcast = savedState.getString("TrackInfoShoutcast");
            trackDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            // The restored title is shown right away so the control bar does not flash the default
            // text.
            statusText = savedState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // A screen made again from its saved state has handled the launch's request already.
        if (intent != null && savedState == null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Refresh after load or expanding
        refreshPending = false;

        if (!Audioplayer_1599063502_07eece82fc_PlaylistManager.isLoading(this)) {
            // Without a load in progress, the arrays decide expandability, and refreshNeeded
            // follows it so the refresh item appears.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1599063502_07eece82fc_track_types,
                    R.array.Audioplayer_1599063502_07eece82fc_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Accept a saved playlist up to one day old unless track info is being shown
                long maxAgeMillis = !showingTrackInfo && !savedIsShowingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
                Intent loadIntent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1599063502_07eece82fc_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME",
                        "Audioplayer_1599063502_07eece82fc_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadIntent);
            } else {
                // From resources instead
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1599063502_07eece82fc/playlist_1";
                builder = builder.fromResources(this,
                        R.array.Audioplayer_1599063502_07eece82fc_track_files,
                        R.array.Audioplayer_1599063502_07eece82fc_track_titles,
                        R.array.Audioplayer_1599063502_07eece82fc_track_descriptions,
                        R.array.Audioplayer_1599063502_07eece82fc_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                refreshPlaylistView();
            }
        } else {
            // Wait for the broadcast from the loader
            if (savedState == null) {
                // The flags are recomputed only on a fresh start. After recreation they come from
                // the saved state.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1599063502_07eece82fc_track_types,
                        R.array.Audioplayer_1599063502_07eece82fc_track_files);
            }
            // An expansion still running keeps its spinner. startRefreshAnimation defers it until
            // the menu exists.
            if (Audioplayer_1599063502_07eece82fc_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume buttons control the music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.onContentLoaded();

        // The display rotation at creation is recorded in lastRotation.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the icon colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SYNCING: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Without a task there is nothing to stop, and removal is left to the
                        // normal dismissal.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_SYNCING);
                        }
                    }
                });
                break;
            }

            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                // Build a dialog to show the track info
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Closing the info dialog by OK or by cancelling clears
                                        // showingTrackInfo, so it is not shown again after
                                        // recreation.
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .create();
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                // Was started before menu item became available
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.onContentLoaded();
    }

    /**
     * A running lookup is cancelled so its callback does not show dialogs after destruction, and
     * the time label stops blinking.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (blinker != null) {
            blinker.stop();
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Scrolls to the current track: the service's, while it plays this playlist.
            case R.id.goto_current_track: {
                Playlist current = isPlayingCurrentPlaylist() ? audioService.getPlaylist() : playlist;
                int index = current != null ? current.getCurrentIndex() : -1;
                if (index != -1) {
                    layoutManager.scrollToPosition(index);
                } else {
                    Toast.makeText(
                            this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so refreshPlaylistView can
                // restore it when the expanded list arrives.
                saveListPosition();
                expandPlaylistService();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            case R.id.share: {
                String shareText = "";
                // Prefers the service's now-playing text, skipping the no_track placeholder, and
                // appends the uri for remote items. Without a track it formats the playlist's
                // current item. An empty result falls back to the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            shareText = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += current.uri;
                    }
                } else {
                    if (playlist != null) {
                        if (playlist.getCurrentIndex() != -1) {
                            shareText = formatNowPlaying(playlist.getCurrentItem());
                        }
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView;
                        View headingView;
                        View lineView;

                        textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            // An empty title falls back to track_has_no_title.
                            String text =
                                    trackTitle;
                            if (text == null || text.length() == 0) {
                                text = getString(R.string.track_has_no_title);
                            }
                            textView.setText(text);
                        }

                        // Each optional field shows its heading, divider line and text together
                        // when the value is non-empty, and hides all three otherwise. The same
                        // pattern repeats for album, year, stream status and description.
                        headingView = trackInfoView.findViewById(R.id.artist_heading);
                        lineView = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        String text = trackArtist;
                        if (text != null && text.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(text);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.album_heading);
                        lineView = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        text = trackAlbum;
                        if (text != null && text.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(text);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.year_heading);
                        lineView = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        text = trackYear;
                        if (text != null && text.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(text);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        text = trackShoutcast;
                        if (text != null && text.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(text);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.description_heading);
                        lineView = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        text = trackDescription;
                        if (text != null && text.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(text);
                                textView.setVisibility(View.VISIBLE);

                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Restore the scroll position once laid out
                                    scrollView.post(
                                            new Runnable() {
                                                @Override
                                                public final void run() {
                                                    scrollView.scrollTo(0, trackInfoScrollY);
                                                }
                                            });
                                }
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
            case DIALOG_SYNCING: {
                // The syncing dialog shows only while trackInfoItem is set. Without it, the dialog
                // is removed by a posted task rather than inside this prepare callback.
                final AudioItem item = trackInfoItem;
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_SYNCING);
                            }
                        });
                    }
                } else if (item.type.isLiveStream()) {
                    // Live streams get a metadata look-up unless this uri already failed. In that
                    // case the info dialog opens with StreamMetadata.empty().
                    if (isNewHtml(item.uri)) {
                        // Not yet loaded: go on and load the stream metadata
                        trackInfoItem = item;
                        StreamMetadataTask task = new StreamMetadataTask(new StreamMetadataListener() {
                            @Override
                            public void onMetadata(StreamMetadata metadata) {
                                // The callback passes the metadata, possibly null, to
                                // showTrackInfoDialog, which posts the dialog work to the handler.
                                showTrackInfoDialog(item, metadata);
                            }
                        });
                        trackInfoTask = task;
                        task.execute(item.uri);
                    } else {
                        showTrackInfoDialog(item, StreamMetadata.empty());
                    }

                } else {
                    trackInfoItem = item;

                    // Shared by the asset and file look-ups. It clears the task state, then on the
                    // handler swaps the spinner for the info dialog. An empty title falls back to
                    // the item's own title.
                    final TrackInfoListener trackInfoCallback = new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(final String title, final String album, final String artist, final String year) {
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_SYNCING);
                                        trackTitle = title != null && title.length() > 0 ? title : item.title;
                                        trackAlbum = album;
                                        trackArtist = artist;
                                        trackYear = year;
                                        trackShoutcast = "";
                                        trackDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };

                    // Assets are opened as file descriptors, prefixed by the playlist's audio
                    // folder when one is set. Example: folder "music" and uri "a.mp3" open
                    // "music/a.mp3".
                    if (item.isAsset()) {

                        AssetInfoTask task =
                                new AssetInfoTask(trackInfoCallback);
                        trackInfoTask = task;
                        try {
                            String fromUri = item.uri;
                            // A look-up restored from saved state may start before the playlist loads.
                            String audioFolder = playlist != null ? playlist.audioFolder : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fromUri =
                                        audioFolder + "/" + fromUri;
                            }
                            task.execute(getAssets().openFd(fromUri));
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the look-up state is cleared and
                            // the basic info dialog is shown with empty metadata.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                        new Runnable() {
                                            @Override
                                            public final void run() {
                                                showTrackInfoDialog(item, StreamMetadata.empty());
                                            }
                                        });
                            }
                        }
                    } else {
                        // Non-asset items are looked up by their uri.
                        FileInfoTask task = new FileInfoTask(trackInfoCallback);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                MenuItem modeMenuItem =
                        subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int modeMenuId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK: {
                        modeMenuId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        modeMenuId = R.id.repeat_mode_all;
                        break;
                    }
                    case OFF:
                    default: {
                        break;
                    }
                }
                MenuItem modeMenuItem = subMenu.findItem(modeMenuId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // AdManager hears of the restart only for expandable playlists.
        if (playlistExpandable) {
            AdManager.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated with a retained instance. onPause clears the
        // flag again.
        retainingConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerMode(this);

        if (!serviceConnected && !bindingInProgress) {
            // Create the audio service
            bindingInProgress = true;
            // The START action binds with BIND_AUTO_CREATE, so the service is created if it is not
            // running. onServiceConnected then completes the setup.
            Intent bind =
                    new Intent("com.ixlerel.dev529291.app900654.audio.action.START", null, this, AudioService.class);
            bind.putExtra("com.ixlerel.dev529291.app900654.extra.PLAYER_TYPE", MODE_STREAM);
            bindService(bind, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Create the receivers
        if (audioServiceReceiver == null) {
            // Playback broadcasts from the service. AudioServiceReceiver ignores TRACK_CHANGED and
            // acts on the rest.
            IntentFilter matcher = new IntentFilter("com.ixlerel.dev529291.app900654.broadcast.STATE_CHANGED");
            matcher.addAction("com.ixlerel.dev529291.app900654.broadcast.NOW_PLAYING_TEXT_CHANGED");
            matcher.addAction("com.ixlerel.dev529291.app900654.broadcast.POSITION_CHANGED");
            matcher.addAction("com.ixlerel.dev529291.app900654.broadcast.TRACK_CHANGED");
            matcher.addAction("com.ixlerel.dev529291.app900654.broadcast.ERROR");
            matcher.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, matcher);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter matcher = new IntentFilter("com.ixlerel.dev529291.app900654.SetRingtoneService.RINGTONE_SET");
            matcher.addAction("com.ixlerel.dev529291.app900654.SetRingtoneService.ERROR");
            matcher.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, matcher);
            }
        }
        if (playlistManagerReceiver == null) {
            // Manager results. LOADED and EXPANDED replace the playlist, NOT_LOADED triggers an
            // expansion, and ERROR may stop the spinner.
            IntentFilter matcher = new IntentFilter("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            matcher.addAction("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            matcher.addAction("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            matcher.addAction("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            matcher.addAction("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.ERROR");
            matcher.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, matcher);
            }
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            // Any of these cache broadcasts starts a CacheUpdateTask pass.
            IntentFilter matcher = new IntentFilter("com.ixlerel.dev529291.app900654.AudioCache.broadcast.LOADED");
            matcher.addAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.STATUS_CHANGE");
            matcher.addAction("com.ixlerel.dev529291.app900654.AudioCache.broadcast.DELETED");
            matcher.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, matcher);
        }

        // Get current data to display
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1599063502_07eece82fc_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            // bindingInProgress is reset only together with a live connection.
            serviceConnected = false;
            bindingInProgress = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        titleView = null;
        // A null seekBar also ends the progressUpdater loop at its next tick.
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout contentLayoutView = (LinearLayout) findViewById(R.id.music_controls);
            if (contentLayoutView != null) {
                contentLayoutView.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Central test that the service exists and holds this screen's playlist. It is false without a
     * service or playlist. UI updates and broadcast handling depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so the answer is true.
     */
    private boolean canWriteSettings() {
        boolean settingsEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsEnabled = Settings.System.canWrite(this);
        }
        return settingsEnabled;
    }

    /**
     * True only when external storage is mounted for reading and writing.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, in this activity's own
     * preferences, together with the player state and current track when a playlist exists. This
     * is a different file from getPrefs.
     */
    private void saveListPosition() {
        SharedPreferences prefs;
        SharedPreferences.Editor ed;

        // Scroll position
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) pos = 0;
            final String key = "listIndex";
            prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                ed = prefs.edit();
                if (ed != null) {
                    ed.putInt(key, pos);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playerState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs;

        // Scroll position
        final String key = "listIndex";
        // Defaults to row 0 when nothing was saved.
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt(key, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Creates the adapter on the first call, with this activity as click and context-menu
     * listener, and afterwards only swaps in the new playlist. It then restores the scroll
     * position and serves a pending auto-play.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) return;
        // Create and set & refresh adapter
        if (recyclerView.getAdapter() == null) {
            final int rowLayout =
                    R.layout.audio_list_row_audioplayer_1599063502_07eece82fc;
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, rowLayout);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore previous position
        restoreListPosition();

        // If playlist expansion interrupted does an auto-play request remain?
        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayIndex >= 0) {
            Playlist serviceList = audioService.getPlaylist();
            boolean samePlaylist = playlist.isSamePlaylist(serviceList);

            // The requested track replaces playback only when the service is stopped, or paused on
            // another playlist. Anything playing is left alone, and the request is cleared either
            // way. Example: a service paused on this same playlist keeps its place.
            if (audioService.isStopped()
                    || (audioService.isPaused() && !samePlaylist)) {
                // Replay the item from the start to prevent
                // service from continuing from another playlist
                playTrackAt(autoPlayIndex);
            }

            autoPlayIndex = -1;
            refreshPending = false;
        } else {
            if (refreshPending) {
                Playlist serviceList = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(serviceList);

                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    // Replay the first item to prevent service from
                    // continuing from another playlist
                    playTrackAt(0);
                }

                refreshPending = false;
            }
        }
    }

    /**
     * Shared preference file for the repeat and shuffle modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev529291.app900654.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved mode wins. Because getSavedRepeatMode defaults to OFF whenever preferences exist,
     * the playlist and service fallbacks apply only when no preferences are available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            // No saved information
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same precedence as getRepeatMode, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            // No saved information
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string names no RepeatMode
            // constant.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string names no ShuffleMode
            // constant.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * The playlist is handed over through the manager's static current-playlist slot before the
     * SAVE intent starts. The PLAYLIST_SAVED reply is received but does nothing.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1599063502_07eece82fc_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME",
                "Audioplayer_1599063502_07eece82fc_playlist.json");

        Audioplayer_1599063502_07eece82fc_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Activity Menu methods

    private void startRefreshAnimation() {
        // Swaps in the progress layout as the refresh item's action view. Without the item yet,
        // the request is recorded so onCreateOptionsMenu can start it.
        MenuItem item = refreshMenuItem;
        if (item != null) {
            android.support.v4.view.MenuItemCompat.setActionView(item, R.layout.refresh_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        MenuItem item = refreshMenuItem;
        if (item != null) {
            android.support.v4.view.MenuItemCompat.setActionView(item, null);
        }
        startProgressWhenReady = false;
    }

    // Stops the blinking of the current time and leaves it visible
    private void stopTrackBlink() {
        // Acts only once the time view has been cached, so the blinker can keep running until the
        // view exists.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar again each time. When the service plays this playlist, it shows
     * duration, position, title and buttons, schedules progressUpdater while playing, and installs
     * the seek listener. Otherwise it resets everything to 0:00 and no_track, stops blinking, and
     * redraws the list.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {

                seekBar.setEnabled(true);

                String text = null;

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when it is unset or still shows the no_track
                    // placeholder, so error or status text already shown is kept.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getPosition();
                    // A position of -1 means unknown and shows as 0 and "0:00". The duration uses
                    // the same rule.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        text = TimeFormatter.format(progress);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTime(text);
                    progress = audioService.getDuration();
                    text = (progress != -1) ? TimeFormatter.format(progress) : "0:00";
                    setTotalTime(text);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Only drags by the user seek. The service seeks only while it
                                // plays this playlist, although the time label follows the drag
                                // either way.
                                if (fromUser) {
                                    if (audioService != null) {
                                        if (isPlayingCurrentPlaylist()) {
                                            audioService.seekTo(progress);
                                        }

                                        setCurrentTime(TimeFormatter.format(progress));
                                    }
                                }
                            }

                            @Override
                            public final void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public final void onStopTrackingTouch(SeekBar seekBar) {
                            }

                        });

                updatePlayPauseButtons(audioService.isPlaying());

            } else {

                // Clear fields
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTrackBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the bar and current time once a second. It reschedules itself only while the service
     * is playing, and stops when the service or seekBar becomes null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    String text = null;

                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        text = TimeFormatter.format(progress);
                    } else {
                        seekBar.setProgress(progress);
                        text = "0:00";
                    }
                    setCurrentTime(text);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Applies playback broadcasts from the audio service, ignoring them entirely unless the
     * service plays this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text;
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev529291.app900654.broadcast.STATE_CHANGED".equals(action)) {
                text = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529291.app900654.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant. valueOf throws for any other
                // string, and for null.
                switch (AudioService.PlaybackState.valueOf(text)) {
                    // A preparing track shows its title and the pause button, and resets the time
                    // to 0:00.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTrackBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);
                        stopTrackBlink();

                        // The title is blanked on stop unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTrackBlink();
                        break;
                    }
                    // While paused the current time blinks. Other states stop the blinking through
                    // stopTrackBlink.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Every state change redraws the rows, which show per-item playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev529291.app900654.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.ixlerel.dev529291.app900654.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    text = TimeFormatter.format(progress);
                    setCurrentTime(text);
                }
            } else if ("com.ixlerel.dev529291.app900654.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows no_track. While stopped, new text is replaced by a blank title
                // unless the title already shows no_track.
                text = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if (!"com.ixlerel.dev529291.app900654.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.ixlerel.dev529291.app900654.broadcast.ERROR".equals(action)) {
                    text = intent.getStringExtra("com.ixlerel.dev529291.app900654.extra.ERROR_MESSAGE");
                    if (text != null) {
                        setTrackTitle(text);
                    }
                }
            }
        }
    }

    /**
     * Each cache broadcast starts a new reconciliation pass. The field keeps only the latest task,
     * and onStop cancels that one.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cacheTask = new CacheUpdateTask();
            cacheTask.activity = Audioplayer_1599063502_07eece82fc.this;
            cacheTask.execute();
        }
    }

    /**
     * Turns SetRingtoneService results into a short toast.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev529291.app900654.SetRingtoneService.RINGTONE_SET".equals(action)) {
                showToast(getString(R.string.sound_set));
            } else if ("com.ixlerel.dev529291.app900654.SetRingtoneService.ERROR".equals(action)) {
                showToast(getString(R.string.unable_to_set_sound));
            }
        }
    }

    /**
     * LOADED and EXPANDED both adopt the manager's playlist, carrying over the effective repeat
     * and shuffle modes, syncing it with the service and redrawing. LOADED also saves the list and
     * refreshes the playback controls. NOT_LOADED falls back to expanding the resources. ERROR
     * with ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean samePlaylist = true;
            String action = intent.getAction();

            if ("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the swap: no service, or a service holding a different non-null
                // list, means not the same. A service with no list counts as the same, so
                // samePlaylist true always implies audioService is non-null.
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    samePlaylist = false;
                }
                // Read before the swap, because these getters may fall back to the outgoing
                // playlist's modes.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1599063502_07eece82fc_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Written back so the file holds the list as synced with the service.
                    savePlaylist();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    // Resumes the blinking time when the service is paused on the adopted
                    // playlist, as onServiceConnected does.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                expandPlaylistService();
            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    samePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1599063502_07eece82fc_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599063502_07eece82fc.PlaylistManager.broadcast.ERROR".equals(action)) {
                PlaylistStatus status;
                String text;

                text = intent.getStringExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.STATUS");
                if (text != null) {
                    // The STATUS extra must name a PlaylistStatus constant. valueOf throws for any
                    // other non-null string.
                    status = PlaylistStatus.valueOf(text);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reconciles cache entries for every playlist item with the disk and with playback, off the
     * main thread. `activity` must be set before execute. A true result means entries changed and
     * the list is redrawn.
     */
    final class CacheUpdateTask extends AsyncTask<Object, Void, Boolean> {
        Audioplayer_1599063502_07eece82fc activity;

        @Override
        protected final Boolean doInBackground(Object[] params) {
            boolean dirty = false;
            // Does nothing, returning false, without a playlist or a bound cache service.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean isCacheEnabled = CachePrefs.isEnabled();
                boolean isRefreshEnabled = CachePrefs.isRefreshEnabled();

                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, a placeholder item stands in for
                    // the active one, and isActiveItem is then computed against it.
                    AudioItem activeItem = isCurrentPlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();

                    // Cancellation is checked before each item, so onStop can end a long pass
                    // early.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isActiveItem = item.isSameAs(activeItem);
                            if (activity.audioCacheService.hasEntry(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // Lock rule: a locked entry is unlocked when caching is off or its
                                // file is gone. An unlocked DOWNLOADED entry is locked when
                                // caching is on and the file exists; otherwise it goes back to
                                // NONE.
                                if (cacheItem.locked) {
                                    // Unlock when the cached file is gone or caching is disabled
                                    if (!(isCacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemLocked(uri, false);
                                        dirty = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isCacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }

                                // Read from the CacheItem fetched before the changes above, so
                                // these tests use the state from before this pass.
                                CacheItem.CacheState status = cacheItem.state;
                                // With refresh enabled, queued downloadable non-live items start
                                // downloading. PLAYING or STREAMING marks on any item other than
                                // the active one are turned into STOPPED.
                                if (isRefreshEnabled && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING
                                        || status == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isActiveItem)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    dirty = true;
                                }
                            }

                            // Check if playing
                            if (isCurrentPlaylist && isActiveItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    dirty = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    dirty = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the lock rules run, since no item can be the active
                    // one.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasEntry(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.locked) {
                                    if (!(isCacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemLocked(uri, false);
                                        dirty = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isCacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
            return dirty;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A cancelled pass, or one that changed nothing, leaves the list alone.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
