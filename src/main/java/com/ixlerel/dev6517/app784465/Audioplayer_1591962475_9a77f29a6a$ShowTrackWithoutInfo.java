/*
 * Writes the track info fields for the captured item, resets the scroll offset to 0, and opens
 * dialog 2 after closing dialog 3.
 */
package com.ixlerel.dev6517.app784465;

/**
 * Shows the item's own title and description with no lookup data, clearing every other field.
 */
final class Audioplayer_1591962475_9a77f29a6a$ShowTrackWithoutInfo implements Runnable
{
	final com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity;
	final com.ixlerel.dev6517.app784465.AudioItem item;

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// These two are cleared before any field is written, the same order this activity's lookup
		// result handler uses.
		activity.pendingMetadataTask = null;
		activity.pendingAudioItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
	Audioplayer_1591962475_9a77f29a6a$ShowTrackWithoutInfo(com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity, com.ixlerel.dev6517.app784465.AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
}
