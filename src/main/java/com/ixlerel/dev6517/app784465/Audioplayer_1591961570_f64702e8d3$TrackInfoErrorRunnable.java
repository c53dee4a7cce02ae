/*
 * Hides loading dialog 3 on the owner, then shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961570_f64702e8d3$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1591961570_f64702e8d3 owner;

    Audioplayer_1591961570_f64702e8d3$TrackInfoErrorRunnable(Audioplayer_1591961570_f64702e8d3 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Hide the loading dialog
        owner.removeDialog(3);

        // The owner serves as the toast's Context.
        Toast.makeText(owner,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
