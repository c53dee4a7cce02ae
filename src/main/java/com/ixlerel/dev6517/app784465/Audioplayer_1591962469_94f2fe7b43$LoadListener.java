package com.ixlerel.dev6517.app784465;

/**
 * Receives the HTML fetch outcome for one captured item.
 */
final class Audioplayer_1591962469_94f2fe7b43$LoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591962469_94f2fe7b43 this$0;
    final AudioItem val$finalItem;
    
    Audioplayer_1591962469_94f2fe7b43$LoadListener(final Audioplayer_1591962469_94f2fe7b43 this$0, final AudioItem val$finalItem) {
        this.this$0 = this$0;
        this.val$finalItem = val$finalItem;
    }
    
    @Override
    public final void onLoadFailed(final String lastBadHtml, final int n) {
        // Only error codes -3 and -1 keep the HTML in lastBadHtml. Other codes are ignored.
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = lastBadHtml;
        }
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        // The result is passed on for the same item that started the fetch.
        this.this$0.showTrackInfo(this.val$finalItem, loadResult);
    }
}
