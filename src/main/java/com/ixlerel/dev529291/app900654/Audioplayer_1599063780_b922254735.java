/*
 * Builds one track-list screen on TrackListActivity: its playlist hooks all go to one manager
 * class and one saved file, and its callbacks fill the info dialog. The factory methods create a
 * TrackInfoResolver with a StreamInfoCallback for streams, and create TagsCallback, UntaggedInfo
 * and LookupFailure for the other lookup outcomes. All callbacks except LookupFailure write the
 * track fields and set showingTrackInfo before showing the dialog. prepareTrackInfo then passes
 * those fields to fillTrackInfo while the flag holds, and onTrackInfoClosed clears it.
 */
package com.ixlerel.dev529291.app900654;

import android.content.Intent;
import android.widget.Toast;

/**
 * Second audio screen (see TrackListActivity): its own playlist manager, and the track info of a
 * live stream through TrackInfoResolver.
 */
public class Audioplayer_1599063780_b922254735 extends TrackListActivity {
    /**
     * Given to TrackListActivity by the constructor, together with the manager's loaded,
     * not-loaded and expanded broadcast names.
     */
    private static final String PLAYLIST_ID = "Audioplayer_1599063780_b922254735/playlist_1";
    /**
     * The load, expand and save intents all carry this one name, so all three work on the same
     * playlist file.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1599063780_b922254735_playlist.json";
    /**
     * Set by every path that fills the fields below and cleared by onTrackInfoClosed;
     * prepareTrackInfo fills the dialog only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Dialog values, passed to fillTrackInfo in the order title, artist, album, year, shoutcast,
     * description.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Written by onStatus for two error codes only; volatile, so a write made on one thread is
     * seen by reads on another.
     */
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
        // A null result means the lookup found no metadata. The title then falls back to the item
        // title and the shoutcast text to an empty string.
        String shoutcast = player.endStreamLookup(trackInfo.metadata);
        player.trackTitle = shoutcast == null ? item.title : streamTitle(item, trackInfo.title);
        player.trackShoutcast = shoutcast == null ? "" : shoutcast;
        // A stream gives no artist, album or year here, so they are blanked to drop an earlier
        // track's values.
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackDescription = item.description;
        // Must be true before the dialog is filled, since prepareTrackInfo leaves the fields
        // unused while it is false.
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
        // Asks this screen's manager class whether a load is under way, passing this activity.
        return Audioplayer_1599063780_b922254735_PlaylistManager.isBusyLoading(this);
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1599063780_b922254735_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
    }

    @Override
    Intent createExpandIntent() {
        // The four resource arrays give the track files, titles, descriptions and types. The
        // request also carries PLAYLIST_FILE and sets SAVE_AFTER_EXPANDING to true.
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
        // Only the file name travels with the save request; the playlist itself is not put in the
        // intent.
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
        // The manager class holds the playlist statically, and these two methods read and replace
        // it.
        return Audioplayer_1599063780_b922254735_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1599063780_b922254735_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    StreamMetadataTask createStreamTask(AudioItem item) {
        // Each request gets a new resolver whose callback is bound to this screen and this item,
        // so a result is shown for the item it was started with.
        return new TrackInfoResolver(new StreamInfoCallback(this, item));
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

    @Override
    void prepareTrackInfo() {
        if (showingTrackInfo) {
            // With the flag false the dialog is left as it is and none of the stored fields are
            // used.
            fillTrackInfo(trackTitle, trackArtist, trackAlbum, trackYear, trackShoutcast, trackDescription);
        }
    }

    @Override
    void onTrackInfoClosed() {
        // After closing, the dialog is filled again only once a callback has set new values and
        // the flag.
        showingTrackInfo = false;
    }

    /**
     * Resolver callback bound to one player and the item it was resolving.
     */
    static final class StreamInfoCallback implements TrackInfoResolver.ResolverCallback {
        final Audioplayer_1599063780_b922254735 player;
        final AudioItem item;

        StreamInfoCallback(Audioplayer_1599063780_b922254735 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            // Delegates to the static method, which ends the stream lookup and picks the title
            // from the metadata.
            Audioplayer_1599063780_b922254735.showStreamInfo(player, item, trackInfo);
        }

        @Override
        public final void onStatus(String url, int code) {
            // Only these two codes record the url in lastBadHtml; others are ignored.
            if ( code == StreamMetadataTask.ERROR_UNREADABLE || code == StreamMetadataTask.ERROR_FETCH) player.lastBadHtml = url;
        }
    }

    static final class TagsCallback implements InfoCallback {
        final Audioplayer_1599063780_b922254735 player;
        final AudioItem item;

        TagsCallback(Audioplayer_1599063780_b922254735 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void onTrackDetails(TrackDetails details) {
            // The syncing dialog is removed before the track info dialog is shown.
            player.removeDialog(TrackListActivity.DIALOG_SYNCING);
            // The info task is cleared before any field changes; the item is cleared later, after
            // the flag is set.
            Audioplayer_1599063780_b922254735.clearInfoTask(player);
            player.trackTitle = item.title;
            // Without details, artist, album and year are blanked so values from an earlier track are
            // not shown.
            if (details != null) {
                player.trackArtist = details.artist;
                player.trackAlbum = details.album;
                player.trackYear = details.year;
            } else {
                player.trackArtist = "";
                player.trackAlbum = "";
                player.trackYear = "";
            }
            // Always cleared; this path never fills in the shoutcast field.
            player.trackShoutcast = "";
            player.trackDescription = item.description;
            Audioplayer_1599063780_b922254735.scrollInfoToTop(player);
            player.showingTrackInfo = true;
            // The item is cleared just before the dialog is requested, unlike UntaggedInfo, which
            // clears it up front.
            Audioplayer_1599063780_b922254735.clearInfoItem(player);
            player.showDialog(TrackListActivity.DIALOG_TRACK_INFO);
        }
    }

    static final class UntaggedInfo implements Runnable {
        final Audioplayer_1599063780_b922254735 player;
        final AudioItem item;

        UntaggedInfo(Audioplayer_1599063780_b922254735 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void run() {
            // Same display path as the details callback, but with no details, so artist, album, year
            // and shoutcast are all blank.
            player.removeDialog(TrackListActivity.DIALOG_SYNCING);
            // Both the task and the item are cleared before any field is written.
            Audioplayer_1599063780_b922254735.clearInfoTask(player);
            Audioplayer_1599063780_b922254735.clearInfoItem(player);
            player.trackTitle = item.title;
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
            player.trackShoutcast = "";
            player.trackDescription = item.description;
            Audioplayer_1599063780_b922254735.scrollInfoToTop(player);
            player.showingTrackInfo = true;
            player.showDialog(TrackListActivity.DIALOG_TRACK_INFO);
        }
    }

    static final class LookupFailure implements Runnable {
        final Audioplayer_1599063780_b922254735 player;

        LookupFailure(Audioplayer_1599063780_b922254735 player) {
            this.player = player;
        }

        @Override
        public final void run() {
            player.removeDialog(TrackListActivity.DIALOG_SYNCING);
            // This is shown after the syncing dialog is removed.
            Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
