/*
 * Removes dialog 3 from the activity it holds and shows a long toast saying the track info could
 * not be got.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961564_b2d8d250e2$ShowTrackInfoError implements Runnable {
    final Audioplayer_1591961564_b2d8d250e2 activity;

    Audioplayer_1591961564_b2d8d250e2$ShowTrackInfoError(final Audioplayer_1591961564_b2d8d250e2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
