/*
 * Runnable that follows the same steps as TrackInfoHandler's null-result path: it closes dialog 3,
 * resets earlier info with clearTrackInfo, sets the activity's info fields, applies them and then
 * opens dialog 2.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961116_c572ebecbf$ShowTrackWithoutInfo
  implements Runnable
{
  final Audioplayer_1591961116_c572ebecbf activity;
  final AudioItem item;
  
  Audioplayer_1591961116_c572ebecbf$ShowTrackWithoutInfo(Audioplayer_1591961116_c572ebecbf activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  /**
   * Shows the item's own title and description with every other field empty.
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.infoTitle = this.item.title;
    this.activity.infoName = "";
    this.activity.infoPerformer = "";
    this.activity.infoDetails = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    // applyTrackInfo reads the info fields, so it has to run after all six are assigned.
    Audioplayer_1591961116_c572ebecbf.applyTrackInfo(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
