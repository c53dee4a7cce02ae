/*
 * Runs as a TrackInfoTask. doInBackground points a MediaMetadataRetriever at the asset's byte
 * range and returns readTags' result, or null on failure. onPostExecute hands that result to the
 * callback.
 */
package com.ixlerel.dev6517.app784465;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, then closes its descriptor.
 */
public class AssetInfoLoader extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {

    private final DialogCallback callback;

    public AssetInfoLoader(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
        // Only the first descriptor passed to execute is read.
        AssetFileDescriptor asset = assets[0];
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The start offset and length pick the asset's bytes out of the file that the
            // descriptor opens, since a bundled asset can sit inside a larger packed file.
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The descriptor is closed on both the success and the failure path, so the caller
            // must not use it after execute.
            try {
                asset.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // Runs on the main thread, so the callback may update views directly.
        callback.onTrackInfo(info);
    }
}
