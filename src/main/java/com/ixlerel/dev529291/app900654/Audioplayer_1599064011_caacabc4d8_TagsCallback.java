package com.ixlerel.dev529291.app900654;

/**
 * Fills the info fields for one AudioItem, then shows the track info dialog.
 */
final class Audioplayer_1599064011_caacabc4d8_TagsCallback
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
        // Null details leave artist, album and genre blank instead of keeping values from a
        // previous item. The comment field is always cleared.
        if (details != null)
        {
            player.infoArtist = details.artist;
            player.infoAlbum = details.album;
            player.infoGenre = details.genre;
        } else
        {
            player.infoGenre = "";
            player.infoAlbum = "";
            player.infoArtist = "";
        }
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1599064011_caacabc4d8.scrollInfoToTop(player);
        // The flag is set before the track info dialog is shown.
        player.infoDialogRequested = true;
        Audioplayer_1599064011_caacabc4d8.clearInfoItem(player);
        player.showDialog(TrackListActivity.DIALOG_TRACK_INFO);
    }

    Audioplayer_1599064011_caacabc4d8_TagsCallback(Audioplayer_1599064011_caacabc4d8 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }
}
