package com.ixlerel.dev6517.app784465;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fresh PendingIntent request codes, so that a new PendingIntent never stands for an older one
 * with stale extras. Seeded from the clock to differ across process starts.
 */
final class RequestCodes {

    private static final AtomicInteger last = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);

    private RequestCodes() {
    }

    static int next() {
        return last.incrementAndGet();
    }
}
