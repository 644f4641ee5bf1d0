package com.ixlerel.dev529291.app900654;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Third audio screen (see TrackListActivity): its own playlist manager, the track info of a live
 * stream through StreamInfoTask, and genre and comment in the info dialog.
 */
public class Audioplayer_1599064011_caacabc4d8 extends TrackListActivity {
    private static final String PLAYLIST_ID = "Audioplayer_1599064011_caacabc4d8/playlist_1";
    private static final String PLAYLIST_FILE = "Audioplayer_1599064011_caacabc4d8_playlist.json";
    boolean infoDialogRequested;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoGenre;
    String infoComment;
    String infoDescription;
    String streamErrorMessage;

    public Audioplayer_1599064011_caacabc4d8() {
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
        String comment = player.endStreamLookup(metadata);
        player.infoTitle = comment == null ? item.title : streamTitle(item, metadata.getSongTitle());
        player.infoComment = comment == null ? "" : comment;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoDescription = item.description;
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
        return Audioplayer_1599064011_caacabc4d8_PlaylistManager.isLoading(this);
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1599064011_caacabc4d8_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
    }

    @Override
    Intent createExpandIntent() {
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
        return Audioplayer_1599064011_caacabc4d8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1599064011_caacabc4d8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    StreamMetadataTask createStreamTask(AudioItem item) {
        return new StreamInfoTask(new Audioplayer_1599064011_caacabc4d8_StreamInfoCallback(this, item));
    }

    @Override
    InfoCallback createTagsCallback(AudioItem item) {
        return new Audioplayer_1599064011_caacabc4d8_TagsCallback(this, item);
    }

    @Override
    Runnable createUntaggedInfo(AudioItem item) {
        return new Audioplayer_1599064011_caacabc4d8_UntaggedInfo(this, item);
    }

    @Override
    Runnable createLookupFailure() {
        return new Audioplayer_1599064011_caacabc4d8_LookupFailure(this);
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
        if (infoDialogRequested) {
            fillTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
        }
    }

    @Override
    void onTrackInfoClosed() {
        infoDialogRequested = false;
    }
}
