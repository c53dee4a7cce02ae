/*
 * Shows the track info dialog with only the item's title and description, leaving artist, album,
 * genre and comment blank.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961271_9df24f96fd$ShowTrackWithoutInfo implements Runnable {
  final Audioplayer_1591961271_9df24f96fd activity;

  final AudioItem item;

  Audioplayer_1591961271_9df24f96fd$ShowTrackWithoutInfo(
      Audioplayer_1591961271_9df24f96fd activity,
      AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.clearTrackInfo();
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoGenre = "";
    activity.trackInfoComment = "";
    activity.trackInfoArtwork = item.description;
    // Runs after every field is set, because it copies those fields into the dialog through
    // setTrackInfo.
    activity.loadTrackInfoArtwork();
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
