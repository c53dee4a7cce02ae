package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962501_678ff97037$LoadListener implements HtmlFetchTask.LoadListener {

	final Audioplayer_1591962501_678ff97037 owner;
	final AudioItem item;

	Audioplayer_1591962501_678ff97037$LoadListener(Audioplayer_1591962501_678ff97037 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onLoadFailed(String html, int resultCode) {
		// Only result codes -3 and -1 store the html; any other code leaves the previous
		// lastBadHtml in place.
		if ((resultCode == -3) || (resultCode == -1)) {
			owner.lastBadHtml = html;
		}
	}
}
