package com.ixlerel.dev529291.app900654;

/**
 * Shows the same fields as the TagsCallback with no track details. Here clearInfoItem runs before
 * the fields are set, not after the flag.
 */
final class Audioplayer_1599064011_caacabc4d8_UntaggedInfo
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
        // Every field is reset, so nothing from a previous item carries over.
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

    Audioplayer_1599064011_caacabc4d8_UntaggedInfo(Audioplayer_1599064011_caacabc4d8 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }
}
