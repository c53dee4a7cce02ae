package com.ixlerel.dev6517.app784465;

import java.io.Serializable;

/**
 * A remote track in the cache: the name of its file in the cache directory, whether that file is
 * saved, its state, and its saved playback position.
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum CacheItemState {NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED}

    private static final CacheItem EMPTY = new CacheItem("");

    public final String fileName;
    public CacheItemState state = CacheItemState.NONE;
    /** The file is saved. */
    public boolean pinned;
    /** The playback position, in ms. */
    public int size;

    public CacheItem(String fileName) {
        this.fileName = fileName;
    }

    public static CacheItem empty() {
        return EMPTY;
    }
}
