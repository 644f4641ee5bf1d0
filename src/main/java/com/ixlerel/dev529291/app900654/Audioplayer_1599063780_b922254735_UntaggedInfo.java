package com.ixlerel.dev529291.app900654;

final class Audioplayer_1599063780_b922254735_UntaggedInfo implements Runnable {
	final Audioplayer_1599063780_b922254735 player;
	final AudioItem item;

	Audioplayer_1599063780_b922254735_UntaggedInfo(Audioplayer_1599063780_b922254735 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same display path as the details callback, but with no details, so artist, album, year
		// and shoutcast are all blank.
		player.removeDialog(TrackListActivity.DIALOG_SYNCING);
		Audioplayer_1599063780_b922254735.clearInfoTask(player);
		Audioplayer_1599063780_b922254735.clearInfoItem(player);
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackShoutcast = "";
		player.trackDescription = item.description;
		Audioplayer_1599063780_b922254735.scrollInfoToTop(player);
		player.showingTrackInfo = true;
		player.showDialog(TrackListActivity.DIALOG_TRACK_INFO);
	}
}
