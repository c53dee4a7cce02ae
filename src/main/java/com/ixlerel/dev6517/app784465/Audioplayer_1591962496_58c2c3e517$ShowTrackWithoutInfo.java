/*
 * Runnable that closes dialog 3, fills the owner's six track fields from the item alone (title and
 * description, the rest empty), pushes them into the dialog through applyTrackInfo and shows
 * dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962496_58c2c3e517$ShowTrackWithoutInfo
  implements Runnable
{

  final Audioplayer_1591962496_58c2c3e517 owner;
  final AudioItem item;

  Audioplayer_1591962496_58c2c3e517$ShowTrackWithoutInfo(Audioplayer_1591962496_58c2c3e517 audioplayer_1591962496_58c2c3e517, AudioItem audioitem)
  {
    this.owner = audioplayer_1591962496_58c2c3e517;
    item = audioitem;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    // Used when no track info is available: artist, album and year are always left empty.
    owner.clearTrackInfo();
    owner.trackTitle = item.title;
    owner.trackArtist = "";
    owner.trackAlbum = "";
    owner.trackYear = "";
    owner.trackShoutcast = "";
    owner.trackDescription = item.description;
    // applyTrackInfo reads the fields, so they must all be set before this call.
    Audioplayer_1591962496_58c2c3e517.applyTrackInfo(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
