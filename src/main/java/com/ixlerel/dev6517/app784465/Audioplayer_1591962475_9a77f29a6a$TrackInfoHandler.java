package com.ixlerel.dev6517.app784465;

/**
 * Shows the lookup result for the captured item once dialog 3 has closed.
 */
final class Audioplayer_1591962475_9a77f29a6a$TrackInfoHandler implements com.ixlerel.dev6517.app784465.DialogCallback
{
	final com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a this$0;
	final com.ixlerel.dev6517.app784465.AudioItem val$item;

	@Override
	public final void onTrackInfo(com.ixlerel.dev6517.app784465.TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		this$0.pendingMetadataTask = null;
		this$0.pendingAudioItem = null;
		this$0.trackInfoTitle = val$item.title;
		// With a null result the fields are set to empty strings, so values from an earlier track
		// never show.
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		// Always cleared, whether or not a result arrived.
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
	
	Audioplayer_1591962475_9a77f29a6a$TrackInfoHandler(com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a this$1, com.ixlerel.dev6517.app784465.AudioItem val$item)
	{
		this$0 = this$1;
		this.val$item = val$item;
	}
}
