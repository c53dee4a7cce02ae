/*
 * Saves a registered cache map to the app's private files. onHandleIntent looks the map up in
 * AudioCacheService by the FILENAME extra, serialises it with AudioCacheMap.write and answers with
 * a local broadcast. IntentService handles requests one after another on a single worker thread,
 * so two saves from this service never overlap. showForeground is shared with AudioCacheUpdater.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map that AudioCacheService registered under a cache file's name to that file and
 * answers SAVED or ERROR with the file's name.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** A service started in the foreground shows the cache's notification while it works. */
    static void showForeground(Service service) {
        // From Android O a notification needs a channel, so one is created on each call; creating
        // a channel with an existing id again is allowed. Below O no notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("audio_cache", service.getString(R.string.audio_manager_notification_channel),
                            NotificationManager.IMPORTANCE_LOW));
            // The same notification id and channel serve both cache services that call this, so
            // they share one notification.
            service.startForeground(R.id.audio_download_notification, new NotificationCompat.Builder(service, "audio_cache")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(service.getString(R.string.audio_manager_notification_channel)).build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The notification goes up before the write starts, so the service is in the foreground
        // for the whole save.
        showForeground(this);
        String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getCache(fileName);
        // ERROR remains the result when no map is registered under the name or when the write
        // throws.
        String result = "ERROR";
        if (map != null) {
            try {
                map.write(this, fileName);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Unlike the loader's reply, this one carries only the file name, not all of the request's
        // extras.
        Intent reply = new Intent("com.ixlerel.dev6517.app784465.AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.ixlerel.dev6517.app784465.extra.FILENAME", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
