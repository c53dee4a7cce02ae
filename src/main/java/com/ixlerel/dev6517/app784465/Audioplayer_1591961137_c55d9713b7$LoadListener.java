/*
 * Passes a fetched page for one track to the owner's showTrackInfo. When loading fails, only
 * statuses -3 and -1 store the given resourceId in the owner's lastBadHtml.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961137_c55d9713b7$LoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591961137_c55d9713b7 owner;
    final AudioItem item;

    Audioplayer_1591961137_c55d9713b7$LoadListener(Audioplayer_1591961137_c55d9713b7 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        owner.showTrackInfo(item, result);
    }

    @Override
    public final void onLoadFailed(String resourceId, int status) {
        switch (status) {
            case -3:
            case -1:
                owner.lastBadHtml = resourceId;
                break;
            // Every other status is ignored, so lastBadHtml keeps whatever it held before.
            default:
                break;
        }
    }
}
