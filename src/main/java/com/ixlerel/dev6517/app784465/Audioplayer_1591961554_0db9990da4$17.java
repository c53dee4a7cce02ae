package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961554_0db9990da4$17 implements DialogCallback {
    final Audioplayer_1591961554_0db9990da4 activity;
    final AudioItem item;

    Audioplayer_1591961554_0db9990da4$17(final Audioplayer_1591961554_0db9990da4 activity,
                                         final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1591961554_0db9990da4.access$5300(this.activity);
        this.activity.trackPath = this.item.path;
        // Without track info, the title, artist and album start empty. The description is always
        // cleared.
        if (trackInfo != null) {
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackDescription = "";
        this.activity.trackType = this.item.type;
        Audioplayer_1591961554_0db9990da4.access$5100(this.activity);
        // editingTrack is set before access$5500 runs and before dialog 2 is shown.
        this.activity.editingTrack = true;
        Audioplayer_1591961554_0db9990da4.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
