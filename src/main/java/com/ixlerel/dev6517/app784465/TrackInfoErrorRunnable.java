/*
 * On a failed track-info lookup, closes dialog 3 and shows the unable-to-get-track-info message as
 * a long toast.
 */
package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class TrackInfoErrorRunnable
implements Runnable
{
    final Audioplayer_1591961276_1dba5a7e7e owner;

    TrackInfoErrorRunnable(Audioplayer_1591961276_1dba5a7e7e owner)
    {
        this.owner = owner;
    }

@Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
