/*
 * Routes the outcome of a fetch for one audio item back to its activity. A loaded result goes to
 * showTrackInfo together with the item, and a failure may store its text.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961564_b2d8d250e2$LoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591961564_b2d8d250e2 activity;
    final AudioItem item;

    Audioplayer_1591961564_b2d8d250e2$LoadListener(final Audioplayer_1591961564_b2d8d250e2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        // The item given at construction is passed along, so the result is tied to the track it
        // was fetched for.
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onLoadFailed(final String error, final int errorCode) {
        // Only error codes -3 and -1 keep the message in lastBadHtml. Other errors are dropped.
        if (errorCode == -3 || errorCode == -1)
            activity.lastBadHtml = error;
    }
}
