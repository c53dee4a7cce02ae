/*
 * Passes a fetched page for one track to the screen's showTrackInfo. When loading fails, it
 * records the URL in the screen's lastBadHtml, but only for codes -3 and -1.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961111_9d4514ea53$LoadListener
  implements HtmlFetchTask.LoadListener
{
  final Audioplayer_1591961111_9d4514ea53 activity;
  final AudioItem item;

  Audioplayer_1591961111_9d4514ea53$LoadListener(Audioplayer_1591961111_9d4514ea53 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(LoadResult result)
  {
    this.activity.showTrackInfo(this.item, result);
  }

  @Override
  public final void onLoadFailed(String url, int code)
  {
    // For any other code, lastBadHtml keeps its previous value.
    if ((code == -3) || (code == -1))
      this.activity.lastBadHtml = url;
  }
}
