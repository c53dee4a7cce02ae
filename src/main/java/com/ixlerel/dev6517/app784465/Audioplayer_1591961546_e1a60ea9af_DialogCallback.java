/*
 * Once track info arrives, closes dialog 3, fills the outer activity's title, artist, album,
 * genre, composer and path from the item and the info, opens the data source, and shows dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961546_e1a60ea9af_DialogCallback implements DialogCallback {

    final Audioplayer_1591961546_e1a60ea9af outer;
    final AudioItem item;

    Audioplayer_1591961546_e1a60ea9af_DialogCallback(Audioplayer_1591961546_e1a60ea9af outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.title = item.title;
        if (ti != null) {
            outer.artist = ti.artist;
            outer.album = ti.album;
            outer.genre = ti.genre;
        } else {
            outer.artist = "";
            outer.album = "";
            outer.genre = "";
        }
        outer.composer = "";
        outer.path = item.description;
        outer.openDataSource();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
