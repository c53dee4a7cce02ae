/*
 * Closes dialog 3 of the activity and shows the unable_to_get_track_info message in a toast; none
 * of the activity's track info fields change.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961559_0fa6e6a383$ShowTrackInfoError
  implements Runnable
{
  final Audioplayer_1591961559_0fa6e6a383 activity;

  Audioplayer_1591961559_0fa6e6a383$ShowTrackInfoError(Audioplayer_1591961559_0fa6e6a383 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
