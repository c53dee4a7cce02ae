/*
 * Removes dialog 3 from the activity it holds, then shows a long toast that the track info could
 * not be got.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591962475_9a77f29a6a$ShowTrackInfoError implements Runnable
{
	final com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity;

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	Audioplayer_1591962475_9a77f29a6a$ShowTrackInfoError(com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a activity)
	{
		this.activity = activity;
	}
}
