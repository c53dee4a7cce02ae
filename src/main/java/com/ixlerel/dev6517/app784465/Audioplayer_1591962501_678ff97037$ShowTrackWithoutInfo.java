/*
 * Posted when an item's bundled asset cannot be opened. It closes progress dialog 3 and shows
 * dialog 2 with only the item's title and its description.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962501_678ff97037$ShowTrackWithoutInfo implements Runnable {

	final Audioplayer_1591962501_678ff97037 owner;
	final AudioItem item;

	Audioplayer_1591962501_678ff97037$ShowTrackWithoutInfo(Audioplayer_1591962501_678ff97037 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		// With no tags these stay empty, which hides their sections in dialog 2.
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = item.description;
		Audioplayer_1591962501_678ff97037.applyTrackInfo(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
