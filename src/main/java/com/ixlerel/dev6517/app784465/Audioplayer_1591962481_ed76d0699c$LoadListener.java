/*
 * Passes one audio item's stream status from an HtmlFetchTask to the owning screen, and keeps the
 * URL of a stream whose status page failed.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962481_ed76d0699c$LoadListener implements HtmlFetchTask.LoadListener {
    final /* synthetic */ Audioplayer_1591962481_ed76d0699c activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1591962481_ed76d0699c$LoadListener(Audioplayer_1591962481_ed76d0699c audioplayer_1591962481_ed76d0699c, AudioItem audioItem) {
        this.activity = audioplayer_1591962481_ed76d0699c;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        // HtmlFetchTask calls this after every fetch, and a failed fetch gets LoadResult.empty().
        this.activity.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onLoadFailed(String str, int i) {
        // -3 and -1 are HtmlFetchTask's UNREACHABLE and NOT_A_STATUS_PAGE, and str is then the
        // stream's URL; any other code leaves lastBadHtml unchanged.
        if (i == -3 || i == -1) {
            this.activity.lastBadHtml = str;
        }
    }
}
