/*
 * Sends one audio item's stream status to the owning screen's showTrackInfo, and keeps the URL of
 * a stream whose status page failed.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962496_58c2c3e517$LoadListener implements HtmlFetchTask.LoadListener
{

  final Audioplayer_1591962496_58c2c3e517 owner;
  final AudioItem item;

  Audioplayer_1591962496_58c2c3e517$LoadListener(Audioplayer_1591962496_58c2c3e517 audioplayer_1591962496_58c2c3e517, AudioItem audioitem)
  {
    this.owner = audioplayer_1591962496_58c2c3e517;
    item = audioitem;
  }

  @Override
  public final void onLoaded(LoadResult loadresult)
  {
    owner.showTrackInfo(item, loadresult);
  }

  @Override
  public final void onLoadFailed(String content, int errorCode)
  {
    // These are HtmlFetchTask's UNREACHABLE and NOT_A_STATUS_PAGE codes, and content is then the
    // stream's URL.
    if(errorCode == -3 || errorCode == -1)
      owner.lastBadHtml = content;
  }
}
