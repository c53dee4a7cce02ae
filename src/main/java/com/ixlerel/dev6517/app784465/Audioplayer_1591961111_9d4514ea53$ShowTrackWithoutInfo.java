/*
 * Runnable that shows dialog 2 for an item without looked-up details. It removes dialog 3, clears
 * the pending task and item, and fills the info fields with the item's title and description,
 * leaving every other field empty.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961111_9d4514ea53$ShowTrackWithoutInfo
  implements Runnable
{
  final Audioplayer_1591961111_9d4514ea53 activity;
  final AudioItem item;

  Audioplayer_1591961111_9d4514ea53$ShowTrackWithoutInfo(Audioplayer_1591961111_9d4514ea53 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.infoTask = null;
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    // The flag is set before showDialog(2), so it already reads true when that call runs.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
