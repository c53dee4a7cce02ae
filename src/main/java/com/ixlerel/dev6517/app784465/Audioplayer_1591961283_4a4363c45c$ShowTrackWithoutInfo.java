/*
 * Runnable that fills the outer activity's track fields from the AudioItem alone, blanking artist,
 * album, genre and comment, then refreshes the views and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev6517.app784465;

// Shows the track dialog with only the item's own data.
final class Audioplayer_1591961283_4a4363c45c$ShowTrackWithoutInfo
    implements Runnable
{

    final Audioplayer_1591961283_4a4363c45c outer;
    final AudioItem item;

    Audioplayer_1591961283_4a4363c45c$ShowTrackWithoutInfo(Audioplayer_1591961283_4a4363c45c outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The fields are cleared and set before updateTrackInfoViews and showDialog, so the views
        // and the dialog show this item and nothing left from an earlier one.
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1591961283_4a4363c45c.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
