/*
 * Fills the activity's track info fields from an item and its tags, then swaps dialog 3 for dialog
 * 2. It clears the pending metadata task and item, and takes the title and description from the
 * item. Artist, album and year come from the tags, or become empty strings when the tags are null.
 * The shoutcast field is blanked and the scroll position is reset to 0.
 */
package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591962475_9a77f29a6a$TrackInfoHandler implements com.ixlerel.dev6517.app784465.DialogCallback
{
	final com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity;
	final com.ixlerel.dev6517.app784465.AudioItem item;

	@Override
	public final void onTrackInfo(com.ixlerel.dev6517.app784465.TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		activity.pendingMetadataTask = null;
		activity.pendingAudioItem = null;
		activity.trackInfoTitle = item.title;
		if (trackinfo != null)
		{
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
	Audioplayer_1591962475_9a77f29a6a$TrackInfoHandler(com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity, com.ixlerel.dev6517.app784465.AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
}
