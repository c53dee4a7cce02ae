package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961554_0db9990da4$LoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591961554_0db9990da4 activity;
    final AudioItem item;

    Audioplayer_1591961554_0db9990da4$LoadListener(final Audioplayer_1591961554_0db9990da4 activity,
                                         final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult loadResult) {
        // The result is passed on together with the item this listener was created for.
        this.activity.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onLoadFailed(final String message, final int code) {
        // Only the messages for codes -3 and -1 are kept.
        if (code == -3 || code == -1) {
            // A later message with one of these codes replaces the earlier one. Messages with
            // other codes leave lastBadHtml unchanged.
            this.activity.lastBadHtml = message;
        }
    }
}
