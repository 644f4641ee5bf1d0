package com.ixlerel.dev529291.app900654;

import android.widget.Toast;

final class Audioplayer_1599063780_b922254735_LookupFailure implements Runnable {
	final Audioplayer_1599063780_b922254735 player;

	Audioplayer_1599063780_b922254735_LookupFailure(Audioplayer_1599063780_b922254735 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(TrackListActivity.DIALOG_SYNCING);
		// This is shown after the syncing dialog is removed.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
