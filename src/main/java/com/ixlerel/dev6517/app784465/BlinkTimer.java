package com.ixlerel.dev6517.app784465;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its tick every half second on the main thread between start and stop; starting it again
 * keeps one schedule.
 */
final class BlinkTimer {

    private static final long PERIOD_MILLIS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loop;

    BlinkTimer(final Runnable tick) {
        loop = new Runnable() {
            @Override
            public void run() {
                tick.run();
                handler.postDelayed(this, PERIOD_MILLIS);
            }
        };
    }

    void start() {
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, PERIOD_MILLIS);
    }

    void stop() {
        handler.removeCallbacks(loop);
    }
}
