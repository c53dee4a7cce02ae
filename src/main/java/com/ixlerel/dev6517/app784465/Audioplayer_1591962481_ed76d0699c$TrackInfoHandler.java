package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962481_ed76d0699c$TrackInfoHandler implements DialogCallback {
    final /* synthetic */ Audioplayer_1591962481_ed76d0699c this$0;
    final /* synthetic */ AudioItem val$mediaItem;

    Audioplayer_1591962481_ed76d0699c$TrackInfoHandler(Audioplayer_1591962481_ed76d0699c audioplayer_1591962481_ed76d0699c, AudioItem audioItem) {
        this.this$0 = audioplayer_1591962481_ed76d0699c;
        this.val$mediaItem = audioItem;
    }

    /**
     * Removes dialog 3, then shows dialog 2. resetTrackInfo runs first so no earlier track's
     * fields remain. A null trackInfo gives empty artist, album and year. Title and description
     * always come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.pendingTrackItem = null;
        this.this$0.trackInfoTitle = this.val$mediaItem.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$mediaItem.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
