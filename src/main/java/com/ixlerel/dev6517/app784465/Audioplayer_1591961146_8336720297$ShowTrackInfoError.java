/*
 * Closes dialog 3 on the activity it holds, then shows a long toast saying the track info could
 * not be got.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961146_8336720297$ShowTrackInfoError implements Runnable {

    /**
     * Set once by the constructor; both the dialog removal and the toast use it.
     */
    final Audioplayer_1591961146_8336720297 activity;

    Audioplayer_1591961146_8336720297$ShowTrackInfoError(Audioplayer_1591961146_8336720297 activity)
    {
        this.activity = activity;
        return;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        return;
    }
}
