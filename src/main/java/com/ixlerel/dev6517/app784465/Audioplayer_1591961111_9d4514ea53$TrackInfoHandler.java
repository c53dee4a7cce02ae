/*
 * Callback that fills its screen's track info fields from a TrackInfo result and the item, then
 * shows dialog 2. Before that it removes dialog 3 and clears the pending task and item.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961111_9d4514ea53$TrackInfoHandler
  implements DialogCallback
{
  final Audioplayer_1591961111_9d4514ea53 activity;
  final AudioItem item;

  Audioplayer_1591961111_9d4514ea53$TrackInfoHandler(Audioplayer_1591961111_9d4514ea53 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.activity.removeDialog(3);
    this.activity.infoTask = null;
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.item.title;
    // A null result sets artist, album and year to empty strings rather than null, the same values
    // ShowTrackWithoutInfo uses.
    if (info != null)
    {
      this.activity.trackInfoArtist = info.artist;
      this.activity.trackInfoAlbum = info.album;
      this.activity.trackInfoYear = info.year;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    // This is reset on every result, so a scroll offset left over from an earlier track is not
    // reused.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
