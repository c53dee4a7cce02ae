package com.ixlerel.dev6517.app784465;

/**
 * Passes the track info loader result for the item captured at construction to the activity.
 */
final class Audioplayer_1591961559_0fa6e6a383$LoadListener
  implements HtmlFetchTask.LoadListener
{
  final Audioplayer_1591961559_0fa6e6a383 activity;
  final AudioItem item;

  Audioplayer_1591961559_0fa6e6a383$LoadListener(Audioplayer_1591961559_0fa6e6a383 paramAudioplayer_1591961559_0fa6e6a383, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1591961559_0fa6e6a383;
    this.item = paramAudioItem;
  }

  @Override
  public final void onLoaded(LoadResult paramLoadResult)
  {
    this.activity.showTrackInfo(this.item, paramLoadResult);
  }

  @Override
  public final void onLoadFailed(String paramString, int paramInt)
  {
    // Only codes -3 and -1 record the string. Other error codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.lastBadHtml = paramString;
  }
}
