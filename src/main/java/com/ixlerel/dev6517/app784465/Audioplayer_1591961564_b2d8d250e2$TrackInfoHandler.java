/*
 * Takes a tag lookup result for the captured item. It closes dialog 3, fills the activity's info
 * fields and opens dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961564_b2d8d250e2$TrackInfoHandler implements DialogCallback {
    final Audioplayer_1591961564_b2d8d250e2 activity;
    final AudioItem item;

    Audioplayer_1591961564_b2d8d250e2$TrackInfoHandler(final Audioplayer_1591961564_b2d8d250e2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // The item's title is kept in infoLocation as the fallback dialog title.
        activity.infoLocation = item.title;
        if (info != null) {
            // A tag title of null or "" loses to infoLocation in applyTrackInfo, while a tag title
            // "Tide" is shown instead of the item's title.
            activity.infoTitle = info.title;
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1591961564_b2d8d250e2.applyTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
