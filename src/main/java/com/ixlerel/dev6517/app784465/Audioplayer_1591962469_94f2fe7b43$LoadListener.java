/*
 * Hands a loaded result for one item to the activity's showTrackInfo. On failure it stores the
 * message in lastBadHtml only when the code is -3 or -1.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962469_94f2fe7b43$LoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591962469_94f2fe7b43 activity;
    final AudioItem item;
    
    Audioplayer_1591962469_94f2fe7b43$LoadListener(final Audioplayer_1591962469_94f2fe7b43 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoadFailed(final String lastBadHtml, final int n) {
        if (n == -3 || n == -1) {
            // A later stored message replaces an earlier one.
            this.activity.lastBadHtml = lastBadHtml;
        }
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        this.activity.showTrackInfo(this.item, loadResult);
    }
}
