/*
 * Error path for track info: run removes dialog 3 and reports the failure in a long toast, without
 * touching the track fields or opening dialog 2.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961137_c55d9713b7$ShowTrackInfoError implements Runnable {
    final Audioplayer_1591961137_c55d9713b7 owner;

    Audioplayer_1591961137_c55d9713b7$ShowTrackInfoError(Audioplayer_1591961137_c55d9713b7 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The owner activity serves as the toast's Context.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
