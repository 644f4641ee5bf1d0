package com.ixlerel.dev529291.app900654;

/**
 * Resolver callback bound to one player and the item it was resolving.
 */
final class Audioplayer_1599063780_b922254735_StreamInfoCallback implements TrackInfoResolver.ResolverCallback {
    final Audioplayer_1599063780_b922254735 player;
    final AudioItem item;

    Audioplayer_1599063780_b922254735_StreamInfoCallback(Audioplayer_1599063780_b922254735 audioplayer_1599063780_b, AudioItem audioitem) {
        super();
        this.player = audioplayer_1599063780_b;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        Audioplayer_1599063780_b922254735.access$3300(player, item, trackinfo);
    }
    
	@Override
	public final void onStatus(String url, int iconSource) {
		// Only iconSource values -3 and -1 record the url in lastBadHtml; others are ignored.
		if ( iconSource == -3 || iconSource == -1) player.lastBadHtml = url;
	}
}
