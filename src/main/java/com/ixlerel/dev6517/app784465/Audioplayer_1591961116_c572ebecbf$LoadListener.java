/*
 * Passes the result of an HTML fetch for one audio item back to its activity: a success calls
 * showTrackInfo with the stored item, and a failure can only record the URL in lastBadHtml.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961116_c572ebecbf$LoadListener
  implements HtmlFetchTask.LoadListener
{
  final Audioplayer_1591961116_c572ebecbf activity;
  final AudioItem item;
  
  Audioplayer_1591961116_c572ebecbf$LoadListener(Audioplayer_1591961116_c572ebecbf activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(LoadResult result)
  {
    // Uses the item fixed at construction, so each listener serves one item.
    this.activity.showTrackInfo(this.item, result);
  }
  
  /**
   * Only directions -3 and -1 update lastBadHtml. Any other value leaves it unchanged.
   */
  @Override
  public final void onLoadFailed(String locationUrl, int direction)
  {
    if ((direction == -3) || (direction == -1)) {
      this.activity.lastBadHtml = locationUrl;
    }
  }
}
