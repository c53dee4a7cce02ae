/*
 * Receives one audio item's tags and copies them into the owner's trackInfo fields. It removes
 * dialog 3, drops the finished task and its item, sets showingTrackInfo and then shows dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962481_ed76d0699c$TrackInfoHandler implements DialogCallback {
    final /* synthetic */ Audioplayer_1591962481_ed76d0699c activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1591962481_ed76d0699c$TrackInfoHandler(Audioplayer_1591962481_ed76d0699c audioplayer_1591962481_ed76d0699c, AudioItem audioItem) {
        this.activity = audioplayer_1591962481_ed76d0699c;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null TrackInfo means the tags could not be read, so artist, album and year become
        // empty strings instead of null.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Tags carry no stream status, so this field is always cleared here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
