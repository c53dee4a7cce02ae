/*
 * Passes one item's track-info page fetch back to the owner; a successful result goes to
 * showTrackInfo together with the item.
 */
package com.ixlerel.dev6517.app784465;

final class TrackInfoLoadListener implements HtmlFetchTask.LoadListener
{
    final Audioplayer_1591961276_1dba5a7e7e owner;
    final AudioItem item;

    TrackInfoLoadListener(Audioplayer_1591961276_1dba5a7e7e owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result)
    {
        owner.showTrackInfo(item, result);
    }

    @Override
    public final void onLoadFailed(String html, int statusCode)
    {
        // Only status codes -3 and -1 keep the failing page in lastBadHtml; other failures are
        // dropped here.
        if ((statusCode == -3) || (statusCode == -1))
            owner.lastBadHtml = html;
    }
}
