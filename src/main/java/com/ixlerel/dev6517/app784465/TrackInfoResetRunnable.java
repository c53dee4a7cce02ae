/*
 * Opens the track-info dialog for an item using only its title and description. It closes dialog
 * 3, clears the pending task and item, blanks artist, album, year and shoutcast, resets the scroll
 * to the top and shows dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class TrackInfoResetRunnable
implements Runnable
{
    final Audioplayer_1591961276_1dba5a7e7e owner;
    final AudioItem item;

    TrackInfoResetRunnable(Audioplayer_1591961276_1dba5a7e7e owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

@Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.gettingTrackItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
