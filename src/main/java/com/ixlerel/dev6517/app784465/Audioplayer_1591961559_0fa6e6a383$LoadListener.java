/*
 * Passes a loaded page result for one item to the activity's showTrackInfo. On failure it keeps
 * the text in lastBadHtml only for codes -3 and -1.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961559_0fa6e6a383$LoadListener
  implements HtmlFetchTask.LoadListener
{
  final Audioplayer_1591961559_0fa6e6a383 activity;
  final AudioItem item;

  Audioplayer_1591961559_0fa6e6a383$LoadListener(Audioplayer_1591961559_0fa6e6a383 activity, AudioItem item)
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
    if ((code == -3) || (code == -1))
      this.activity.lastBadHtml = url;
  }
}
