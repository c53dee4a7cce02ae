/*
 * Receives the outcome of a page fetch for one audio item. A loaded result goes to the activity's
 * showTrackInfo together with that item, and a failure's text is kept only for some codes.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961271_9df24f96fd$LoadListener implements HtmlFetchTask.LoadListener {
  final Audioplayer_1591961271_9df24f96fd activity;

  final AudioItem item;

  Audioplayer_1591961271_9df24f96fd$LoadListener(
      Audioplayer_1591961271_9df24f96fd activity,
      AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(LoadResult loadResult) {
    activity.showTrackInfo(item, loadResult);
  }

  @Override
  public final void onLoadFailed(String text, int loadState) {
    switch (loadState) {
      case -1:
      case -3:
        // This overwrites any earlier text, and the other codes leave lastBadHtml as it was.
        activity.lastBadHtml = text;
        break;

      case -4:
      case -2:
      case 0:
      default:
        break;
    }
  }
}
