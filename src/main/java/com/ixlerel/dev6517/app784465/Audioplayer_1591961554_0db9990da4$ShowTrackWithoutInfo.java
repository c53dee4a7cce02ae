package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961554_0db9990da4$ShowTrackWithoutInfo implements Runnable {
    final Audioplayer_1591961554_0db9990da4 activity;
    final AudioItem item;

    Audioplayer_1591961554_0db9990da4$ShowTrackWithoutInfo(final Audioplayer_1591961554_0db9990da4 activity,
                                         final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This sets up the same dialog state as when track info arrives without tags: the title and
        // description from the item, the year, artist and album empty.
        this.activity.removeDialog(Audioplayer_1591961554_0db9990da4.DIALOG_PROGRESS);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoYear = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audioplayer_1591961554_0db9990da4.DIALOG_TRACK_INFO);
    }
}
