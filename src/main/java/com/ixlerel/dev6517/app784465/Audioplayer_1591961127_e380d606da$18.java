package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961127_e380d606da$18 implements Runnable {
    final Audioplayer_1591961127_e380d606da activity;
    final AudioItem item;

    Audioplayer_1591961127_e380d606da$18(Audioplayer_1591961127_e380d606da activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fallback used when no track info is available: access$5500 runs here before the fields
        // are filled and trackInfoReady is set.
        this.activity.removeDialog(3);
        Audioplayer_1591961127_e380d606da.access$5300(this.activity);
        Audioplayer_1591961127_e380d606da.access$5500(this.activity);
        // Only title and path come from the item; the other fields are blanked.
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        Audioplayer_1591961127_e380d606da.access$5100(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
