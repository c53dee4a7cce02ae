package com.ixlerel.dev6517.app784465;

//implementation for loader listener
final class Audioplayer_1591961546_e1a60ea9af_LoadListener implements HtmlFetchTask.LoadListener {

    final Audioplayer_1591961546_e1a60ea9af outer;
    final AudioItem item;

    Audioplayer_1591961546_e1a60ea9af_LoadListener(Audioplayer_1591961546_e1a60ea9af outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        outer.showTrackInfo(item, result);
    }

    @Override
    public final void onLoadFailed(String message, int code) {
        // Only codes -3 and -1 store the message in lastBadHtml. Every other failure code is
        // ignored.
        if (code == -3 || code == -1) {
            outer.lastBadHtml = message;
        }
    }
}
