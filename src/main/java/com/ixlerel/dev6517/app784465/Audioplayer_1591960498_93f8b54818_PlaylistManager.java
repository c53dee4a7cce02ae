/*
 * Runs playlist loading, expansion and saving as queued requests on the background worker thread
 * that IntentService provides, and reports each outcome to in-app receivers through
 * LocalBroadcastManager. Callers start the service with an action intent; onHandleIntent handles
 * one intent at a time and keeps the most recent playlist in the static lastPlaylist, which a
 * later expand or save request reads. Every status change goes through setStatus, which also
 * writes it to SharedPreferences so that the static isLoadingOrExpanding-style queries can read
 * progress from another component. A cancel intent is acted on in onStartCommand on the main
 * thread, which is why the flag, loader and expander fields are volatile.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link IntentService} subclass for loading, expanding and saving playlists in the background.
 */
public class Audioplayer_1591960498_93f8b54818_PlaylistManager extends IntentService {
    /**
     * Request actions accepted by onHandleIntent and onStartCommand.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent back to receivers; all of them and the request actions begin with the
     * prefix returned by getActionPrefix.
     */
    private static final String PLAYLIST_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_SAVED = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ERROR = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.broadcast.ERROR";

    /**
     * Intent extra keys; they use a shorter prefix than the actions, so receivers cannot match
     * them with getActionPrefix.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * SharedPreferences file that holds the persisted status under the key "STATUS".
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager";

    /**
     * Static, so it outlives each service instance: load and expand replace it, save and expand
     * read it, and other code can set it before sending an expand or save request.
     */
    private static Playlist lastPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set once a cancel arrives and never cleared, so every later request handled by this same
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError reports it, so
     * callers must set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1591960498_93f8b54818_PlaylistManager() {
        super("Audioplayer_1591960498_93f8b54818_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadFromFile, whereas an intent without this
     * extra gets the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String file) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591960498_93f8b54818_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, file);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on stale, missing, failed or cancelled loads, leaving the reason in status; a
     * cancelled load leaves status at LOADING for onHandleIntent to replace with
     * CANCELLED_LOADING.
     */
    private Playlist loadFromFile(final String file, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // The time is read before loading, so a slow load does not add to the measured age.
            long now = System.currentTimeMillis();
            loader.load(this, file);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // A negative age means the saved timestamp lies in the future and is treated as
                // stale too. Example: max age 86,400,000 and a timestamp 90,000,000 ms old give
                // STALE and null, which onHandleIntent turns into PLAYLIST_NOT_LOADED.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // The playlist is built and AudioService is told of it here, before onHandleIntent
                // checks for cancellation.
                playlist = loader.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the status written by putStatus, falling back to UNKNOWN when none has been stored
     * yet; the stored text must be a PlaylistStatus constant name for valueOf to succeed.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                String statusString = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
    }

    /**
     * Lets receivers recognise this service's broadcasts by the common start of their action
     * names.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6517.app784465.Audioplayer_1591960498_93f8b54818.PlaylistManager.";
    }

    static void setLastPlaylist(Playlist p) {
        Audioplayer_1591960498_93f8b54818_PlaylistManager.lastPlaylist = p;
    }

    /**
     * Rejects a null playlist or a null or empty file name with ERROR_SAVING and an error
     * broadcast; otherwise wraps the playlist in a loader and writes it, ending as SAVED or
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, final String file) {
        if (playlist == null || file == null || "".equals(file)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(file, null);
            return;
        }
        // Marking SAVING before the write lets onDestroy see it and leave the loader uncancelled
        // so the save completes.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, file);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(file);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(file, null);
        }
    }

    /**
     * Keeps the field and the preferences copy in step; every status change in this class passes
     * through here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus("STATUS", status);
    }

    private void broadcastSaved(final String file) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, file);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers learn which step failed; the file name and
     * playlist id are added only when not null.
     */
    private void broadcastError(String file, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (file != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, file);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getLastPlaylist() {
        return Audioplayer_1591960498_93f8b54818_PlaylistManager.lastPlaylist;
    }

    /**
     * These three helpers read the persisted status, so they reflect the last value written by any
     * instance of this service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any request is handled, since every broadcast path uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left running so the file is not cut short; any other pending
        // or running loader is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles the load, expand and save requests on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String file = intent.getStringExtra(EXTRA_FILENAME);
            // Default max age is 86,400,000 ms, that is 24 hours, used when the intent carries no
            // value; createLoadIntent always passes 0 instead.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (file == null || "".equals(file)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(file, null);
                return;
            }
            Playlist playlist = loadFromFile(file, maxAgeMillis);
            // Cancellation wins over any result: even a playlist that has already loaded is
            // dropped and reported as CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null &&
            expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(file, null);
                return;
            }
            // status here holds the reason set by loadFromFile, such as STALE, NOT_FOUND or
            // ERROR_LOADING.
            if (playlist == null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, file);
                broadcastManager.sendBroadcast(broadcastIntent);
            } else {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The loaded playlist becomes the input for later expand and save requests.
                    lastPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, file);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on whatever playlist the last load, expansion or setLastPlaylist
            // left behind.
            final Playlist p = lastPlaylist;
            if (p == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String oldPlaylistId = p.id;
            // All four resource ids are required; a missing one reads as 0, which is not a valid
            // resource id, so getStringArray would throw.
            final int extra_files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int extra_titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int extra_descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int extra_track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String extra_filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving is requested only when the flag is set and the name is not empty; a missing
            // (null) name still passes this test and then fails in savePlaylist with ERROR_SAVING.
            final boolean extra_save_after_expanding = !"".equals(extra_filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;
            // A cancel received earlier in this instance's life stops expansion before any
            // resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, p.id);
                return;
            } else if (p != null) {
                final Resources res = getResources();
                if (res != null) {
                    expander = new Playlist.PlaylistExpander(p.id, p.title);
                    if (expander != null) {
                        // The four arrays are passed together to addTracks; the build result is
                        // null-checked below.
                        final String[] itemFiles = res.getStringArray(extra_files_res_id);
                        final String[] itemTitles = res.getStringArray(extra_titles_res_id);
                        final String[] itemDescriptions = res.getStringArray(extra_descriptions_res_id);
                        final String[] itemTypes = res.getStringArray(extra_track_types_res_id);
                        expander.ownerClassName = p.ownerClassName;
                        expandedPlaylist = expander.addTracks(itemFiles, itemTitles, itemDescriptions, itemTypes).build();
                    }
                }
            }
            // A cancel that arrives during addTracks or build is reported with the id of the
            // playlist that was being expanded.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylistId);
                return;
            }
            if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, oldPlaylistId);
            } else {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(p);
                if (expandedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the old one before the broadcast is sent, so
                    // receivers calling getLastPlaylist see it.
                    lastPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // The optional save runs on the same worker thread, so a save failure follows the
                // EXPANDED broadcast as a separate ERROR broadcast.
                if (extra_save_after_expanding) {
                    savePlaylist(expandedPlaylist, extra_filename);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves the current lastPlaylist; savePlaylist sets SAVING again and handles a null
            // playlist or file name.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while an earlier request is still being handled.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag also covers a loader or expander that has not been created yet.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed on to the superclass below, and onHandleIntent
                // ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
