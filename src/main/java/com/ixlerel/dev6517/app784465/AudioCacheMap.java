package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache's items by URL, most recently used last. Past its capacity the least recently used
 * item is dropped and its file deleted.
 */
public class AudioCacheMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Told of each file that the map deletes. */
    public interface FileDeleteCallback {
        void onDelete(String key, String filePath, boolean ok);
    }

    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap(0, null);

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);
    public transient CacheController.StatusListener statusListener;
    public transient FileDeleteCallback deleteCallback;

    public AudioCacheMap(int capacity, FileDeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
    }

    /** The file that the current cache saved for a remote URL, or null. */
    static String getSavedFile(String url) {
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        if (cache == null || !cache.isFile(url)) {
            return null;
        }
        String path = cache.getPath(url);
        return new File(path).isFile() ? path : null;
    }

    /** Reads a map that write saved in the app's files; FileNotFoundException when there is none. */
    static AudioCacheMap read(Context context, String fileName) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return (AudioCacheMap) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    void write(Context context, String fileName) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        }
    }

    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /** The app's folder on external storage that holds the saved files. */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixlerel.dev6517.app784465/cache/audio").getPath();
    }

    /** A file name for the URL's file: its hash and the URL's extension. */
    public String createFileName(String url) {
        String last = url.substring(url.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String extension = dot >= 0 ? last.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
        return Integer.toHexString(url.hashCode()) + extension;
    }

    public synchronized void addItem(String url, String fileName) {
        CacheItem old = items.get(url);
        CacheItem item = new CacheItem(fileName);
        if (old != null) {
            item.state = old.state;
            item.size = old.size;
            item.pinned = old.pinned;
        }
        items.put(url, item);
        while (items.size() > capacity) {
            Iterator<Map.Entry<String, CacheItem>> eldest = items.entrySet().iterator();
            Map.Entry<String, CacheItem> entry = eldest.next();
            eldest.remove();
            File file = new File(getDirectory(), entry.getValue().fileName);
            if (file.exists()) {
                boolean ok = file.delete();
                if (deleteCallback != null) {
                    deleteCallback.onDelete(entry.getKey(), file.getPath(), ok);
                }
            }
        }
    }

    public synchronized void addAll(AudioCacheMap other) {
        for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
            if (!items.containsKey(entry.getKey())) {
                items.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public synchronized boolean contains(String url) {
        return url != null && items.containsKey(url);
    }

    public synchronized CacheItem getItem(String url) {
        CacheItem item = url != null ? items.get(url) : null;
        return item != null ? item : CacheItem.empty();
    }

    public CacheItem.CacheItemState getStatus(String url) {
        return getItem(url).state;
    }

    public String getFileName(String url) {
        return getItem(url).fileName;
    }

    /** True when the URL's file is saved. */
    public boolean isFile(String url) {
        return getItem(url).pinned;
    }

    /** Where the URL's file is, or would be, saved; empty for a URL that has no item. */
    public String getPath(String url) {
        return contains(url) ? new File(getDirectory(), getFileName(url)).getPath() : "";
    }

    /** Sets the URL's state, adding an item for a URL that has none. */
    public void setItemStatus(String url, CacheItem.CacheItemState status) {
        CacheItem item;
        synchronized (this) {
            if (!items.containsKey(url)) {
                addItem(url, createFileName(url));
            }
            item = items.get(url);
            if (item.state == status) {
                return;
            }
            item.state = status;
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(item.fileName, status);
        }
    }

    public synchronized void setItemFlag(String url, boolean value) {
        CacheItem item = items.get(url);
        if (item != null) {
            item.pinned = value;
        }
    }

    public synchronized void setItemSize(String url, int size) {
        CacheItem item = items.get(url);
        if (item != null) {
            item.size = size;
        }
    }

    public void setItemStatusAndSize(String url, int size, CacheItem.CacheItemState status) {
        setItemSize(url, size);
        setItemStatus(url, status);
    }
}
