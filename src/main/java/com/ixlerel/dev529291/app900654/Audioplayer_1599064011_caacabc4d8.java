/*
 * Adapts TrackListActivity to one playlist: each manager hook either delegates to a static method
 * of Audioplayer_1599064011_caacabc4d8_PlaylistManager or builds an explicit intent for it, and
 * load, expand and save all name the same PLAYLIST_FILE. Track info lookups report back through
 * the nested callbacks, which write the info fields on the activity, set infoDialogRequested and
 * then show the dialog. prepareTrackInfo copies those fields into the dialog only while the flag
 * is set, and onTrackInfoClosed clears it. So each callback that shows the dialog sets all six
 * fields before the flag and shows the dialog last.
 */
package com.ixlerel.dev529291.app900654;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Third audio screen (see TrackListActivity): its own playlist manager, the track info of a live
 * stream through StreamInfoTask, and genre and comment in the info dialog.
 */
public class Audioplayer_1599064011_caacabc4d8 extends TrackListActivity {
    private static final String PLAYLIST_ID = "Audioplayer_1599064011_caacabc4d8/playlist_1";
    /**
     * One file name shared by the load, expand and save intents, so all three operations name the
     * same file.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1599064011_caacabc4d8_playlist.json";
    /**
     * The gate that prepareTrackInfo reads. It is true from the moment a callback has filled the
     * info fields until the dialog is closed.
     */
    boolean infoDialogRequested;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * Holds the message of the most recent stream error that StreamInfoCallback.onError kept. Each
     * kept error overwrites the one before it.
     */
    String streamErrorMessage;

