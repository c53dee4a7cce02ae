package com.ixlerel.dev6517.app784465;

/**
 * Callback for fetching track info for one captured item. A successful load goes straight to
 * showTrackInfo.
 */
final class Audioplayer_1591962481_ed76d0699c$LoadListener implements HtmlFetchTask.LoadListener {
    final /* synthetic */ Audioplayer_1591962481_ed76d0699c this$0;
    final /* synthetic */ AudioItem val$mediaItem;

    Audioplayer_1591962481_ed76d0699c$LoadListener(Audioplayer_1591962481_ed76d0699c audioplayer_1591962481_ed76d0699c, AudioItem audioItem) {
        this.this$0 = audioplayer_1591962481_ed76d0699c;
        this.val$mediaItem = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        this.this$0.showTrackInfo(this.val$mediaItem, loadResult);
    }

    @Override
    public final void onLoadFailed(String str, int i) {
        // Only failure codes -3 and -1 record the returned html in lastBadHtml. Other codes are
        // ignored.
        if (i == -3 || i == -1) {
            this.this$0.lastBadHtml = str;
        }
    }
}
