package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961564_b2d8d250e2$ShowTrackWithoutInfo implements Runnable {
    final Audioplayer_1591961564_b2d8d250e2 this$0;
    final AudioItem val$a;

    Audioplayer_1591961564_b2d8d250e2$ShowTrackWithoutInfo(final Audioplayer_1591961564_b2d8d250e2 activity, final AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the TrackInfo callback with every tag empty.
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.infoLocation = val$a.title;
        this$0.infoTitle = "";
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$a.description;
        Audioplayer_1591961564_b2d8d250e2.applyTrackInfo(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
