package com.ixlerel.dev6517.app784465;

import java.util.Locale;

/**
 * Formats a time in ms as "m:ss", or "h:mm:ss" from an hour on.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    static String format(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600, minutes = seconds / 60 % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
