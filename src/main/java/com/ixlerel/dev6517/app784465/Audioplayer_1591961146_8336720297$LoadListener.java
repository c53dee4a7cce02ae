/*
 * Listener for one item's status-page fetch, made by the activity's newLoadListener. onLoaded
 * hands the LoadResult to showTrackInfo together with the captured item, and onLoadFailed can keep
 * the failure message on the activity in lastBadHtml.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961146_8336720297$LoadListener implements HtmlFetchTask.LoadListener {

    final Audioplayer_1591961146_8336720297 activity;
    final AudioItem item;

    Audioplayer_1591961146_8336720297$LoadListener(Audioplayer_1591961146_8336720297 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
        return;
    }

    @Override
    public final void onLoaded(LoadResult result)
    {
        this.activity.showTrackInfo(this.item, result);
        return;
    }

    @Override
    public final void onLoadFailed(String message, int code)
    {
        // Only codes -3 and -1 store the message on the activity; every other error code is
        // ignored.
        if ((code == -3) || (code == -1)) {
            // A later failure with a matching code overwrites the earlier message.
            this.activity.lastBadHtml = message;
        }
        return;
    }
}
