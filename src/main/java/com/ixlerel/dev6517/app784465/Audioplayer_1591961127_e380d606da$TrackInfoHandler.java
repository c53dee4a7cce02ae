/*
 * Callback that turns a TrackInfo result for one item into its screen's track fields. Artist,
 * album and genre come from the result, and title and description from the item; then the fields
 * are applied and dialog 2 is shown after dialog 3 is removed.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961127_e380d606da$TrackInfoHandler implements DialogCallback {
    final Audioplayer_1591961127_e380d606da activity;
    final AudioItem item;

    Audioplayer_1591961127_e380d606da$TrackInfoHandler(Audioplayer_1591961127_e380d606da activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackTitle = this.item.title;
        // A null result blanks artist, album and genre to empty strings, which gives the same
        // fields that ShowTrackWithoutInfo sets.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }

        this.activity.trackComment = "";
        this.activity.trackPath = this.item.description;
        Audioplayer_1591961127_e380d606da.applyTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
