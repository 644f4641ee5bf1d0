package com.ixlerel.dev529291.app900654;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

/**
 * What audio screens 2 and 3 share: the playlist comes from the screen's own playlist manager (the
 * saved file, else expanded from its resource arrays and saved), a tapped row plays through
 * AudioService, and the context menu's track info runs through the screen's look-up callbacks
 * into the syncing and track info dialogs. A screen supplies its manager's calls and names, its
 * look-up callbacks, and the fields its callbacks fill the info dialog from.
 */
abstract class TrackListActivity extends AndromoActivity implements PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static final String EVENT_TYPE = "Audio";
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_SYNCING = 3;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private final int titleRes;
    private final String playlistId;
    private final String loadedBroadcast;
    private final String notLoadedBroadcast;
    private final String expandedBroadcast;
    protected RecyclerView recyclerView;
    private Playlist playlist;
    private View infoView;
    int infoScrollY;
    AudioItem infoItem;
    Cancelable infoTask;
    private boolean serviceConnected = false;
    private boolean bindingInProgress = false;
    private ServiceConnection audioConnection;
    private AudioService audioService;
    private LocalBroadcastManager localBroadcastManager;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private final Handler handler = new Handler();

    TrackListActivity(int titleRes, String playlistId, String loadedBroadcast, String notLoadedBroadcast,
                      String expandedBroadcast) {
        this.titleRes = titleRes;
        this.playlistId = playlistId;
        this.loadedBroadcast = loadedBroadcast;
        this.notLoadedBroadcast = notLoadedBroadcast;
        this.expandedBroadcast = expandedBroadcast;
        audioConnection =
                new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName className, IBinder binder) {
                        audioService = (AudioService) ((ServiceBinder) binder).service.get();
                        serviceConnected = true;
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName className) {
                        serviceConnected = false;
                    }
                };
    }

    /** True while the manager loads; the result then comes by broadcast. */
    abstract boolean isManagerLoading();

    /** The manager's intent that loads the saved file. */
    abstract Intent createLoadIntent();

    /** The manager's ACTION_EXPAND intent with the resource arrays, the file name, and save after expanding. */
    abstract Intent createExpandIntent();

    /** The manager's ACTION_SAVE intent with the file name. */
    abstract Intent createSaveIntent();

    abstract boolean isManagerSaving();

    abstract Playlist getManagerPlaylist();

    abstract void setManagerPlaylist(Playlist playlist);

    /** The live stream look-up for item, ending in its StreamInfoCallback. */
    abstract StreamMetadataTask createStreamTask(AudioItem item);

    /** The callback of the asset or file tags look-up for item (TagsCallback). */
    abstract InfoCallback createTagsCallback(AudioItem item);

    /** Shows item's info without tags (UntaggedInfo). */
    abstract Runnable createUntaggedInfo(AudioItem item);

    /** Removes the syncing dialog and shows the failure toast (LookupFailure). */
    abstract Runnable createLookupFailure();

    /** Fills the info dialog through fillTrackInfo when a callback asked to show it. */
    abstract void prepareTrackInfo();

    /** Clears the flag the callbacks set to show the info dialog. */
    abstract void onTrackInfoClosed();

    /** Called with the inflated info view, before its dialog is built. */
    void onCreateTrackInfoView(View view) {
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(titleRes);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // While the manager is busy the result comes by broadcast; otherwise the saved file is
        // loaded, and PLAYLIST_NOT_LOADED leads to expanding the resource arrays.
        if (!isManagerLoading()) {
            startService(createLoadIntent());
        }
    }

    /**
     * Registers an empty playlist with this screen's id, then asks the manager to expand the
     * resource arrays into it and save the result.
     */
    private void expandPlaylistService() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = playlistId;
        setManagerPlaylist(builder.build());
        startService(createExpandIntent());
    }

    private void savePlaylist() {
        Intent intent = createSaveIntent();
        setManagerPlaylist(playlist);
        startService(intent);
    }

    private void refreshPlaylistView() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1599063502_07eece82fc));
        } else {
            ((PlaylistAdapter) recyclerView.getAdapter()).setPlaylist(playlist);
        }
    }

    /**
     * Only a bound service plays. The service gets this playlist before the play intent, so the
     * index and id refer to it.
     */
    private void playTrackAt(int index) {
        AudioItem item = null;
        if (playlist != null) {
            playlist.setCurrentIndex(index);
            item = playlist.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.TRACK_INDEX", index);
            intent.putExtra("com.ixlerel.dev529291.app900654.extra.PLAYLIST_ID", playlist.id);
            startService(intent);
            // The row of the current track shows its icon.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(int index) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
        if (index < 0) {
            return;
        }
        playTrackAt(index);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Group 6 opens track info. The row position is the item id.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != 6) {
            return super.onContextItemSelected(item);
        }
        AudioItem audioItem = playlist != null ? playlist.getItem(item.getItemId()) : null;
        if (audioItem != null) {
            // onPrepareDialog for DIALOG_SYNCING reads infoItem to start the look-up.
            infoItem = audioItem;
            showDialog(DIALOG_SYNCING);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(getMenuInflater(), menu, false);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SYNCING: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                // Cancelling cancels a running look-up, so none of its callbacks runs.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            infoItem = null;
                            removeDialog(DIALOG_SYNCING);
                        }
                    }
                });
                break;
            }

            case DIALOG_TRACK_INFO: {
                // The inflated view is kept so onPrepareDialog can fill it.
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                onCreateTrackInfoView(infoView);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(infoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        onTrackInfoClosed();
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        onTrackInfoClosed();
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (infoView != null) {
                    prepareTrackInfo();
                }
                break;
            }
            case DIALOG_SYNCING: {
                startTrackInfoLookup();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fills the info dialog; year and status are the texts of the year and shoutcast sections.
     */
    void fillTrackInfo(String title, String artist, String album, String year, String status, String description) {
        String text = title;
        if (text == null || text.length() == 0) {
            text = getString(R.string.track_has_no_title);
        }
        ((TextView) infoView.findViewById(R.id.title_text)).setText(text);
        showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, artist);
        showSection(R.id.album_heading, R.id.album_line, R.id.album_text, album);
        showSection(R.id.year_heading, R.id.year_line, R.id.year_text, year);
        showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, status);
        showSection(R.id.description_heading, R.id.description_line, R.id.description_text, description);

        // scrollTo before layout has no effect, so it is posted.
        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
        scrollView.post(new Runnable() {
            @Override
            public final void run() {
                scrollView.scrollTo(0, infoScrollY);
            }
        });
    }

    /**
     * Heading, divider and text are shown together, and hidden together when the text is empty or
     * null.
     */
    private void showSection(int headingId, int lineId, int textId, String text) {
        int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
        infoView.findViewById(headingId).setVisibility(visibility);
        infoView.findViewById(lineId).setVisibility(visibility);
        TextView textView = (TextView) infoView.findViewById(textId);
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    /**
     * Ends the live stream look-up and returns the status page values of what it found, or null
     * when it found no metadata (StreamMetadata.empty() after an error).
     */
    String endStreamLookup(StreamMetadata metadata) {
        infoTask = null;
        infoItem = null;
        removeDialog(DIALOG_SYNCING);
        if (metadata == null || metadata == StreamMetadata.empty()) {
            return null;
        }
        final String newline = System.getProperty("line.separator");
        return getString(metadata.streamStatus == 0
                ? R.string.metadata_status_offline
                : R.string.metadata_status_online)
                + newline
                + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                + newline
                + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                + newline
                + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                + newline
                + getString(R.string.metadata_bitrate, metadata.bitrate);
    }

    /**
     * A live stream's title: the item title with the song title below it, when there is one.
     */
    static String streamTitle(AudioItem item, CharSequence songTitle) {
        final String newline = System.getProperty("line.separator");
        String titleBlock = item.title;
        if (songTitle.length() > 0) {
            titleBlock = titleBlock + newline + newline + songTitle;
        }
        return titleBlock;
    }

    /**
     * Shows the info dialog, at the top, from what the screen's fields hold.
     */
    void showTrackInfo() {
        infoScrollY = 0;
        showDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Starts the look-up for infoItem: a live stream's status page (StreamInfoCallback), else the
     * tags of the asset or file (TagsCallback). The callbacks that end it remove DIALOG_SYNCING;
     * those decided here are posted, since the dialog is still being shown. An asset that cannot
     * be opened has no tags to read (UntaggedInfo); a look-up that cannot start, or no item (a
     * restarted screen keeps no pending look-up), gets the failure toast (LookupFailure).
     */
    private void startTrackInfoLookup() {
        final AudioItem item = infoItem;
        if (item == null) {
            handler.post(createLookupFailure());
            return;
        }
        try {
            if (item.type.isLiveStream()) {
                StreamMetadataTask task = createStreamTask(item);
                infoTask = task;
                task.execute(item.uri);
            } else {
                FileInfoTask task;
                Object source;
                if (item.isAsset()) {
                    // Asset paths get the playlist's audio folder as a prefix.
                    String fromUri = item.uri;
                    String audioFolder = playlist.audioFolder;
                    if (audioFolder != null && !"".equals(audioFolder)) {
                        fromUri = audioFolder + "/" + fromUri;
                    }
                    try {
                        AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fromUri);
                        source = assetFileDescriptor;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        handler.post(createUntaggedInfo(item));
                        return;
                    }
                    task = new AssetInfoTask(createTagsCallback(item));
                } else {
                    source = item.uri;
                    task = new FileInfoTask(createTagsCallback(item));
                }
                infoTask = task;
                task.execute(source);
            }
        } catch (RejectedExecutionException ex) {
            ex.printStackTrace();
            infoTask = null;
            infoItem = null;
            handler.post(createLookupFailure());
        }
    }

    /**
     * A running look-up is cancelled so its callback does not show dialogs after destruction.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!serviceConnected && !bindingInProgress) {
            bindingInProgress = true;
            Intent bind =
                    new Intent("com.ixlerel.dev529291.app900654.audio.action.START", null, this, AudioService.class);
            bindService(bind, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter matcher = new IntentFilter(loadedBroadcast);
            matcher.addAction(notLoadedBroadcast);
            matcher.addAction(expandedBroadcast);
            matcher.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            localBroadcastManager.registerReceiver(playlistManagerReceiver, matcher);
        }
    }

    /**
     * The playlist is saved unless a save is already running.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (!isManagerSaving()) {
            savePlaylist();
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindingInProgress = false;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleRes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return EVENT_TYPE;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * LOADED and EXPANDED show the manager's playlist; NOT_LOADED expands it from the resource
     * arrays.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (loadedBroadcast.equals(action) || expandedBroadcast.equals(action)) {
                Playlist newPlaylist = getManagerPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    refreshPlaylistView();
                }
            } else if (notLoadedBroadcast.equals(action)) {
                expandPlaylistService();
            }
        }
    }
}
