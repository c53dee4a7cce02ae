package com.ixlerel.dev6517.app784465;

import android.widget.Toast;

final class Audioplayer_1591962469_94f2fe7b43$ShowTrackInfoError implements Runnable {
    final Audioplayer_1591962469_94f2fe7b43 this$0;
    
    Audioplayer_1591962469_94f2fe7b43$ShowTrackInfoError(final Audioplayer_1591962469_94f2fe7b43 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
