package com.ixlerel.dev6517.app784465;

/**
 * Receives a track's tags for the track info dialog; null when they could not be read.
 */
public interface DialogCallback {
    void onTrackInfo(TrackInfo info);
}
