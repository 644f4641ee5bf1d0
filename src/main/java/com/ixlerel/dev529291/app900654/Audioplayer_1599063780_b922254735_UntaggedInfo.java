package com.ixlerel.dev529291.app900654;

final class Audioplayer_1599063780_b922254735_UntaggedInfo implements Runnable {
	final Audioplayer_1599063780_b922254735 player;
	final AudioItem item;

	Audioplayer_1599063780_b922254735_UntaggedInfo(Audioplayer_1599063780_b922254735 audioplayer_1599063780_b, AudioItem audioitem) {
		super();
		player = audioplayer_1599063780_b;
		item = audioitem;
	}

	@Override
	public final void run() {
		// Same display path as the details callback, but with no details, so artist, album, year
		// and shoutcast are all blank.
		player.removeDialog(3);
		Audioplayer_1599063780_b922254735.access$5300(player);
		Audioplayer_1599063780_b922254735.access$5500(player);
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackShoutcast = "";
		player.trackDescription = item.description;
		Audioplayer_1599063780_b922254735.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
