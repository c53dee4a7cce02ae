package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961559_0fa6e6a383$TrackInfoHandler
  implements DialogCallback
{
  final Audioplayer_1591961559_0fa6e6a383 activity;
  final AudioItem item;

  Audioplayer_1591961559_0fa6e6a383$TrackInfoHandler(Audioplayer_1591961559_0fa6e6a383 paramAudioplayer_1591961559_0fa6e6a383, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1591961559_0fa6e6a383;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is dropped before dialog 2 is shown. A null TrackInfo gives empty artist, album and
    // year. All fields are set before updateTrackInfoView so the view shows them.
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.trackInfoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.activity.trackInfoArtist = paramTrackInfo.artist;
      this.activity.trackInfoAlbum = paramTrackInfo.album;
      this.activity.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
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
