package com.ixlerel.dev529291.app900654;

/**
 * Shows the same fields as $17 with no track details. Here access$5500 runs before the fields are
 * set, not after the flag.
 */
final class Audioplayer_1599064011_caacabc4d8_UntaggedInfo
    implements Runnable
{
    final Audioplayer_1599064011_caacabc4d8 this$0;
    final AudioItem item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1599064011_caacabc4d8.access$5300(this$0);
        Audioplayer_1599064011_caacabc4d8.access$5500(this$0);
        // Every field is reset, so nothing from a previous item carries over.
        this$0.infoTitle = item.title;
        this$0.infoGenre = "";
        this$0.infoAlbum = "";
        this$0.infoArtist = "";
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1599064011_caacabc4d8.access$5100(this$0);
        this$0.infoDialogRequested = true;
        this$0.showDialog(2);
    }

    Audioplayer_1599064011_caacabc4d8_UntaggedInfo(Audioplayer_1599064011_caacabc4d8 activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
