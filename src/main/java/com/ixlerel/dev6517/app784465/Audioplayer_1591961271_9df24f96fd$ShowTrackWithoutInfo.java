package com.ixlerel.dev6517.app784465;

/**
 * Same result as a null trackInfo: the title and artwork come from the item and every other field
 * is blank.
 */
final class Audioplayer_1591961271_9df24f96fd$ShowTrackWithoutInfo implements Runnable {
  final Audioplayer_1591961271_9df24f96fd this$0;

  final AudioItem val$item;

  Audioplayer_1591961271_9df24f96fd$ShowTrackWithoutInfo(
      Audioplayer_1591961271_9df24f96fd activity,
      AudioItem item) {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    this$0.clearTrackInfo();
    this$0.trackInfoTitle = val$item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoGenre = "";
    this$0.trackInfoComment = "";
    this$0.trackInfoArtwork = val$item.description;
    this$0.loadTrackInfoArtwork();
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
