/*
 * Fallback for an item whose tags cannot be read. run resets the owner's fields so that only the
 * title and description come from the item and the rest are blank, pushes them into the dialog and
 * shows dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961137_c55d9713b7$ShowTrackWithoutInfo implements Runnable {
    final Audioplayer_1591961137_c55d9713b7 owner;
    final AudioItem item;

    Audioplayer_1591961137_c55d9713b7$ShowTrackWithoutInfo(Audioplayer_1591961137_c55d9713b7 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackComment = "";
        owner.trackNotes = "";
        owner.trackPath = item.description;
        // Must come after the field writes, since applyTrackInfo reads the fields at call time.
        Audioplayer_1591961137_c55d9713b7.applyTrackInfo(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
