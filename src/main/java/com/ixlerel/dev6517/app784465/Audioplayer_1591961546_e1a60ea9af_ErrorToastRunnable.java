/*
 * Closes dialog 3 on the outer activity and shows a long toast saying track info could not be
 * fetched.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961546_e1a60ea9af_ErrorToastRunnable implements Runnable {

    final Audioplayer_1591961546_e1a60ea9af outer;

    Audioplayer_1591961546_e1a60ea9af_ErrorToastRunnable(Audioplayer_1591961546_e1a60ea9af outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
