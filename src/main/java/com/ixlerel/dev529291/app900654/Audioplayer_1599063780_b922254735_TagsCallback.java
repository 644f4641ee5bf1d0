package com.ixlerel.dev529291.app900654;

final class Audioplayer_1599063780_b922254735_TagsCallback implements InfoCallback {
	final Audioplayer_1599063780_b922254735 player;
	final AudioItem item;

	Audioplayer_1599063780_b922254735_TagsCallback(Audioplayer_1599063780_b922254735 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails details) {
		// The syncing dialog is removed before the track info dialog is shown.
		player.removeDialog(TrackListActivity.DIALOG_SYNCING);
		Audioplayer_1599063780_b922254735.clearInfoTask(player);
		player.trackTitle = item.title;
		// Without details, artist, album and year are blanked so values from an earlier track are
		// not shown.
		if (details != null) {
			player.trackArtist = details.artist;
			player.trackAlbum = details.album;
			player.trackYear = details.year;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		// Always cleared; this path never fills in the shoutcast field.
		player.trackShoutcast = "";
		player.trackDescription = item.description;
		Audioplayer_1599063780_b922254735.scrollInfoToTop(player);
		player.showingTrackInfo = true;
		Audioplayer_1599063780_b922254735.clearInfoItem(player);
		player.showDialog(TrackListActivity.DIALOG_TRACK_INFO);
	}
}
