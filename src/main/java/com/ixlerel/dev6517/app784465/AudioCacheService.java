/*
 * Runs as an Android Service that owns the current audio cache map, which tracks which URLs have
 * local files, and drives separate download, load, save and update services through intents.
 * Commands arrive through onStartCommand or through the CacheController methods a bound client
 * calls, and each one becomes an intent to FileDownloader, AudioCacheLoader, AudioCacheSaver or
 * AudioCacheUpdater. Four receivers registered in onCreate take those services' local broadcasts
 * back in. They update item states, the pending-download set and the save and load bookkeeping,
 * then rebroadcast AudioCache events. A static registry keyed by file name holds maps between
 * calls, and a foreground notification stays up while activeDownloads is above zero.
 */
package com.ixlerel.dev6517.app784465;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheController {

    /**
     * Name of the cache file the current map belongs to. It stays empty until switchCache sets it.
     * SAVE_CACHE and LOAD_CACHE fall back to it, and startDownload and cancelDownload stamp it on
     * their intents so the receivers can tell results for this file from results for others.
     */
    private String currentFileName = "";
    /**
     * File whose load is in flight, or empty. loadCache ignores a second request for the same
     * name, and only loader results naming this file are reported as cancelled or failed. It stays
     * null until onCreate sets it to "".
     */
    private String loadingFileName;
    /**
     * File whose save is in flight, or empty. saveCache skips a repeat save of this name, and the
     * saver receiver ignores any result whose FILENAME does not match it. Starting a save of
     * another file replaces it, so results for the earlier file are then ignored.
     */
    private String savingFileName;
    /**
     * File whose load the saver receiver starts once the running save ends with SAVED, CANCELLED
     * or ERROR; the receiver then clears it. loadCache and a normal LOADED also clear it when they
     * handle the same name, so that file is not loaded twice.
     */
    private String pendingFileName = "";
    /**
     * URLs known to be downloading. The set is null when empty: it is created lazily by
     * getPendingDownloads and set back to null whenever its last entry is removed, so every reader
     * checks for null first.
     */
    private Set<String> pendingDownloads;
    /**
     * Raised by one for each download startDownload hands to FileDownloader and lowered by each
     * finishing broadcast that is counted. It is clamped at zero; reaching zero saves unsaved
     * changes and drops the foreground state.
     */
    private int activeDownloads;
    /**
     * Static registry of maps by cache file name, shared by every instance of this service in the
     * process. registerCache creates it lazily, and its ConcurrentHashMap rejects null keys and
     * values, which registerCache avoids by checking its arguments first.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Time of the last item status change or load, as set by statusCallback and the loader
     * receiver.
     */
    private long lastChangeTime;
    /**
     * Change time covered by the last save that answered SAVED. Both times start at 0, so a fresh
     * service reports no unsaved changes until something changes.
     */
    private long lastSaveTime;
    /**
     * Snapshot of lastChangeTime taken when a save starts, and copied into lastSaveTime on SAVED.
     * Example: a change at 100, a save starting with snapshot 100, a change at 150, then SAVED
     * gives lastSaveTime 100 < 150, so the later change still counts as unsaved.
     */
    private long savingChangeTime;
    LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private StatusListener statusListener;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Counts one more active download and posts the notification as foreground under the same id
     * that progress updates use later, so those updates replace it rather than adding a second
     * one.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    static int defaultCapacity() {
        return 1024;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        
        // currentCache already gets a map at field initialization. It is replaced here only when
        // it is null or EMPTY_CACHE, and the status listener is attached here because the field
        // initializer cannot pass it.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY_CACHE) {
            currentCache = new AudioCacheMap(defaultCapacity(), deleteCallback);
        }
        currentCache.statusListener = statusCallback;
        // Each receiver is registered with LocalBroadcastManager for exactly the actions it
        // handles, and onDestroy unregisters it again. Setting savingFileName and loadingFileName
        // to "" lets later equals checks run against a non-null value.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev6517.app784465.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev6517.app784465.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev6517.app784465.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev6517.app784465.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev6517.app784465.AudioCache.action.START")) {
            // do nothing
        } else if (action.equals("com.ixlerel.dev6517.app784465.AudioCache.action.SAVE_CACHE")) {
            // An empty or missing FILENAME falls back to currentFileName. If both are empty,
            // saveCache returns without doing anything.
            String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0)
                    && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.ONLY_IF_CHANGED", false);
            // ONLY_IF_CHANGED skips the save when nothing changed since the last save answered with SAVED began.
            if (!onlyIfChanged || hasUnsavedChanges()) {
                // A plain SAVE_CACHE saves even when hasUnsavedChanges is false.
                saveCurrentCache(fileName);
            }
        } else if (action.equals("com.ixlerel.dev6517.app784465.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0)
                    && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            // Uses the same fallback. loadCache ignores an empty name and a name that is already
            // loading.
            loadCache(fileName);
        } else if (action.equals("com.ixlerel.dev6517.app784465.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD")) {
            String url = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false);
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT");
            // A DOWNLOAD without FROM_URI passes null, which startDownload rejects with false.
            startDownload(url, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals("com.ixlerel.dev6517.app784465.AudioCache.action.DELETE")) {
            String url = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
            deleteCachedFile(url);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // The map can stay in the static registry after this service is gone, so its callbacks are
        // detached to stop it calling back into this instance. switchCache and the loader receiver
        // attach them again when a map is reused.
        if (currentCache != null) {
            currentCache.statusListener = null;
            currentCache.deleteCallback = null;
        }
        // With no map, every CacheController method falls back to its default value or does
        // nothing.
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // return true to allow rebinding and have onRebind called again
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new ServiceBinder wrapping this service for each bind.
        return new ServiceBinder<>(this);
    }

    /**
     * Saves under currentFileName only when something changed after the last confirmed save; an
     * empty currentFileName makes saveCache return without saving.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            saveCurrentCache(currentFileName);
        }
    }

    private boolean hasUnsavedChanges() {
        // A strict comparison, so equal times (including both still 0) mean nothing is unsaved.
        return lastChangeTime > lastSaveTime;
    }

    private void saveCurrentCache(String fileName) {
        saveCache(fileName, currentCache);
    }

    /**
     * Rejects an empty name or a null map, and a name already being saved. It publishes the map
     * under the file name in the registry before the saver starts, and records the change time
     * this save covers.
     */
    private void saveCache(String fileName, AudioCacheMap cacheMap) {
        if (fileName == null || fileName.length() == 0
                || cacheMap == null || fileName.equals(savingFileName)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheSaver.class);
        registerCache(fileName, cacheMap);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILENAME", fileName);
        savingFileName = fileName;
        savingChangeTime = lastChangeTime;
        // Starts the saver as a foreground service, which is allowed from the background on API 26
        // and above as long as that service then calls startForeground.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Handles the saver's three outcomes, and only those whose FILENAME equals savingFileName.
     * Only SAVED advances lastSaveTime, so after CANCELLED or ERROR the changes stay unsaved and
     * the next saveIfChanged tries again. Every outcome clears savingFileName and then starts any
     * deferred pending load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
                if (!(fileName == null || !fileName.equals(savingFileName))) {
                    // Uses the snapshot rather than the current time, so changes made while the
                    // file was being written still count as unsaved.
                    lastSaveTime = savingChangeTime;
                    broadcastSaved(fileName);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
                if (!(fileName == null || !fileName.equals(savingFileName))) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
                if (!(fileName == null || !fileName.equals(savingFileName))) {
                    broadcastError();
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles download events. fileName is the cache file that startDownload stamped on the
     * download, and isCurrentFile is true when that is still currentFileName (both empty also
     * match). Events for another file are still applied to the current map when it already holds
     * the URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentFile = (fileName != null && fileName.equals(currentFileName));
            if ("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
                // DOWNLOADING marks the item and adds it to the pending set; since this is a set,
                // a URL that startDownload already added stays in it only once. activeDownloads is
                // not raised here.
                if (fromUrl != null && fromUrl.length() > 0 && (isCurrentFile || currentCache.contains(fromUrl))) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH");
                    currentCache.setItemStatus(fromUrl, CacheItem.CacheItemState.DOWNLOADING);
                    addPendingDownload(fromUrl);
                    broadcastDownloading(fromUrl, toPath);
                }
            }
            if ("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (isCurrentFile || currentCache.contains(fromUrl)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH");
                        // The flag is set before the DOWNLOADED status. The status change goes
                        // through statusCallback, which stamps lastChangeTime so that the new file
                        // entry will be saved.
                        currentCache.setItemFlag(fromUrl, true);
                        currentCache.setItemStatus(fromUrl, CacheItem.CacheItemState.DOWNLOADED);
                        if (intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false)) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignore
                                }
                            }
                        }
                        // Computed before the URL leaves the pending set, because
                        // isPendingDownload would be false after the removal.
                        boolean updateActiveDownloads = (isCurrentFile || isPendingDownload(fromUrl));
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUrl, toPath);
                        // Example: two downloads started raise the count to 2. The first
                        // DOWNLOADED lowers it to 1 and keeps the notification. The second lowers
                        // it to 0, saves any changes and removes the notification with
                        // stopForeground(true).
                        if (updateActiveDownloads) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download started for another cache file is recorded in that file by
                    // AudioCacheUpdater. The updater intent copies all of the downloader's extras
                    // and then sets the file name, KEY and PATH. This runs even when the current
                    // map also holds the URL, and it needs a non-empty file name, URL and path.
                    if (!isCurrentFile) {
                        // record the download in the cache file it was started for
                        String toPath = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH");
                        if (fileName != null && fileName.length() > 0
                                && fromUrl != null && fromUrl.length() > 0
                                && toPath != null && toPath.length() > 0) {
                            Intent updateIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUDIO_CACHE_FILENAME", fileName);
                            updateIntent.putExtra("com.ixlerel.dev6517.app784465.extra.KEY", fromUrl);
                            updateIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
                // Progress is shown only for downloads of the current file or of URLs in the
                // current map.
                if (fromUrl != null && fromUrl.length() > 0 && (isCurrentFile || currentCache.contains(fromUrl))) {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev6517.app784465.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev6517.app784465.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH");
                    // The title is the last path segment: '/' is tried first, then '\'. For
                    // example, "a/b/song.mp3" gives "song.mp3", a path with no separator is used
                    // whole, and a null path gives "".
                    String fileTitle = "";
                    if (toPath != null) {
                        int separatorPos = toPath.lastIndexOf('/');
                        if (separatorPos < 0) {
                            separatorPos = toPath.lastIndexOf('\\');
                        }
                        if (separatorPos >= 0) {
                            fileTitle = toPath.substring(separatorPos + 1);
                        }
                        else {
                            fileTitle = toPath;
                        }
                    }
                    // Reuses the shared builder and posts under the foreground notification's id,
                    // so the ongoing notification is updated in place. The byte counts are passed
                    // to setProgress as ints.
                    Notification notification = getNotificationBuilder()
                            .setContentText(fileTitle)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
                // A cancelled item keeps its entry with state CANCELLED. The counter is lowered
                // only for downloads that belong to the current file or are still pending.
                if (fromUrl != null && fromUrl.length() > 0 && (isCurrentFile || currentCache.contains(fromUrl))) {
                    currentCache.setItemStatus(fromUrl, CacheItem.CacheItemState.CANCELLED);
                    if (isCurrentFile || isPendingDownload(fromUrl)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && (isCurrentFile || currentCache.contains(fromUrl))) {
                    // A non-empty ERROR_MESSAGE is sent in the FILE extra of the AudioCache ERROR
                    // broadcast; without one, the broadcast carries an empty FILE.
                    currentCache.setItemStatus(fromUrl, CacheItem.CacheItemState.ERROR);
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        broadcastErrorMessage(errorMessage);
                    } else {
                        broadcastError();
                    }
                    if (isCurrentFile || isPendingDownload(fromUrl)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the set on first use. An ArraySet keeps the usually small set compact.
     */
    private Set<String> getPendingDownloads() {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        return pendingDownloads;
    }

    private void addPendingDownload(String fromUrl) {
        getPendingDownloads().add(fromUrl);
    }

    /**
     * Handles the updater's results for downloads recorded in another cache file. SAVED fires the
     * AUTOPLAY_INTENT if the broadcast asks for it, and always rebroadcasts DOWNLOADED. Only keys
     * still pending lower activeDownloads, which ends foreground mode at zero just as the
     * downloader receiver does.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.PATH");
                    if (intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false)) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // CANCELLED and ERROR from the updater send no broadcast to listeners. They only
                // release a pending key and its share of activeDownloads.
                String key = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.KEY");
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.KEY");
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles loader results in two modes. With MERGE_AND_DELETE, set only by prefetchCache, a
     * loaded file is folded into the current cache and retired. Without it, a load counts only if
     * its file is still currentFileName.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean swapped = false;
                        // Merge only applies when the loaded file is a different file and its map
                        // is in the registry. The loaded map receives the current map's entries,
                        // becomes currentCache, and is registered under currentFileName. Its old
                        // file is then deleted in the background, flagged not found so
                        // prefetchCache never requests it again, and removed from the registry.
                        if (fileName != null && fileName.length() > 0 && !fileName.equals(currentFileName)) {
                            AudioCacheMap incomingCache = getCache(fileName);
                            if (incomingCache != null) {
                                if (incomingCache != null) {
                                    incomingCache.deleteCallback = deleteCallback;
                                    incomingCache.statusListener = statusCallback;
                                    if (incomingCache != currentCache && currentCache != null) {
                                        incomingCache.addAll(currentCache);
                                    }
                                    currentCache = incomingCache;
                                    registerCache(currentFileName, currentCache);
                                }
                                File file = getFileStreamPath(fileName);
                                String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    // delete file in background
                                    new DeleteFileTask(new DeleteFileTask.DeleteResultCallback() {
                                        @Override
                                        public void onResult(boolean deleted) {
                                        }
                                    }).execute(path);
                                }
                                markNotFound(AudioCacheService.this, fileName);
                                if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(fileName);
                                }
                                swapped = true;
                            }
                        }
                        if (swapped) {
                            // Stamps a change so the merged map is written out by the next
                            // saveIfChanged. loadingFileName is not touched, because prefetchCache
                            // never sets it.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else if (fileName != null && fileName.equals(currentFileName)) {
                        // switchCache adopts the registered map and merges in entries the current
                        // map gathered while loading. If no map is registered, switchCache makes
                        // an empty one and calls loadCache. That call returns at once because
                        // loadingFileName still equals this name, which is why loadingFileName is
                        // cleared only afterwards.
                        switchCache(fileName, true);
                        if (fileName.equals(pendingFileName)) {
                            pendingFileName = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
                // A cancel is reported only for the load still being tracked.
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.MERGE_AND_DELETE", false);
                // In merge mode a missing file is flagged so later prefetches skip it. In normal
                // mode it is reported as an error, and no flag is written.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, fileName);
                    return;
                }
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev6517.app784465.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.MERGE_AND_DELETE", false);
                // Failed merge-mode loads are dropped silently.
                if (mergeAndDelete) {
                    return;
                }
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Attached to every map this service adopts. It reports each file deletion the map makes, as a
     * DELETED broadcast on success or an error message with the file path on failure.
     */
    private AudioCacheMap.FileDeleteCallback deleteCallback = new AudioCacheMap.FileDeleteCallback() {
        @Override
        public void onDelete(String key, String filePath, boolean deleteSuccess) {
            if (deleteSuccess) {
                broadcastDeleted(key, filePath);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };

    /**
     * Field initializers run in text order, so deleteCallback is already set here. statusCallback,
     * declared below, is still null at this point, which is why onCreate attaches the status
     * listener.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(defaultCapacity(), deleteCallback);

    /**
     * Runs for every item status change in an adopted map. It stamps lastChangeTime, which makes
     * hasUnsavedChanges true, broadcasts STATUS_CHANGE, and forwards the change to statusListener
     * when one is set.
     */
    private CacheController.StatusListener statusCallback = new CacheController.StatusListener() {
        @Override
        public void onStatusChanged(String fileName, CacheItem.CacheItemState status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(fileName, status);
            if (statusListener != null) {
                statusListener.onStatusChanged(fileName, status);
            }
        }
    };

    /**
     * Publishes a map under a file name; a null map removes the entry, and an empty name is
     * ignored.
     */
    public static void registerCache(String fileName, AudioCacheMap cacheMap) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps == null) {
            return;
        }
        if (cacheMap != null) {
            cacheMaps.put(fileName, cacheMap);
        } else {
            cacheMaps.remove(fileName);
        }
    }

    /**
     * Returns null for an empty name, an uncreated registry, or a name that has no map.
     */
    public static AudioCacheMap getCache(String fileName) {
        AudioCacheMap map = null;
        if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
            map = cacheMaps.get(fileName);
        }
        return map;
    }

    /**
     * If no map is registered for the name, a fresh empty map is registered and a load is started,
     * so its entries arrive later through LOADED. Otherwise the registered map is reused with this
     * service's callbacks reattached, and with merge the current map's entries are copied into it.
     * Without merge, the previous map is simply left as it is in the registry.
     */
    private void switchCache(String fileName, boolean merge) {
        AudioCacheMap map = getCache(fileName);
        if (map == null) {
            currentCache = new AudioCacheMap(defaultCapacity(), deleteCallback);
            currentCache.statusListener = statusCallback;
            registerCache(fileName, currentCache);
            loadCache(fileName);
        } else {
            map.deleteCallback = deleteCallback;
            map.statusListener = statusCallback;
            if (merge && currentCache != null && map != currentCache) {
                map.addAll(currentCache);
            }
            currentCache = map;
        }
        currentFileName = fileName;
    }

    /**
     * Ignores empty names and a repeat of the load in flight. It starts the loader with plain
     * startService, and clears pendingFileName when it names this file so the saver receiver does
     * not start the same load again.
     */
    final void loadCache(String fileName) {
        if (fileName == null || fileName.length() == 0 || fileName.equals(loadingFileName)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILENAME", fileName);
        loadingFileName = fileName;
        startService(intent);
        if (fileName.equals(pendingFileName)) {
            pendingFileName = "";
        }
    }

    @Override
    public void setItemSize(String fromUrl, int itemSize) {
        if (currentCache != null) {
            currentCache.setItemSize(fromUrl, itemSize);
        }
    }

    @Override
    public void setItemStatusAndSize(String fromUrl, int itemSize, CacheItem.CacheItemState status) {
        if (currentCache != null) {
            currentCache.setItemStatusAndSize(fromUrl, itemSize, status);
        }
    }

    @Override
    public void setItemStatus(String fromUrl, CacheItem.CacheItemState status) {
        if (currentCache != null) {
            currentCache.setItemStatus(fromUrl, status);
        }
    }

    @Override
    public void setItemFlag(String fromUrl, boolean value) {
        if (currentCache != null) {
            currentCache.setItemFlag(fromUrl, value);
        }
    }

    @Override
    public boolean downloadFile(String fromUrl) {
        // A plain download: no overwrite, no autoplay.
        return startDownload(fromUrl, false, false, null);
    }

    @Override
    public boolean startDownload(String fromUrl, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent) {
        if (isPendingDownload(fromUrl)) {
            return true;
        }
        if (currentCache == null || fromUrl == null || fromUrl.length() == 0) {
            return false;
        }
        if (!overwrite && currentCache.isFile(fromUrl)) {
            String filePath = currentCache.getPath(fromUrl);
            File file = new File(filePath);
            if (file.exists()) {
                currentCache.setItemStatus(fromUrl, CacheItem.CacheItemState.READY);
                broadcastAlreadyInCache(fromUrl, filePath);
                return true;
            }
        }
        if (!CacheSettings.isCacheAvailable()) {
            return false;
        }
        // The counter is raised, and the notification is shown with empty content text, before the
        // downloader is started.
        showForegroundNotification(getNotificationBuilder().setContentText("").build());
        currentCache.setItemStatus(fromUrl, CacheItem.CacheItemState.QUEUED);
        // make sure cache directory exists
        new File(currentCache.getDirectory()).mkdirs();
        // The entry is added before getPath is called, so TO_PATH is the destination inside the
        // cache directory.
        String fileName = currentCache.createFileName(fromUrl);
        currentCache.addItem(fromUrl, fileName);
        Intent downloadIntent = new Intent(this, FileDownloader.class);
        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUrl);
        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH", currentCache.getPath(fromUrl));
        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.ACCEPT_HEADER", "audio/*");
        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", autoPlay);
        // currentFileName is stamped on the download so the receivers can send its result to
        // AudioCacheUpdater if the selected file changes before it finishes.
        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUDIO_CACHE_FILENAME", currentFileName);
        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoPlayIntent != null) {
            downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT", autoPlayIntent);
        }
        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.OVERWRITE", overwrite);
        ArrayList<String> mimeFilter = new ArrayList<>();
        mimeFilter.add("text/html");
        downloadIntent.putStringArrayListExtra("com.ixlerel.dev6517.app784465.extra.UNACCEPTABLE_MIME_TYPES", mimeFilter);
        startService(downloadIntent);
        // The URL is marked pending, so a repeat request returns true at the first check.
        addPendingDownload(fromUrl);
        return true;
    }

    @Override
    public boolean deleteCachedFile(final String key) {
        if (currentCache == null || key == null || key.length() == 0 || !CacheSettings.isCacheAvailable()
                || !currentCache.isFile(key)) {
            return false;
        }
        final String path = currentCache.getPath(key);
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (file.exists()) {
                DeleteFileTask deleteTask = new DeleteFileTask(new DeleteFileTask.DeleteResultCallback() {
                    @Override
                    public void onResult(boolean deleted) {
                        // Runs after the background delete. Only on success is the entry's flag
                        // cleared and its state reset to READY.
                        if (deleted) {
                            currentCache.setItemFlag(key, false);
                            currentCache.setItemStatus(key, CacheItem.CacheItemState.READY);
                            broadcastDeleted(key, path);
                        } else {
                            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                        }
                    }
                });
                deleteTask.execute(path);
            } else {
                currentCache.setItemFlag(key, false);
                currentCache.setItemStatus(key, CacheItem.CacheItemState.READY);
            }
        }
        return true;
    }

    /**
     * Sends a CANCEL to the downloader only while the item is QUEUED or DOWNLOADING. The item's
     * state and the counters change later, when the downloader's CANCELLED broadcast arrives.
     */
    public void cancelDownload(String fromUrl) {
        if (currentCache == null || fromUrl == null || fromUrl.length() == 0) {
            return;
        }
        CacheItem.CacheItemState status = currentCache.getStatus(fromUrl);
        if (status == CacheItem.CacheItemState.QUEUED || status == CacheItem.CacheItemState.DOWNLOADING) {
            Intent cancelIntent = new Intent("com.ixlerel.dev6517.app784465.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            cancelIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUrl);
            cancelIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TIMESTAMP", System.currentTimeMillis());
            cancelIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUDIO_CACHE_FILENAME", currentFileName);
            startService(cancelIntent);
        }
    }

    @Override
    public String getCacheDirectory() {
        if (currentCache != null) {
            return currentCache.getDirectory();
        }
        return "";
    }

    @Override
    public CacheItem getItem(String fromUrl) {
        if (currentCache != null) {
            return currentCache.getItem(fromUrl);
        }
        return CacheItem.empty();
    }

    @Override
    public boolean contains(String fromUrl) {
        if (currentCache != null) {
            return currentCache.contains(fromUrl);
        }
        return false;
    }

    @Override
    public boolean isFile(String fromUrl) {
        if (currentCache != null) {
            return currentCache.isFile(fromUrl);
        }
        return false;
    }

    @Override
    public String getPath(String fromUrl) {
        if (currentCache != null) {
            return currentCache.getPath(fromUrl);
        }
        return "";
    }

    @Override
    public String getFileName(String url) {
        if (currentCache != null) {
            return currentCache.getFileName(url);
        }
        return "";
    }

    /**
     * Built once and then reused for every download, so each progress update changes this same
     * builder and only its text and progress differ.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Writes a lasting flag named "notfound_" plus the file name into the private
     * "AudioCacheService" preferences. apply() writes it in the background.
     */
    private static void markNotFound(Context context, String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putBoolean("notfound_" + fileName, true).apply();
        }
    }

    @Override
    public void prefetchCache(String fileName) {
        if (fileName.length() <= 0) {
            return;
        }
        boolean notFound = false;
        if (fileName.length() > 0) {
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                notFound = prefs.getBoolean("notfound_" + fileName, false);
            }
        }
        if (!notFound && !fileName.equals(currentFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILENAME", fileName);
            intent.putExtra("com.ixlerel.dev6517.app784465.extra.MERGE_AND_DELETE", true);
            startService(intent);
        }
    }

    @Override
    public void selectFile(String fileName) {
        if (fileName.length() > 0) {
            if (currentCache != null) {
                if (fileName.equals(currentFileName)) {
                    return;
                } else {
                    if (currentFileName != null && currentFileName.length() > 0) {
                        registerCache(currentFileName, currentCache);
                        saveCurrentCache(currentFileName);
                        switchCache(fileName, false);
                        return;
                    } else {
                        switchCache(fileName, true);
                    }
                }
            } else {
                switchCache(fileName, false);
            }
        }
    }

    /**
     * Each broadcast method sends a local broadcast with CATEGORY_DEFAULT through
     * LocalBroadcastManager, so only receivers in this process get it. The status is sent as the
     * enum constant's name.
     */
    private void broadcastStatusChange(String fileName, CacheItem.CacheItemState status) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.STATUS", status.name());
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILE", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUrl, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUrl);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUrl, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUrl);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String fromUrl, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUrl);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends an ERROR with an empty FILE and no ERROR_MESSAGE.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the message in the FILE extra and sets no ERROR_MESSAGE.
     */
    private void broadcastErrorMessage(String fileMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILE", fileMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the key in FILE and the text in ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String fileName, String fileMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE", fileMessage);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILE", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String fromUrl, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUrl);
        intent.putExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Checks for null first, because the set is null whenever nothing is pending.
     */
    final boolean isPendingDownload(String fromUrl) {
        return (pendingDownloads != null)
                && (fromUrl != null)
                && pendingDownloads.contains(fromUrl);
    }

}