    public Audioplayer_1599064011_caacabc4d8() {
        // The three broadcast actions carry this class's name, so they differ from any action
        // built from another class name.
        super(R.string.Audioplayer_1599064011_caacabc4d8_activity_title, PLAYLIST_ID,
                "com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_LOADED",
                "com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                "com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    }

    /**
     * Shows the info dialog for a live stream from its status page: the item title with the song
     * title below it, and the status page values as the comment. Without metadata only the item
     * title and description are shown.
     */
    static void showStreamInfo(Audioplayer_1599064011_caacabc4d8 player, AudioItem item, StreamMetadata metadata) {
        // endStreamLookup turns the metadata into the comment text, and a null result selects the
        // fallback. The conditionals below call metadata.getSongTitle() only for a non-null
        // comment. Example: comment null gives infoTitle = item.title and infoComment = "".
        String comment = player.endStreamLookup(metadata);
        player.infoTitle = comment == null ? item.title : streamTitle(item, metadata.getSongTitle());
        player.infoComment = comment == null ? "" : comment;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoDescription = item.description;
        // Set before showTrackInfo so that prepareTrackInfo copies the fields just written instead
        // of skipping them.
        player.infoDialogRequested = true;
        player.showTrackInfo();
    }

    /**
     * The info dialog opens at the top.
     */
    static void scrollInfoToTop(Audioplayer_1599064011_caacabc4d8 player) {
        player.infoScrollY = 0;
    }

    static void clearInfoTask(Audioplayer_1599064011_caacabc4d8 player) {
        player.infoTask = null;
    }

    static void clearInfoItem(Audioplayer_1599064011_caacabc4d8 player) {
        player.infoItem = null;
    }

    @Override
    boolean isManagerLoading() {
        // Loading state is kept by the manager class, not by this activity, so it is queried
        // through a static call each time.
        return Audioplayer_1599064011_caacabc4d8_PlaylistManager.isLoading(this);
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1599064011_caacabc4d8_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
    }

    @Override
    Intent createExpandIntent() {
        // An explicit intent to the manager class with its own EXPAND action. The extras give the
        // resource ids of the four track arrays, the file name shared with load and save, and
        // SAVE_AFTER_EXPANDING set to true.
        Intent intent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.EXPAND",
                null, this, Audioplayer_1599064011_caacabc4d8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_files);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_titles);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_descriptions);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1599064011_caacabc4d8_track_types);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    @Override
    Intent createSaveIntent() {
        // Unlike expand, the save intent carries only the file name.
        Intent intent = new Intent("com.ixlerel.dev529291.app900654.Audioplayer_1599064011_caacabc4d8.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1599064011_caacabc4d8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app900654.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        return intent;
    }

    @Override
    boolean isManagerSaving() {
        return Audioplayer_1599064011_caacabc4d8_PlaylistManager.isSaving(this);
    }

    @Override
    Playlist getManagerPlaylist() {
        // The current playlist is held statically by the manager class, so the getter and setter
        // both go through it and this activity keeps no copy.
        return Audioplayer_1599064011_caacabc4d8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1599064011_caacabc4d8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    StreamMetadataTask createStreamTask(AudioItem item) {
        // Each lookup gets a new callback bound to this activity and the item, so the result is
        // shown for the item the task was created for.
        return new StreamInfoTask(new StreamInfoCallback(this, item));
    }

    @Override
    InfoCallback createTagsCallback(AudioItem item) {
        return new TagsCallback(this, item);
    }

    @Override
    Runnable createUntaggedInfo(AudioItem item) {
        return new UntaggedInfo(this, item);
    }

    @Override
    Runnable createLookupFailure() {
        return new LookupFailure(this);
    }

    /**
     * audio_track_info's year section shows the genre here, and its shoutcast section the comment
     * (a live stream's status).
     */
    @Override
    void onCreateTrackInfoView(View view) {
        ((TextView) view.findViewById(R.id.year_heading)).setText(R.string.track_info_genre);
        ((TextView) view.findViewById(R.id.shoutcast_heading)).setText(R.string.track_info_comment);
    }

    @Override
    void prepareTrackInfo() {
        // While the flag is false the fields may be stale or unset, so nothing is copied.
        if (infoDialogRequested) {
            fillTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
        }
    }

    @Override
    void onTrackInfoClosed() {
        // Clearing the flag makes any later prepareTrackInfo do nothing until a callback fills the
        // fields again.
        infoDialogRequested = false;
    }

    static final class StreamInfoCallback
        implements StreamInfoTask.Callback
    {
        final Audioplayer_1599064011_caacabc4d8 player;
        final AudioItem item;

        @Override
        public final void onStreamInfo(StreamMetadata metadata)
        {
            Audioplayer_1599064011_caacabc4d8.showStreamInfo(player, item, metadata);
        }

        /**
         * An error only records a message. No dialog is shown, and the info fields and flag are
         * left unchanged.
         */
        @Override
        public final void onError(String message, int code)
        {
            // Only these two error codes store the message. All other codes are ignored.
            if (code == StreamMetadataTask.ERROR_UNREADABLE || code == StreamMetadataTask.ERROR_FETCH)
                player.streamErrorMessage = message;
        }

        StreamInfoCallback(Audioplayer_1599064011_caacabc4d8 player, AudioItem item)
        {
            this.player = player;
            this.item = item;
        }
    }

    /**
     * Fills the info fields for one AudioItem, then shows the track info dialog.
     */
    static final class TagsCallback
        implements InfoCallback
    {
        final Audioplayer_1599064011_caacabc4d8 player;
        final AudioItem item;

        @Override
        public final void onTrackDetails(TrackDetails details)
        {
            // The syncing dialog is removed before the track info dialog is shown.
            player.removeDialog(TrackListActivity.DIALOG_SYNCING);
            Audioplayer_1599064011_caacabc4d8.clearInfoTask(player);
            player.infoTitle = item.title;
            if (details != null)
            {
                // The details values are copied as they are. Null details give empty strings for
                // all three instead.
                player.infoArtist = details.artist;
                player.infoAlbum = details.album;
                player.infoGenre = details.genre;
            } else
            {
                player.infoGenre = "";
                player.infoAlbum = "";
                player.infoArtist = "";
            }
            // Tagged tracks have no comment; only showStreamInfo sets one.
            player.infoComment = "";
            player.infoDescription = item.description;
            Audioplayer_1599064011_caacabc4d8.scrollInfoToTop(player);
            // The flag is set before the track info dialog is shown.
            player.infoDialogRequested = true;
            Audioplayer_1599064011_caacabc4d8.clearInfoItem(player);
            // Shown through showDialog with DIALOG_TRACK_INFO, while showStreamInfo goes through
            // showTrackInfo and does not reset infoScrollY.
            player.showDialog(TrackListActivity.DIALOG_TRACK_INFO);
        }

        TagsCallback(Audioplayer_1599064011_caacabc4d8 player, AudioItem item)
        {
            this.player = player;
            this.item = item;
        }
    }

    /**
     * Shows the same fields as the TagsCallback with no track details. Here clearInfoItem runs before
     * the fields are set, not after the flag.
     */
    static final class UntaggedInfo
        implements Runnable
    {
        final Audioplayer_1599064011_caacabc4d8 player;
        final AudioItem item;

        @Override
        public final void run()
        {
            player.removeDialog(TrackListActivity.DIALOG_SYNCING);
            Audioplayer_1599064011_caacabc4d8.clearInfoTask(player);
            Audioplayer_1599064011_caacabc4d8.clearInfoItem(player);
            // These are the same field values that TagsCallback sets for null details: only the
            // title and description come from the item.
            player.infoTitle = item.title;
            player.infoGenre = "";
            player.infoAlbum = "";
            player.infoArtist = "";
            player.infoComment = "";
            player.infoDescription = item.description;
            Audioplayer_1599064011_caacabc4d8.scrollInfoToTop(player);
            player.infoDialogRequested = true;
            player.showDialog(TrackListActivity.DIALOG_TRACK_INFO);
        }

        UntaggedInfo(Audioplayer_1599064011_caacabc4d8 player, AudioItem item)
        {
            this.player = player;
            this.item = item;
        }
    }

    /**
     * Closes the syncing dialog and shows a toast that track info could not be obtained.
     */
    static final class LookupFailure
        implements Runnable
    {
        final Audioplayer_1599064011_caacabc4d8 player;

        @Override
        public final void run()
        {
            // Unlike the other callbacks, this one neither clears infoTask nor touches the info
            // fields or infoDialogRequested.
            player.removeDialog(TrackListActivity.DIALOG_SYNCING);
            Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        LookupFailure(Audioplayer_1599064011_caacabc4d8 player)
        {
            this.player = player;
        }
    }
}
