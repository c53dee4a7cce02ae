/*
 * Shows the captured item in dialog 2 without tag data. It closes dialog 3, drops the pending task
 * and item, and fills title and description from the item with the other tags empty. It also
 * resets the scroll offset to 0.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962481_ed76d0699c$ShowTrackWithoutInfo implements Runnable {
    final /* synthetic */ Audioplayer_1591962481_ed76d0699c activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1591962481_ed76d0699c$ShowTrackWithoutInfo(Audioplayer_1591962481_ed76d0699c audioplayer_1591962481_ed76d0699c, AudioItem audioItem) {
        this.activity = audioplayer_1591962481_ed76d0699c;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), matching the order in this activity's lookup
        // result handler.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
