package com.ixlerel.dev6517.app784465;

/**
 * Load listener for one audio item. It passes the load result to the activity together with that
 * item.
 */
final class Audioplayer_1591961111_9d4514ea53$LoadListener
  implements HtmlFetchTask.LoadListener
{
  final Audioplayer_1591961111_9d4514ea53 activity;
  final AudioItem item;

  Audioplayer_1591961111_9d4514ea53$LoadListener(Audioplayer_1591961111_9d4514ea53 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer;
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
    // Only codes -3 and -1 store the message in lastBadHtml. Other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.lastBadHtml = paramString;
  }
}
