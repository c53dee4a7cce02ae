/*
 * Closes dialog 3, resets the activity's info fields, and shows dialog 2 with the captured item's
 * title and description and no tag data.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961564_b2d8d250e2$ShowTrackWithoutInfo implements Runnable {
    final Audioplayer_1591961564_b2d8d250e2 activity;
    final AudioItem item;

    Audioplayer_1591961564_b2d8d250e2$ShowTrackWithoutInfo(final Audioplayer_1591961564_b2d8d250e2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the TrackInfo callback with every tag empty.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.infoLocation = item.title;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // With infoTitle empty, applyTrackInfo falls back to infoLocation, so an item titled
        // "Waves" shows "Waves" as the dialog title.
        Audioplayer_1591961564_b2d8d250e2.applyTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
