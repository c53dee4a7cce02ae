/*
 * Shows track details without fetched info: closes dialog 3, sets the title and path from the
 * item, blanks the other fields, opens the data source and shows dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961546_e1a60ea9af_ShowDialogRunnable implements Runnable {

    final Audioplayer_1591961546_e1a60ea9af outer;
    final AudioItem item;

    Audioplayer_1591961546_e1a60ea9af_ShowDialogRunnable(Audioplayer_1591961546_e1a60ea9af outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.title = item.title;
        outer.artist = "";
        outer.album = "";
        outer.genre = "";
        outer.composer = "";
        outer.path = item.description;
        // Called only after every field is set, so it works with the values for this item rather
        // than ones left from an earlier track.
        outer.openDataSource();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
