package com.ixlerel.dev529291.app900654;

import android.widget.Toast;

final class Audioplayer_1599063780_b922254735_LookupFailure implements Runnable {
	final Audioplayer_1599063780_b922254735 player;

	Audioplayer_1599063780_b922254735_LookupFailure(Audioplayer_1599063780_b922254735 audioplayer_1599063780_b) {
		super();
		player = audioplayer_1599063780_b;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG. This is shown after dialog 3 is removed.
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
