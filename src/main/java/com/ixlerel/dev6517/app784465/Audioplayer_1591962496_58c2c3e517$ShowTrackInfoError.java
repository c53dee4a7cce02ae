/*
 * Runnable that closes the owner's dialog 3 and then shows a long toast saying the track info
 * could not be got.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591962496_58c2c3e517$ShowTrackInfoError
  implements Runnable
{

  final Audioplayer_1591962496_58c2c3e517 owner;

  Audioplayer_1591962496_58c2c3e517$ShowTrackInfoError(Audioplayer_1591962496_58c2c3e517 audioplayer_1591962496_58c2c3e517)
  {
    owner = audioplayer_1591962496_58c2c3e517;
  }

  @Override
  public final void run()
  {
    // Closed first so dialog 3 does not stay open under the toast.
    owner.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
