package com.ixlerel.dev6517.app784465;

/**
 * Fills the track-info fields for the captured item, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1591961271_9df24f96fd$TrackInfoHandler implements DialogCallback {
  final Audioplayer_1591961271_9df24f96fd this$0;

  final AudioItem val$item;

  Audioplayer_1591961271_9df24f96fd$TrackInfoHandler(
      Audioplayer_1591961271_9df24f96fd activity,
      AudioItem item) {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(3);
    this$0.clearTrackInfo();
    this$0.trackInfoTitle = val$item.title;
    if (trackInfo != null) {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoGenre = trackInfo.genre;
    } else {
      // Blanks are written so that values from an earlier item don't carry over.
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoGenre = "";
    }

    this$0.trackInfoComment = "";
    this$0.trackInfoArtwork = val$item.description;
    this$0.loadTrackInfoArtwork();
    // Set after every field is filled and before the dialog is shown.
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
