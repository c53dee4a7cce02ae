/*
 * Posted when dialog 3 is prepared with no pending item; it closes that progress dialog and shows
 * a long toast saying the track info could not be got.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591962501_678ff97037$ShowTrackInfoError implements Runnable {

	final Audioplayer_1591962501_678ff97037 owner;

	Audioplayer_1591962501_678ff97037$ShowTrackInfoError(Audioplayer_1591962501_678ff97037 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
