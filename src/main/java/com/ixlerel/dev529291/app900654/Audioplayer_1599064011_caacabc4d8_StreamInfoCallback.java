package com.ixlerel.dev529291.app900654;

/**
 * Callback for one stream-info request about a single AudioItem.
 */
final class Audioplayer_1599064011_caacabc4d8_StreamInfoCallback
    implements StreamInfoTask.Callback
{
    final Audioplayer_1599064011_caacabc4d8 player;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamMetadata metadata)
    {
        Audioplayer_1599064011_caacabc4d8.showStreamInfo(player, item, metadata);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only these two error codes store the message. All other codes are ignored.
        if (code == StreamMetadataTask.ERROR_UNREADABLE || code == StreamMetadataTask.ERROR_FETCH)
            player.streamErrorMessage = message;
    }

    Audioplayer_1599064011_caacabc4d8_StreamInfoCallback(Audioplayer_1599064011_caacabc4d8 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }
}
