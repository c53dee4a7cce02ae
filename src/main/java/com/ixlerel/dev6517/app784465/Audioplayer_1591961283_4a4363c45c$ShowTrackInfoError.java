/*
 * Runnable that removes dialog 3 on the outer activity and shows a long toast saying the track
 * info could not be fetched.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591961283_4a4363c45c$ShowTrackInfoError
    implements Runnable
{

    final Audioplayer_1591961283_4a4363c45c outer;

    Audioplayer_1591961283_4a4363c45c$ShowTrackInfoError(Audioplayer_1591961283_4a4363c45c outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
