package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961137_c55d9713b7$17 implements TrackInfoCallback {
    final Audioplayer_1591961137_c55d9713b7 owner;
    final AudioItem item;

    Audioplayer_1591961137_c55d9713b7$17(Audioplayer_1591961137_c55d9713b7 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1591961137_c55d9713b7.access$5300(owner);
        owner.trackTitle = item.title;
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackComment = trackInfo.comment;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackComment = "";
        }
        owner.trackNotes = "";
        owner.trackPath = item.path;
        Audioplayer_1591961137_c55d9713b7.access$5100(owner);
        owner.trackInfoReady = true;
        Audioplayer_1591961137_c55d9713b7.access$5500(owner);
        owner.showDialog(2);
    }
}
