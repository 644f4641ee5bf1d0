package com.ixlerel.dev529291.app900654;

import android.widget.Toast;

/**
 * Closes the syncing dialog and shows a toast that track info could not be obtained.
 */
final class Audioplayer_1599064011_caacabc4d8_LookupFailure
    implements Runnable
{
    final Audioplayer_1599064011_caacabc4d8 player;

    @Override
    public final void run()
    {
        player.removeDialog(TrackListActivity.DIALOG_SYNCING);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1599064011_caacabc4d8_LookupFailure(Audioplayer_1599064011_caacabc4d8 player)
    {
        this.player = player;
    }
}
