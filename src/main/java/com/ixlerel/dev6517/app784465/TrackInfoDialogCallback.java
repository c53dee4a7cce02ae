/*
 * Fills the owner's track-info fields once a lookup finishes. It closes dialog 3, clears the
 * pending task and item, copies the title and description from the item and the artist, album and
 * year from the result, then opens dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class TrackInfoDialogCallback
implements DialogCallback
{
    final Audioplayer_1591961276_1dba5a7e7e owner;
    final AudioItem item;

    TrackInfoDialogCallback(Audioplayer_1591961276_1dba5a7e7e owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

@Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.gettingTrackItem = null;
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        }
        else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
