package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962469_94f2fe7b43$TrackInfoHandler implements DialogCallback {
    final Audioplayer_1591962469_94f2fe7b43 this$0;
    final AudioItem val$finalItem;
    
    Audioplayer_1591962469_94f2fe7b43$TrackInfoHandler(final Audioplayer_1591962469_94f2fe7b43 this$0, final AudioItem val$finalItem) {
        this.this$0 = this$0;
        this.val$finalItem = val$finalItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.pendingTrackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$finalItem.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            final Audioplayer_1591962469_94f2fe7b43 this$0 = this.this$0;
            this.this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Always cleared on this path.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$finalItem.description;
        // All fields and the flag are set before showDialog(2) runs.
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
