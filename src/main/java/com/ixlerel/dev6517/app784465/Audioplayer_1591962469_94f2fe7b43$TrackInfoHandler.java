/*
 * Applies a tag lookup result for the captured item. It closes dialog 3 and clears the pending
 * task and item references. It copies artist, album and year from the TrackInfo, or sets them
 * empty when it is null, and then opens dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962469_94f2fe7b43$TrackInfoHandler implements DialogCallback {
    final Audioplayer_1591962469_94f2fe7b43 activity;
    final AudioItem item;
    
    Audioplayer_1591962469_94f2fe7b43$TrackInfoHandler(final Audioplayer_1591962469_94f2fe7b43 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // Both references are cleared before the fields are written, so the activity no longer
        // holds the finished lookup while the dialog is built.
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always cleared on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // All fields and the flag are set before showDialog(2) runs.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
