/*
 * Receives one audio item's tags and fills the owner's track fields from them. It then calls
 * applyTrackInfo on the owner, sets showingTrackInfo and shows dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962496_58c2c3e517$TrackInfoHandler implements DialogCallback
{

  final Audioplayer_1591962496_58c2c3e517 owner;
  final AudioItem item;

  Audioplayer_1591962496_58c2c3e517$TrackInfoHandler(Audioplayer_1591962496_58c2c3e517 audioplayer_1591962496_58c2c3e517, AudioItem audioitem)
  {
    this.owner = audioplayer_1591962496_58c2c3e517;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo)
  {
    owner.removeDialog(3);
    owner.clearTrackInfo();
    owner.trackTitle = item.title;
    // Null means the tags could not be read; the three tag fields then hold empty strings, not
    // null.
    if(trackinfo != null)
    {
      owner.trackArtist = trackinfo.artist;
      owner.trackAlbum = trackinfo.album;
      owner.trackYear = trackinfo.year;
    } else
    {
      owner.trackArtist = "";
      owner.trackAlbum = "";
      owner.trackYear = "";
    }
    owner.trackShoutcast = "";
    owner.trackDescription = item.description;
    Audioplayer_1591962496_58c2c3e517.applyTrackInfo(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
