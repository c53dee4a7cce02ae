package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961554_0db9990da4$18 implements Runnable {
    final Audioplayer_1591961554_0db9990da4 activity;
    final AudioItem item;

    Audioplayer_1591961554_0db9990da4$18(final Audioplayer_1591961554_0db9990da4 activity,
                                         final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This sets up the same editor state as when track info arrives, but with every text field
        // empty. Here access$5500 runs before the fields are filled and before editingTrack is
        // set.
        this.activity.removeDialog(3);
        Audioplayer_1591961554_0db9990da4.access$5300(this.activity);
        Audioplayer_1591961554_0db9990da4.access$5500(this.activity);
        this.activity.trackPath = this.item.path;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackDescription = "";
        this.activity.trackType = this.item.type;
        Audioplayer_1591961554_0db9990da4.access$5100(this.activity);
        this.activity.editingTrack = true;
        this.activity.showDialog(2);
    }
}
