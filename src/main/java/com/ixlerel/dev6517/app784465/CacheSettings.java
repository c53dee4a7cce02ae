package com.ixlerel.dev6517.app784465;

import android.os.Environment;

/**
 * The app's cache settings: saved tracks are kept, queued ones download by themselves, and the
 * cache is usable while external storage is mounted.
 */
final class CacheSettings {

    private CacheSettings() {
    }

    /** A saved track counts only while this is on and its file exists. */
    static boolean isCacheEnabled() {
        return true;
    }

    /** Queued tracks download without being asked again. */
    static boolean isAutoDownloadEnabled() {
        return true;
    }

    static boolean isCacheAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
