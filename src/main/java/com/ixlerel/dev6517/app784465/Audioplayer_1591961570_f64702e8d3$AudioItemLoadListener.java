package com.ixlerel.dev6517.app784465;

/**
 * Forwards one item's load result to the owner. Only states -3 and -1 store the sender in
 * owner.lastBadHtml; all other states are ignored.
 */
final class Audioplayer_1591961570_f64702e8d3$AudioItemLoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591961570_f64702e8d3 owner;

    final AudioItem item;

    Audioplayer_1591961570_f64702e8d3$AudioItemLoadListener(Audioplayer_1591961570_f64702e8d3 owner,
                          final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        owner.showTrackInfo(item, result);
    }

    @Override
    public final void onLoadFailed(final String sender, final int state) {
        if (state == -3 || state == -1) {
            owner.lastBadHtml = sender;
        }
    }
}
