/*
 * Callback that copies a TrackInfo result into the outer activity's track fields, then refreshes
 * the views and replaces dialog 3 with dialog 2, with the same steps as the runnable that shows a
 * track without info.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961283_4a4363c45c$TrackInfoHandler
    implements DialogCallback
{

    final Audioplayer_1591961283_4a4363c45c outer;
    final AudioItem item;

    Audioplayer_1591961283_4a4363c45c$TrackInfoHandler(Audioplayer_1591961283_4a4363c45c outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        // A null trackinfo is treated as no data: artist, album and genre become empty strings,
        // not null.
        if(trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackGenre = trackinfo.genre;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        // Only artist, album and genre come from trackinfo; the comment stays empty and the
        // description comes from the item.
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1591961283_4a4363c45c.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
