package com.ixlerel.dev6517.app784465;

import android.app.PendingIntent;

/**
 * The offline cache of remote tracks: each URL has an item with its saved file, state and saved
 * playback position.
 */
public interface CacheController {

    /** Told when an item's state changes. */
    interface StatusListener {
        void onStatusChanged(String fileName, CacheItem.CacheItemState status);
    }

    /** Keeps the playback position, in ms, of the item's track. */
    void setItemSize(String fromUrl, int itemSize);

    void setItemStatusAndSize(String fromUrl, int itemSize, CacheItem.CacheItemState status);

    void setItemStatus(String fromUrl, CacheItem.CacheItemState status);

    /** Marks whether the item's file is saved. */
    void setItemFlag(String fromUrl, boolean value);

    boolean downloadFile(String fromUrl);

    boolean startDownload(String fromUrl, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent);

    boolean deleteCachedFile(String key);

    String getCacheDirectory();

    CacheItem getItem(String fromUrl);

    boolean contains(String fromUrl);

    /** True when the item's file is saved. */
    boolean isFile(String fromUrl);

    String getPath(String fromUrl);

    String getFileName(String url);

    /** Merges a cache file of an earlier version into the current cache, then deletes it. */
    void prefetchCache(String fileName);

    /** Makes the named cache file the current one. */
    void selectFile(String fileName);
}
