/*
 * Callback that, once a TrackInfo arrives, removes dialog 3 and resets its screen's info fields.
 * It then refills them from the result and the item, passes them to the dialog through
 * applyTrackInfo, and shows dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961116_c572ebecbf$TrackInfoHandler
  implements DialogCallback
{
  final Audioplayer_1591961116_c572ebecbf activity;
  final AudioItem item;
  
  Audioplayer_1591961116_c572ebecbf$TrackInfoHandler(Audioplayer_1591961116_c572ebecbf activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo result)
  {
    this.activity.removeDialog(3);
    // This runs before any field is assigned, so the assignments below are the values that
    // applyTrackInfo reads.
    this.activity.clearTrackInfo();
    this.activity.infoTitle = this.item.title;
    String str = "";
    // From the result, infoName takes the artist, infoPerformer the album and infoDetails the
    // year. A null result makes all three the empty str.
    if (result != null)
    {
      this.activity.infoName = result.artist;
      this.activity.infoPerformer = result.album;
      this.activity.infoDetails = result.year;
    }
    else
    {
      this.activity.infoName = str;
      this.activity.infoPerformer = str;
      this.activity.infoDetails = str;
    }
    this.activity.infoComment = str;
    this.activity.infoDescription = this.item.description;
    // All info fields are set before they are applied to the dialog. Dialog 3 is removed before
    // dialog 2 is shown.
    Audioplayer_1591961116_c572ebecbf.applyTrackInfo(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
