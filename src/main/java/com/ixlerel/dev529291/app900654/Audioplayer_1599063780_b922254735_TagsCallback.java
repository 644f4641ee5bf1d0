package com.ixlerel.dev529291.app900654;

final class Audioplayer_1599063780_b922254735_TagsCallback implements InfoCallback {
	final Audioplayer_1599063780_b922254735 player;
	final AudioItem item;

	Audioplayer_1599063780_b922254735_TagsCallback(Audioplayer_1599063780_b922254735 audioplayer_1599063780_b, AudioItem audioitem) {
		super();
		player = audioplayer_1599063780_b;
		item = audioitem;
	}

	@Override
	public final void onTrackDetails(TrackDetails trackdetails) {
		// Dialog 3 is removed before the details dialog 2 is shown.
		player.removeDialog(3);
		Audioplayer_1599063780_b922254735.access$5300(player);
		player.trackTitle = item.title;
		// Without details, artist, album and year are blanked so values from an earlier track are
		// not shown.
		if (trackdetails != null) {
			player.trackArtist = trackdetails.artist;
			player.trackAlbum = trackdetails.album;
			player.trackYear = trackdetails.year;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		// Always cleared; this path never fills in the shoutcast field.
		player.trackShoutcast = "";
		player.trackDescription = item.description;
		Audioplayer_1599063780_b922254735.access$5100(player);
		player.showingTrackInfo = true;
		Audioplayer_1599063780_b922254735.access$5500(player);
		player.showDialog(2);
	}
}
