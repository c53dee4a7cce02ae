/*
 * Records a finished download in a named cache file. The map is the one registered in
 * AudioCacheService if there is one; otherwise it is read from the file, or, when the file does
 * not exist, a new map with the default capacity. The URL's item is added if missing, marked as
 * saved and set to DOWNLOADED, and the whole map is written back. Any other action gets only an
 * ERROR reply.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file other than the current one (SET_DOWNLOADED with
 * AUDIO_CACHE_FILENAME, KEY and PATH) and answers SAVED or ERROR with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioCacheSaver.showForeground(this);
        String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.KEY");
        String path = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.PATH");
        String result = "ERROR";
        // Only this action does any work; every other action falls through to the ERROR broadcast.
        if ("com.ixlerel.dev6517.app784465.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            try {
                // A registered map is changed in place, so code reading the registry sees the
                // update even before the file is written.
                AudioCacheMap map = AudioCacheService.getCache(fileName);
                if (map == null) {
                    try {
                        map = AudioCacheMap.read(this, fileName);
                    } catch (FileNotFoundException e) {
                        // With no file yet, the map starts empty and has no delete callback, so
                        // files that are dropped past capacity are deleted without notice.
                        map = new AudioCacheMap(AudioCacheService.defaultCapacity(), null);
                    }
                }
                if (!map.contains(key)) {
                    // The item's file name is the last segment of the downloaded path, so getPath
                    // later resolves it as the cache directory plus that name.
                    map.addItem(key, new File(path).getName());
                }
                // Setting the flag makes isFile, and so getSavedFile, report the copy as saved.
                map.setItemFlag(key, true);
                map.setItemStatus(key, CacheItem.CacheItemState.DOWNLOADED);
                map.write(this, fileName);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // All the request's extras are copied back, so a receiver can match the reply to the
        // request it sent.
        Intent reply = new Intent("com.ixlerel.dev6517.app784465.AudioCacheUpdater.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
