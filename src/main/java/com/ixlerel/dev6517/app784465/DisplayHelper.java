package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Column sizing for grids: the preferred width is the display's shorter side, so a wider screen
 * gets more columns.
 */
final class DisplayHelper {

    private DisplayHelper() {
    }

    static boolean isAdaptiveColumns(Context context) {
        return true;
    }

    static int getColumnWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
