/*
 * Runnable that removes its screen's dialog 3 and then shows the unable_to_get_track_info string
 * as a long toast.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961111_9d4514ea53$ShowTrackInfoError
  implements Runnable
{
  final Audioplayer_1591961111_9d4514ea53 activity;

  Audioplayer_1591961111_9d4514ea53$ShowTrackInfoError(Audioplayer_1591961111_9d4514ea53 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
