/*
 * Runnable that shows dialog 2 for an item that has no looked-up details. Title and description
 * come from the item, while artist, album, genre and comment stay empty; applyTrackInfo passes
 * them into the dialog before it is shown.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961127_e380d606da$ShowTrackWithoutInfo implements Runnable {
    final Audioplayer_1591961127_e380d606da activity;
    final AudioItem item;

    Audioplayer_1591961127_e380d606da$ShowTrackWithoutInfo(Audioplayer_1591961127_e380d606da activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fallback used when no track info is available.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        // Despite its name, trackPath receives the item's description here, not a file path.
        this.activity.trackPath = this.item.description;
        Audioplayer_1591961127_e380d606da.applyTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
