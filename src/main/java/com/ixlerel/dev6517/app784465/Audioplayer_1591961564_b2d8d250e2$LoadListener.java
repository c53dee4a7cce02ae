package com.ixlerel.dev6517.app784465;

/**
 * Bound to one activity and one AudioItem at creation.
 */
final class Audioplayer_1591961564_b2d8d250e2$LoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591961564_b2d8d250e2 this$0;
    final AudioItem val$a;

    Audioplayer_1591961564_b2d8d250e2$LoadListener(final Audioplayer_1591961564_b2d8d250e2 activity, final AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        this$0.showTrackInfo(val$a, result);
    }

    @Override
    public final void onLoadFailed(final String error, final int errorCode) {
        // Only error codes -3 and -1 keep the message in lastBadHtml. Other errors are dropped.
        if (errorCode == -3 || errorCode == -1)
            this$0.lastBadHtml = error;
    }
}
