/*
 * Sends a loaded result for the held item to the activity's showTrackInfo. A failed load stores
 * its message in lastBadHtml only for codes -3 and -1.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962475_9a77f29a6a$LoadListener implements HtmlFetchTask.LoadListener
{
	final com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity;
	final com.ixlerel.dev6517.app784465.AudioItem item;

	@Override
	public final void onLoaded(com.ixlerel.dev6517.app784465.LoadResult loadresult)
	{
		activity.showTrackInfo(item, loadresult);
	}

	@Override
	public final void onLoadFailed(String s, int i)
	{
		// Any other code leaves lastBadHtml unchanged.
		if (i == -3 || i == -1)
			activity.lastBadHtml = s;
	}
	
	Audioplayer_1591962475_9a77f29a6a$LoadListener(com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
}
