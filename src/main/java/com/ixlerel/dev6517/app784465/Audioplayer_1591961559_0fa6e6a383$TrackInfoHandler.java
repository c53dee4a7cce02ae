/*
 * Fills the activity's track info fields once tags are read and opens dialog 2 in place of dialog
 * 3. The title and description always come from the item, and the shoutcast field is always blank.
 * Artist, album and year come from the tags.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961559_0fa6e6a383$TrackInfoHandler
  implements DialogCallback
{
  final Audioplayer_1591961559_0fa6e6a383 activity;
  final AudioItem item;

  Audioplayer_1591961559_0fa6e6a383$TrackInfoHandler(Audioplayer_1591961559_0fa6e6a383 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.trackInfoTitle = this.item.title;
    if (info != null)
    {
      this.activity.trackInfoArtist = info.artist;
      this.activity.trackInfoAlbum = info.album;
      this.activity.trackInfoYear = info.year;
    }
    else
    {
      // A null info gives empty strings rather than nulls for these three fields.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.updateTrackInfoView();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
