/*
 * Error runnable for track info. It closes the progress dialog and shows a long failure toast, and
 * it leaves the track fields and showingTrackInfo as they are.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961554_0db9990da4$ShowTrackInfoError implements Runnable {
    final Audioplayer_1591961554_0db9990da4 activity;

    Audioplayer_1591961554_0db9990da4$ShowTrackInfoError(final Audioplayer_1591961554_0db9990da4 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Uses the activity's DIALOG_PROGRESS constant where the other activities pass the number
        // 3.
        this.activity.removeDialog(Audioplayer_1591961554_0db9990da4.DIALOG_PROGRESS);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
