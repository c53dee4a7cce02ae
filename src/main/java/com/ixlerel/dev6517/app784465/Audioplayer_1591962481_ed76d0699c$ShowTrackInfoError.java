/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast, using the activity as
 * the Context. No track info field changes.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591962481_ed76d0699c$ShowTrackInfoError implements Runnable {
    final /* synthetic */ Audioplayer_1591962481_ed76d0699c activity;

    Audioplayer_1591962481_ed76d0699c$ShowTrackInfoError(Audioplayer_1591962481_ed76d0699c audioplayer_1591962481_ed76d0699c) {
        this.activity = audioplayer_1591962481_ed76d0699c;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
