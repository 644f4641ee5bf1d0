package com.ixlerel.dev529291.app900654;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast that track info could not be obtained.
 */
final class Audioplayer_1599064011_caacabc4d8_LookupFailure
    implements Runnable
{
    final Audioplayer_1599064011_caacabc4d8 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1599064011_caacabc4d8_LookupFailure(Audioplayer_1599064011_caacabc4d8 activity)
    {
        this$0 = activity;
    }
}
