/*
 * Runnable that ends a track info request with no result: it removes dialog 3, then shows a long
 * toast saying track info could not be fetched, and sets no fields.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961116_c572ebecbf$ShowTrackInfoError
  implements Runnable
{
  final Audioplayer_1591961116_c572ebecbf activity;
  
  Audioplayer_1591961116_c572ebecbf$ShowTrackInfoError(Audioplayer_1591961116_c572ebecbf activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    this.activity.removeDialog(3);
    // 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the toast appears.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
