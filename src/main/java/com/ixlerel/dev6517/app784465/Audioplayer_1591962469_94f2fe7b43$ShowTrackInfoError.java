/*
 * Closes dialog 3 and shows the unable_to_get_track_info message in a toast. No track info field
 * or pending lookup reference is touched.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591962469_94f2fe7b43$ShowTrackInfoError implements Runnable {
    final Audioplayer_1591962469_94f2fe7b43 activity;
    
    Audioplayer_1591962469_94f2fe7b43$ShowTrackInfoError(final Audioplayer_1591962469_94f2fe7b43 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
