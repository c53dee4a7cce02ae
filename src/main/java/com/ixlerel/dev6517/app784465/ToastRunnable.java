/*
 * Closes dialog 3 and reports that track info could not be fetched in a long toast.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Audioplayer_1591961288_b2f6bdcb6d activity;

    ToastRunnable(Audioplayer_1591961288_b2f6bdcb6d activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The activity serves as the Context the toast needs.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
