/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process receivers through LocalBroadcastManager broadcasts. Every
 * status change goes through setStatus, which keeps it in the volatile status field and also
 * commits it to private SharedPreferences, so the static readStatus-based queries can be answered
 * from any context. The loaded or expanded playlist lives in a static field read through
 * getCurrentPlaylist, and expand and save act on whatever that field holds, so a load must succeed
 * before either is useful. Cancel requests skip the queue: onStartCommand flags the running loader
 * or expander on the calling thread, then stops the service.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1591961276_1dba5a7e7e_PlaylistManager extends IntentService {

    /**
     * Preferences file that holds the persisted status under the STATUS key; written by saveStatus
     * and read by readStatus.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Request actions dispatched by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand
     * instead.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts; the not-loaded and error broadcasts carry the status name that explains
     * the outcome.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_ERROR = "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by request intents and result broadcasts; the four RES_ID extras name
     * string-array resources read during expansion.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent changes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Static, so the playlist outlives each service instance and is reachable from the static
     * accessors; it is replaced only after a successful load or expansion.
     */
    private static Playlist currentPlaylist;
    /**
     * Reassigned per request so that a cancel or onDestroy on the main thread reaches the object
     * doing the current work.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1591961276_1dba5a7e7e_PlaylistManager() {
        super("Audioplayer_1591961276_1dba5a7e7e_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the playlist from the
     * given file, whatever its age.
     * 
     * @see IntentService
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent serviceIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.class);
        serviceIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 switches off the staleness check in loadPlaylist, so the file is accepted
        // however old; without this extra onHandleIntent would fall back to one day.
        serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return serviceIntent;
    }

    /**
     * Returns the last persisted status, or UNKNOWN when the key was never written; valueOf throws
     * IllegalArgumentException if the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences savedCountOfTracks = contextWrapper.getSharedPreferences(PREFS_NAME,
                ContextWrapper.MODE_PRIVATE);
        if (savedCountOfTracks != null) {
            final String key = STATUS;
            if (savedCountOfTracks.contains(key)) {
                final String statusStr = savedCountOfTracks.getString(key, PlaylistStatus.UNKNOWN.name());
                playlistStatus = PlaylistStatus.valueOf(statusStr);
            }
        }
        return playlistStatus;
    }

    /**
     * Returns the common leading part of every ACTION_ constant string above.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.";
    }

    /**
     * Returns null on every failure path after recording why in the status: STALE, NOT_FOUND or
     * ERROR_LOADING; a cancelled loader leaves the status at LOADING, and the caller then detects
     * the cancel itself.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the time spent loading does not count
                // toward the file's age.
                final long timeNow = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long fileModified = loader.timestamp;
                    // The age is checked only for a positive maxAge. Example: maxAge 86400000 and
                    // a file modified 90000000 ms before timeNow gives age 90000000, above maxAge,
                    // so STALE; a timestamp in the future gives a negative age and is also STALE.
                    if (0 < maxAge) {
                        final long age = timeNow - fileModified;
                        if ((age < 0) || (maxAge < age)) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    playlist = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService learns of the playlist here, before onHandleIntent stores it
                    // and broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These queries read the persisted status rather than the field, so they answer from any
     * component's context without the service running.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Ends in SAVED plus a saved broadcast, or in ERROR_SAVING plus an error broadcast when the
     * playlist or filename is missing or the write throws IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Storing the saving loader in the field lets onDestroy see it, and the SAVING status
            // keeps onDestroy from cancelling it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Every status change must pass through here, so that the field and the copy seen by
     * readStatus stay equal.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus(STATUS, status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onHandleIntent, which sends all broadcasts, runs only after
        // onCreate.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while a save is in progress, so the save can finish; a pending
        // or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences savedCountOfTracks = getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if (savedCountOfTracks != null) {
            final SharedPreferences.Editor countEditor = savedCountOfTracks.edit();
            if (countEditor != null) {
                countEditor.putString(key, status.name());
                // commit() writes synchronously, so the new status is stored before the next step
                // on the worker thread runs.
                countEditor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so setStatus must be called first; filename and playlistId
     * are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so the status queries report
                // loading for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // the default maximum age is one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is tested before the result, so a cancel wins even when a
                    // playlist came back; the cancelled flag is never reset on this instance.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent ni = new Intent();
                            ni.setAction(ACTION_PLAYLIST_LOADED);
                            ni.addCategory(Intent.CATEGORY_DEFAULT);
                            // The stored playlist changes only on success, so a failed load leaves
                            // the previous playlist in place.
                            currentPlaylist = playlist;
                            ni.putExtra(EXTRA_FILENAME, filename);
                            ni.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(ni);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without a cancel; EXTRA_STATUS
                        // then holds STALE, NOT_FOUND or ERROR_LOADING.
                        final Intent ni = new Intent();
                        ni.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        ni.addCategory(Intent.CATEGORY_DEFAULT);
                        ni.putExtra(EXTRA_STATUS, status.name());
                        ni.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(ni);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist collapsedPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (collapsedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String collapsedId = collapsedPlaylist.id;
                    // A missing extra gives 0, which is never a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is skipped for an empty filename; a null filename still passes this
                    // test and is rejected in savePlaylist with ERROR_SAVING.
                    final boolean save = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before this request started ends it here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsedPlaylist.id);
                        return;
                    } else if (collapsedPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the collapsed playlist's id and title and
                            // copies its other metadata below, so only the track list changes.
                            expander = new Playlist.PlaylistExpander(collapsedPlaylist.id, collapsedPlaylist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // prepare for playlist expand
                                expander.description = collapsedPlaylist.description;
                                expander.author = collapsedPlaylist.author;
                                expander.artwork = collapsedPlaylist.artwork;
                                expander.category = collapsedPlaylist.category;
                                expander.ownerClassName = collapsedPlaylist.ownerClassName;
                                // expand the playlist with the tracks from the resource arrays
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked before the result, so a cancel during addTracks or build is reported
                    // as CANCELLED_EXPANDING, not as an error.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsedId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the collapsed playlist, before currentPlaylist is
                        // switched to the expanded one.
                        AudioService.onPlaylistExpanded(collapsedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent ni = new Intent();
                            ni.setAction(ACTION_PLAYLIST_EXPANDED);
                            ni.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            ni.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(ni);
                        }
                        // The save runs after the expanded broadcast, so receivers get EXPANDED
                        // first and then SAVED or an error.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, collapsedId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; with nothing loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is still busy.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is read by onHandleIntent between steps, while the loader and expander
                // are told to stop the work already under way.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing for
        // ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
