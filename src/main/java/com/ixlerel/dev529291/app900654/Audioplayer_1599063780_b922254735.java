package com.ixlerel.dev529291.app900654;

import android.content.Intent;

/**
 * Second audio screen (see TrackListActivity): its own playlist manager, and the track info of a
 * live stream through TrackInfoResolver.
 */
public class Audioplayer_1599063780_b922254735 extends TrackListActivity {
    private static final String PLAYLIST_ID = "Audioplayer_1599063780_b922254735/playlist_1";
    private static final String PLAYLIST_FILE = "Audioplayer_1599063780_b922254735_playlist.json";
    boolean showingTrackInfo;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    volatile String lastBadHtml;

    public Audioplayer_1599063780_b922254735() {
        super(R.string.Audioplayer_1599063780_b922254735_activity_title, PLAYLIST_ID,
                Audioplayer_1599063780_b922254735_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1599063780_b922254735_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1599063780_b922254735_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
    }

    /**
     * Shows the info dialog for a live stream from what the stream look-up found: the item title
     * with the song title below it, and the status page values. Without metadata only the item
     * title and description are shown.
     */
    static void showStreamInfo(Audioplayer_1599063780_b922254735 player, AudioItem item, TrackInfo trackInfo) {
        String shoutcast = player.endStreamLookup(trackInfo.metadata);
        player.trackTitle = shoutcast == null ? item.title : streamTitle(item, trackInfo.title);
        player.trackShoutcast = shoutcast == null ? "" : shoutcast;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackDescription = item.description;
        player.showingTrackInfo = true;
        player.showTrackInfo();
    }

    /**
     * The info dialog opens at the top.
     */
    static void scrollInfoToTop(Audioplayer_1599063780_b922254735 player) {
        player.infoScrollY = 0;
    }

    static void clearInfoTask(Audioplayer_1599063780_b922254735 player) {
        player.infoTask = null;
    }

    static void clearInfoItem(Audioplayer_1599063780_b922254735 player) {
        player.infoItem = null;
    }

    @Override
    boolean isManagerLoading() {
        return Audioplayer_1599063780_b922254735_PlaylistManager.isBusyLoading(this);
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1599063780_b922254735_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
    }

    @Override
    Intent createExpandIntent() {
        Intent intent = new Intent(Audioplayer_1599063780_b922254735_PlaylistManager.ACTION_EXPAND,
                null, this, Audioplayer_1599063780_b922254735_PlaylistManager.class);
        intent.putExtra(Audioplayer_1599063780_b922254735_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audioplayer_1599063780_b922254735_track_files);
        intent.putExtra(Audioplayer_1599063780_b922254735_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audioplayer_1599063780_b922254735_track_titles);
        intent.putExtra(Audioplayer_1599063780_b922254735_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1599063780_b922254735_track_descriptions);
        intent.putExtra(Audioplayer_1599063780_b922254735_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1599063780_b922254735_track_types);
        intent.putExtra(Audioplayer_1599063780_b922254735_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
        intent.putExtra(Audioplayer_1599063780_b922254735_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        return intent;
    }

    @Override
    Intent createSaveIntent() {
        Intent intent = new Intent(Audioplayer_1599063780_b922254735_PlaylistManager.ACTION_SAVE,
                null, this, Audioplayer_1599063780_b922254735_PlaylistManager.class);
        intent.putExtra(Audioplayer_1599063780_b922254735_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
        return intent;
    }

    @Override
    boolean isManagerSaving() {
        return Audioplayer_1599063780_b922254735_PlaylistManager.isSaving(this);
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1599063780_b922254735_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1599063780_b922254735_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    StreamMetadataTask createStreamTask(AudioItem item) {
        return new TrackInfoResolver(new Audioplayer_1599063780_b922254735_StreamInfoCallback(this, item));
    }

    @Override
    InfoCallback createTagsCallback(AudioItem item) {
        return new Audioplayer_1599063780_b922254735_TagsCallback(this, item);
    }

    @Override
    Runnable createUntaggedInfo(AudioItem item) {
        return new Audioplayer_1599063780_b922254735_UntaggedInfo(this, item);
    }

    @Override
    Runnable createLookupFailure() {
        return new Audioplayer_1599063780_b922254735_LookupFailure(this);
    }

    @Override
    void prepareTrackInfo() {
        if (showingTrackInfo) {
            fillTrackInfo(trackTitle, trackArtist, trackAlbum, trackYear, trackShoutcast, trackDescription);
        }
    }

    @Override
    void onTrackInfoClosed() {
        showingTrackInfo = false;
    }
}
