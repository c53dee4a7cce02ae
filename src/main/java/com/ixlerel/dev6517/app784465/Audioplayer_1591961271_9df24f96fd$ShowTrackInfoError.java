/*
 * Closes dialog 3 on the activity it holds, then shows a long toast that the track info could not
 * be got.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961271_9df24f96fd$ShowTrackInfoError implements Runnable {
  final Audioplayer_1591961271_9df24f96fd activity;

  Audioplayer_1591961271_9df24f96fd$ShowTrackInfoError(Audioplayer_1591961271_9df24f96fd activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
