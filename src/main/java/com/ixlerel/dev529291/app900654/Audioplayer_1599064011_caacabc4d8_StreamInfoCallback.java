package com.ixlerel.dev529291.app900654;

/**
 * Callback for one stream-info request about a single AudioItem.
 */
final class Audioplayer_1599064011_caacabc4d8_StreamInfoCallback
    implements StreamInfoTask.Callback
{
    final Audioplayer_1599064011_caacabc4d8 this$0;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata)
    {
        Audioplayer_1599064011_caacabc4d8.access$3300(this$0, item, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 store the message. All other codes are ignored.
        if (i == -3 || i == -1)
            this$0.streamErrorMessage = s;
    }

    Audioplayer_1599064011_caacabc4d8_StreamInfoCallback(Audioplayer_1599064011_caacabc4d8 activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
