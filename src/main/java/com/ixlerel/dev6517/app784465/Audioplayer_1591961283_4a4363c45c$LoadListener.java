/*
 * Receives the result of a fetch for one AudioItem and passes a successful result, with that item,
 * to the outer object's showTrackInfo.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961283_4a4363c45c$LoadListener
    implements HtmlFetchTask.LoadListener
{

    final Audioplayer_1591961283_4a4363c45c outer;
    final AudioItem item;

    Audioplayer_1591961283_4a4363c45c$LoadListener(Audioplayer_1591961283_4a4363c45c outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        outer.showTrackInfo(item, loadresult);
    }

    @Override
    public final void onLoadFailed(String message, int code)
    {
        // Only failure codes -3 and -1 store the message in lastBadHtml; every other failure is
        // ignored.
        if(code == -3 || code == -1)
            outer.lastBadHtml = message;
    }
}
