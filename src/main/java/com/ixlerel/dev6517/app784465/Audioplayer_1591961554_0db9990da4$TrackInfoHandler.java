/*
 * Handles a tag lookup result for one captured item. It closes the progress dialog and releases
 * the activity's pending lookup task and item. It then fills the activity's track info fields from
 * the item and the TrackInfo, and opens the track info dialog.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961554_0db9990da4$TrackInfoHandler implements DialogCallback {
    final Audioplayer_1591961554_0db9990da4 activity;
    final AudioItem item;

    Audioplayer_1591961554_0db9990da4$TrackInfoHandler(final Audioplayer_1591961554_0db9990da4 activity,
                                         final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(Audioplayer_1591961554_0db9990da4.DIALOG_PROGRESS);
        // Both pending references are cleared before any field is written, so the activity no
        // longer holds the finished task or its item.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // The title and description come from the item. Without track info, the year, artist and
        // album start empty.
        if (trackInfo != null) {
            this.activity.trackInfoYear = trackInfo.year;
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
        } else {
            this.activity.trackInfoYear = "";
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
        }
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoShoutcast = "";
        // The stored scroll offset goes back to 0 for the new track.
        this.activity.trackInfoScrollY = 0;
        // showingTrackInfo is set before dialog 2 is shown.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audioplayer_1591961554_0db9990da4.DIALOG_TRACK_INFO);
    }
}
