package com.ixlerel.dev6517.app784465;

/**
 * Shows the item's own title and description with no lookup data, clearing every other field.
 */
final class Audioplayer_1591962475_9a77f29a6a$ShowTrackWithoutInfo implements Runnable
{
	final com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a this$0;
	final com.ixlerel.dev6517.app784465.AudioItem val$item;

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		this$0.pendingMetadataTask = null;
		this$0.pendingAudioItem = null;
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
	
	Audioplayer_1591962475_9a77f29a6a$ShowTrackWithoutInfo(com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a this$1, com.ixlerel.dev6517.app784465.AudioItem val$item)
	{
		this$0 = this$1;
		this.val$item = val$item;
	}
}
