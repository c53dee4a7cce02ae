package com.ixlerel.dev6517.app784465;

// handles the result of loading track info for an item
final class AudioItemLoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591961288_b2f6bdcb6d activity;
    final AudioItem item;

    AudioItemLoadListener(Audioplayer_1591961288_b2f6bdcb6d activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        // Handling of the result is passed to the activity together with the item.
        activity.showTrackInfo(item, loadResult);
    }

    /**
     * Only error codes -1 and -3 record their description. Other failures are dropped silently.
     */
    @Override
    public final void onLoadFailed(String description, int errorCode) {
    	// remember the failure description for these error codes
    	if (errorCode==-3 || errorCode==-1) {
    		activity.lastBadHtml=description;
    	}
    }
}
