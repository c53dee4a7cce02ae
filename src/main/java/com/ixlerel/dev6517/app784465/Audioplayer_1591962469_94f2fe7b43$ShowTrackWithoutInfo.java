package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962469_94f2fe7b43$ShowTrackWithoutInfo implements Runnable {
    final Audioplayer_1591962469_94f2fe7b43 this$0;
    final AudioItem val$finalItem;
    
    Audioplayer_1591962469_94f2fe7b43$ShowTrackWithoutInfo(final Audioplayer_1591962469_94f2fe7b43 this$0, final AudioItem val$finalItem) {
        this.this$0 = this$0;
        this.val$finalItem = val$finalItem;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.pendingTrackInfoItem = null;
        // Here setProperOrientation runs before showingTrackInfo is set, which is the reverse of
        // the order in the track info callback.
        this.this$0.trackInfoTitle = this.val$finalItem.title;
        final Audioplayer_1591962469_94f2fe7b43 this$0 = this.this$0;
        this.this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = this.val$finalItem.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
