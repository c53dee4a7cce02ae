/*
 * Fills and shows the track info dialog once a file's tags are read. Dialog 3 is removed, and the
 * title and description come from the item. Artist, album and genre come from the tags when they
 * are present.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961271_9df24f96fd$TrackInfoHandler implements DialogCallback {
  final Audioplayer_1591961271_9df24f96fd activity;

  final AudioItem item;

  Audioplayer_1591961271_9df24f96fd$TrackInfoHandler(
      Audioplayer_1591961271_9df24f96fd activity,
      AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.clearTrackInfo();
    activity.trackInfoTitle = item.title;
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoGenre = trackInfo.genre;
    } else {
      // Null tags give blank strings, not nulls, for these three fields.
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoGenre = "";
    }

    activity.trackInfoComment = "";
    activity.trackInfoArtwork = item.description;
    activity.loadTrackInfoArtwork();
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
