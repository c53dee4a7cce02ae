/*
 * The callback that PlaylistActivity gives to AssetInfoLoader or CacheStatusTask for one item. It
 * swaps progress dialog 3 for dialog 2, filled with the item's tags.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962501_678ff97037$TrackInfoHandler implements DialogCallback {

	final Audioplayer_1591962501_678ff97037 owner;
	final AudioItem item;

	Audioplayer_1591962501_678ff97037$TrackInfoHandler(Audioplayer_1591962501_678ff97037 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		// Null means no tags could be read, for example when no saved file exists; empty strings
		// hide those sections.
		if (info != null) {
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoGenre = info.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoPath = item.description;
		// This copies the info fields into dialog 2's values, with year as null, so it has to run
		// after they are all set.
		Audioplayer_1591962501_678ff97037.applyTrackInfo(owner);
		// The flag is set before dialog 2 is shown.
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
