/*
 * Closes dialog 3 and drops the activity's pending lookup task and item. It then opens dialog 2
 * showing only the captured item's title and description.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962469_94f2fe7b43$ShowTrackWithoutInfo implements Runnable {
    final Audioplayer_1591962469_94f2fe7b43 activity;
    final AudioItem item;
    
    Audioplayer_1591962469_94f2fe7b43$ShowTrackWithoutInfo(final Audioplayer_1591962469_94f2fe7b43 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        // Here setProperOrientation runs before showingTrackInfo is set, which is the reverse of
        // the order in the track info callback.
        this.activity.trackInfoTitle = this.item.title;
        // Artist, album, year and shoutcast are set to empty strings, so no value from an earlier
        // track remains.
        this.activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        // The stored scroll offset goes back to 0 before the dialog opens.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
