package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961564_b2d8d250e2$TrackInfoHandler implements DialogCallback {
    final Audioplayer_1591961564_b2d8d250e2 this$0;
    final AudioItem val$a;

    Audioplayer_1591961564_b2d8d250e2$TrackInfoHandler(final Audioplayer_1591961564_b2d8d250e2 activity, final AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.infoLocation = val$a.title;
        if (info != null) {
            this$0.infoTitle = info.title;
            this$0.infoArtist = info.artist;
            this$0.infoAlbum = info.album;
        } else {
            this$0.infoTitle = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$a.description;
        Audioplayer_1591961564_b2d8d250e2.applyTrackInfo(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
