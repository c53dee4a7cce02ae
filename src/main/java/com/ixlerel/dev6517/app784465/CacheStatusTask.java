package com.ixlerel.dev6517.app784465;

import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a remote track from the file that the cache saved for its URL; null when there
 * is no saved file.
 */
public class CacheStatusTask extends TrackInfoTask<String, TrackInfo> {

    private final DialogCallback callback;

    public CacheStatusTask(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        String path = AudioCacheMap.getSavedFile(urls[0]);
        if (path == null) {
            return null;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }
}
