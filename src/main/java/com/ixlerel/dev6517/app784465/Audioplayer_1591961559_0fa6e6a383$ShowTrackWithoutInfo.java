/*
 * Closes dialog 3 and resets the activity's track info through clearTrackInfo. It then writes the
 * captured item's title and description, with empty strings for artist, album, year and shoutcast.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961559_0fa6e6a383$ShowTrackWithoutInfo
  implements Runnable
{
  final Audioplayer_1591961559_0fa6e6a383 activity;
  final AudioItem item;

  Audioplayer_1591961559_0fa6e6a383$ShowTrackWithoutInfo(Audioplayer_1591961559_0fa6e6a383 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Shows dialog 2 with only the item's title and description.
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    // updateTrackInfoView copies these fields into the dialog, so it must follow every assignment
    // above.
    this.activity.updateTrackInfoView();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
