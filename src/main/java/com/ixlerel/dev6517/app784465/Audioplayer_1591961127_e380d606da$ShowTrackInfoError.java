/*
 * Runnable that reports a failed track info lookup by removing dialog 3 and then showing a long
 * toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961127_e380d606da$ShowTrackInfoError implements Runnable {
    final Audioplayer_1591961127_e380d606da activity;

    Audioplayer_1591961127_e380d606da$ShowTrackInfoError(Audioplayer_1591961127_e380d606da activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Track fields and trackInfoReady are left untouched. The duration 1 is Toast.LENGTH_LONG.
        this.activity.removeDialog(3);
        // makeText only builds the toast, and show() is what queues it for display.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
