package com.ixlerel.dev529291.app900654;

/**
 * Resolver callback bound to one player and the item it was resolving.
 */
final class Audioplayer_1599063780_b922254735_StreamInfoCallback implements TrackInfoResolver.ResolverCallback {
    final Audioplayer_1599063780_b922254735 player;
    final AudioItem item;

    Audioplayer_1599063780_b922254735_StreamInfoCallback(Audioplayer_1599063780_b922254735 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        Audioplayer_1599063780_b922254735.showStreamInfo(player, item, trackInfo);
    }
    
	@Override
	public final void onStatus(String url, int code) {
		// Only these two codes record the url in lastBadHtml; others are ignored.
		if ( code == StreamMetadataTask.ERROR_UNREADABLE || code == StreamMetadataTask.ERROR_FETCH) player.lastBadHtml = url;
	}
}
