package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961127_e380d606da$LoadListener implements HtmlFetchTask.LoadListener {
    final Audioplayer_1591961127_e380d606da activity;
    final AudioItem item;

    Audioplayer_1591961127_e380d606da$LoadListener(Audioplayer_1591961127_e380d606da activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        this.activity.showTrackInfo(this.item, result);
    }

    @Override
    public final void onLoadFailed(String message, int errorCode) {
        // Only error codes -3 and -1 record the message. Any other code leaves lastBadHtml at its
        // previous value.
        if ((errorCode == -3) || (errorCode == -1)) {
            this.activity.lastBadHtml = message;
        }
    }
}
