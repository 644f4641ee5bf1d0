package com.ixlerel.dev529291.app900654;

/**
 * Fills the info fields for one AudioItem, then shows dialog 2.
 */
final class Audioplayer_1599064011_caacabc4d8_TagsCallback
    implements InfoCallback
{
    final Audioplayer_1599064011_caacabc4d8 this$0;
    final AudioItem item;

    @Override
    public final void onTrackDetails(TrackDetails trackdetails)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1599064011_caacabc4d8.access$5300(this$0);
        this$0.infoTitle = item.title;
        // Null details leave artist, album and genre blank instead of keeping values from a
        // previous item. The comment field is always cleared.
        if (trackdetails != null)
        {
            this$0.infoArtist = trackdetails.artist;
            this$0.infoAlbum = trackdetails.album;
            this$0.infoGenre = trackdetails.genre;
        } else
        {
            this$0.infoGenre = "";
            this$0.infoAlbum = "";
            this$0.infoArtist = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1599064011_caacabc4d8.access$5100(this$0);
        // The flag is set before showDialog(2) is called.
        this$0.infoDialogRequested = true;
        Audioplayer_1599064011_caacabc4d8.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1599064011_caacabc4d8_TagsCallback(Audioplayer_1599064011_caacabc4d8 activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
