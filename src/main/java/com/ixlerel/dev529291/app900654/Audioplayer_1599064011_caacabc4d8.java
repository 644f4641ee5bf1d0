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
 * Third audio screen: its playlist comes from its own playlist manager (the saved file, else
 * expanded from its resource arrays and saved), a tapped row plays through AudioService, and the
 * context menu's track info runs through the $16-$19 callbacks into dialogs 3 and 2.
 */
public class Audioplayer_1599064011_caacabc4d8 extends AndromoActivity implements PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static final String EVENT_TYPE = "Audio";
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_SYNCING = 3;
    private static final String PLAYLIST_ID = "Audioplayer_1599064011_caacabc4d8/playlist_1";
    private static final String PLAYLIST_FILE = "Audioplayer_1599064011_caacabc4d8_playlist.json";
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    private Playlist playlist;
    private View infoView;
    boolean infoDialogRequested;
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoGenre;
    String infoComment;
    String infoDescription;
    AudioItem infoItem;
    Cancelable infoTask;
    String streamErrorMessage;
    private boolean serviceConnected = false;
    private boolean bindingInProgress = false;
    private ServiceConnection audioConnection;
    private AudioService audioService;
    private LocalBroadcastManager localBroadcastManager;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private final Handler handler = new Handler();

    public Audioplayer_1599064011_caacabc4d8() {
        audioConnection =
                new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName className, IBinder binder) {
                        audioService = (AudioService) ((ServiceBinder) binder).service.get();
                        serviceConnected = true;
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName arg0) {
                        serviceConnected = false;
                    }
                };
    }

    /**
     * Shows the info dialog for a live stream from its status page: the item title with the song
     * title below it, and the status page values as the comment. Without metadata only the item
     * title and description are shown.
     */
    static void access$3300(Audioplayer_1599064011_caacabc4d8 player, AudioItem item, StreamMetadata metadata) {
        player.infoTask = null;
        player.infoItem = null;
        player.removeDialog(DIALOG_SYNCING);
        String comment = "";
        if (metadata == null || metadata == StreamMetadata.empty()) {
            player.infoTitle = item.title;
        } else {
            final String newline = System.getProperty("line.separator");
            String infoTitleBlock = item.title;
            if (metadata.getSongTitle().length() > 0) {
                infoTitleBlock = infoTitleBlock + newline + newline + metadata.getSongTitle();
            }
            player.infoTitle = infoTitleBlock;
            comment =
                    player.getString(metadata.streamStatus == 0
                            ? R.string.metadata_status_offline
                            : R.string.metadata_status_online)
                            + newline
                            + player.getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                            + newline
                            + player.getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                            + newline
                            + player.getString(R.string.metadata_max_listeners, metadata.maxListeners)
                            + newline
                            + player.getString(R.string.metadata_bitrate, metadata.bitrate);
        }
        player.infoComment = comment;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoDescription = item.description;
        player.infoScrollY = 0;
        player.infoDialogRequested = true;
        player.showDialog(DIALOG_TRACK_INFO);
    }

    /**
     * The info dialog opens at the top.
     */
    static void access$5100(Audioplayer_1599064011_caacabc4d8 player) {
        player.infoScrollY = 0;
    }

    static void access$5300(Audioplayer_1599064011_caacabc4d8 player) {
        player.infoTask = null;
    }

    static void access$5500(Audioplayer_1599064011_caacabc4d8 player) {
        player.infoItem = null;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1599064011_caacabc4d8_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // While the manager is busy the result comes by broadcast; otherwise the saved file is
        // loaded, and PLAYLIST_NOT_LOADED leads to expanding the resource arrays.
        if (!Audioplayer_1599064011_caacabc4d8_PlaylistManager.isLoading(this)) {
            startService(Audioplayer_1599064011_caacabc4d8_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
        }
    }

    /**
     * Registers an empty playlist with this screen's id, then asks the manager to expand the
     * resource arrays into it and save the result.
     */
    private void expandPlaylistService() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_ID;
        Audioplayer_1599064011_caacabc4d8_PlaylistManager.setCurrentPlaylist(builder.build());

        Intent intent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.EXPAND",
                null, this, Audioplayer_1599064011_caacabc4d8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_files);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_titles);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_descriptions);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_types);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1599064011_caacabc4d8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);

        Audioplayer_1599064011_caacabc4d8_PlaylistManager.setCurrentPlaylist(playlist);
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
                // audio_track_info's year section shows the genre here, and its shoutcast section
                // the comment (a live stream's status).
                ((TextView) infoView.findViewById(R.id.year_heading)).setText(R.string.track_info_genre);
                ((TextView) infoView.findViewById(R.id.shoutcast_heading)).setText(R.string.track_info_comment);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(infoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        infoDialogRequested = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface arg0) {
                                        infoDialogRequested = false;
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
                if (infoDialogRequested && infoView != null) {
                    String text = infoTitle;
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.track_has_no_title);
                    }
                    ((TextView) infoView.findViewById(R.id.title_text)).setText(text);
                    showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
                    showSection(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
                    showSection(R.id.year_heading, R.id.year_line, R.id.year_text, infoGenre);
                    showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
                    showSection(R.id.description_heading, R.id.description_line, R.id.description_text, infoDescription);

                    // scrollTo before layout has no effect, so it is posted.
                    final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            scrollView.scrollTo(0, infoScrollY);
                        }
                    });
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
     * Starts the look-up for infoItem: a live stream's status page ($16), else the tags of
     * the asset or file ($17). The callbacks that end it remove DIALOG_SYNCING; those decided here
     * are posted, since the dialog is still being shown. An asset that cannot be opened has no
     * tags to read ($18); a look-up that cannot start, or no item (a restarted screen keeps no
     * pending look-up), gets the failure toast ($19).
     */
    private void startTrackInfoLookup() {
        final AudioItem item = infoItem;
        if (item == null) {
            handler.post(new Audioplayer_1599064011_caacabc4d8$19(this));
            return;
        }
        try {
            if (item.type.isLiveStream()) {
                StreamInfoTask task = new StreamInfoTask(new Audioplayer_1599064011_caacabc4d8$16(this, item));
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
                        handler.post(new Audioplayer_1599064011_caacabc4d8$18(this, item));
                        return;
                    }
                    task = new AssetInfoTask(new Audioplayer_1599064011_caacabc4d8$17(this, item));
                } else {
                    source = item.uri;
                    task = new FileInfoTask(new Audioplayer_1599064011_caacabc4d8$17(this, item));
                }
                infoTask = task;
                task.execute(source);
            }
        } catch (RejectedExecutionException ex) {
            ex.printStackTrace();
            infoTask = null;
            infoItem = null;
            handler.post(new Audioplayer_1599064011_caacabc4d8$19(this));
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
            IntentFilter matcher = new IntentFilter("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            matcher.addAction("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            matcher.addAction("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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

        if (!Audioplayer_1599064011_caacabc4d8_PlaylistManager.isSaving(this)) {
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
        return getString(R.string.Audioplayer_1599064011_caacabc4d8_activity_title);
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

            if ("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
                    || "com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                Playlist newPlaylist = Audioplayer_1599064011_caacabc4d8_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    refreshPlaylistView();
                }
            } else if ("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylistService();
            }
        }
    }
}
