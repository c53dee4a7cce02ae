/*
 * Loads, expands and saves playlists on a background worker and reports each outcome as a local
 * broadcast. onStartCommand handles CANCEL at once, setting a flag and cancelling any live loader
 * or expander; every intent is then queued for onHandleIntent, which runs LOAD, EXPAND and SAVE
 * one at a time. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so the static helpers readStatus, isLoading, isSaving and isExpanding can
 * report progress without a service instance. A successful load or expansion is stored in a static
 * field, and EXPAND and SAVE act on whatever that field holds, so a LOAD or setCurrentPlaylist
 * call must come first.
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

public class Audioplayer_1591961146_8336720297_PlaylistManager extends IntentService {

    /**
     * Intent actions accepted by onStartCommand and onHandleIntent; callers must use these exact
     * strings.
     */
    private static final String ACTION_LOAD
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.action.SAVE";

    private static final String ACTION_EXPAND
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.action.EXPAND";

    private static final String ACTION_CANCEL
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions, sent only through LocalBroadcastManager, so only receivers in this
     * process can see them.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_ACTION_PLAYLIST_SAVED
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ACTION_ERROR
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions, so the value returned by getActionPrefix
     * does not cover them.
     */
    private static final String EXTRA_PARAM_FILENAME
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_PARAM_MAX_AGE_MILLISECS
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PARAM_FILES_RES_ID
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_PARAM_TITLES_RES_ID
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PARAM_STATUS
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PARAM_PLAYLIST_ID
            = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";


    /**
     * Private preferences file holding the last status under PREF_KEY_STATUS, read back by
     * readStatus.
     */
    private static final String PREFS_FILE_NAME
            = "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager";

    private static final String PREF_KEY_STATUS = "STATUS";

    // Playlists older than one day should be refreshed.
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Volatile because onDestroy reads it on the main thread while the worker thread writes it
     * through setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Kept in fields so onStartCommand and onDestroy, running on the main thread, can cancel work
     * in progress on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and reset nowhere here, so it affects every later intent this
     * instance handles.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives the service instance and can be read through
     * getCurrentPlaylist after the service stops.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate; every broadcast helper relies on it being set.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1591961146_8336720297_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audioplayer_1591961146_8336720297_PlaylistManager");
    }

    /** Builds an intent to perform action Load with the given parameters. */
    static Intent createLoadIntent(Context context, String filename) {

        // Explicit intent addressed to this service, carrying ACTION_LOAD.
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1591961146_8336720297_PlaylistManager.class);
        result.putExtra(EXTRA_PARAM_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, because tooOld requires
        // maxAgeMillisecs > 0; the one-day default applies only when this extra is missing.
        result.putExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 0L);
        return result ;
    }


    /**
     * Returns null when the read is cancelled or failed, stale, missing, or hits an IO error.
     * Cancel leaves the status at LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        // Assigned before loading so a CANCEL arriving mid-load can mark this loader cancelled.
        loader = new Playlist.PlaylistLoader();

        if (loader == null)
            return null;

        Playlist result = null;
        try {
            final long loadStart = System.currentTimeMillis();
            loader.load(this, filename);

            // On cancel no status is set, so it stays LOADING; onHandleIntent then sees
            // loader.isCancelled and sets CANCELLED_LOADING.
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            // Age counts from when this load started. Example: with maxAgeMillisecs 86,400,000 and
            // a timestamp 90,000,000 ms earlier, age exceeds the limit and the result is STALE; a
            // timestamp in the future gives a negative age, which is also STALE.
            long age = loadStart - loader.timestamp;
            final boolean tooOld = maxAgeMillisecs > 0L && (age < 0 || age > maxAgeMillisecs);

            if (tooOld) {
                setStatus(PlaylistStatus.STALE);
                return result;
            }

            // The playlist is built only after the cancel, failure and age checks pass, and
            // AudioService is told only about FRESH playlists.
            result = loader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(result);
        }
        catch (final FileNotFoundException fnx) {
            // This catch must stay before the IOException one, because FileNotFoundException is
            // its subclass and would otherwise be reported as ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (final IOException iox) {
            iox.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }


    /**
     * Works from any context because the status lives in preferences; a missing key yields
     * UNKNOWN, and a stored string that is not an enum name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME,
                                                              Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            String statusValue = prefs.getString(PREF_KEY_STATUS,
                                                 PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusValue);
        }
        return status;
    }


    /**
     * Shared start of every action and broadcast string, so a receiver can match all of them by
     * prefix.
     */
    public static
    String getActionPrefix() { return "com.ixlerel.dev6517.app784465.Audioplayer_1591961146_8336720297.PlaylistManager."; }


    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING; errParam keeps
     * the filename for the error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        String errParam = filename;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
                return;

            // Success returns early; an IOException falls through to the shared error status and
            // broadcast below.
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (final IOException iox) {
                iox.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(errParam, null);
    }


    /**
     * Updates both the field used by broadcasts and the preferences used by the static status
     * queries.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }


    /*
     * Broadcasts playlist saved event with filename.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a readStatus call right after setStatus returns sees the new
     * value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME,
                                                       MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /*
     * Broadcasts an error event with the current status.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PARAM_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Each query reads the persisted status, so it reflects the last write even from a new service
     * instance.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        // EXPANDING counts as loading here and as saving in isSaving.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled when the service is destroyed; only a pending
        // or running load is.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // An expander is cancelled on destroy whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS,
                                                                 DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // Any of the three cancel signals counts, including a cancelled expander left
                    // over from an earlier EXPAND on this instance.
                    final boolean canceled = cancelled
                                             || (loader != null && loader.isCancelled())
                                             || (expander != null && expander.isCancelled());
                    if (canceled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null) {
                        broadcastPlaylistLoaded(filename, loadedPlaylist);
                    }
                    else {
                        // A null result with no cancel covers stale, not-found and IO-error loads;
                        // the status extra tells receivers which.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the static field, taken once so all steps below use the same
                // playlist.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String errParam = playlist.id;
                    // A missing resource ID extra defaults to 0, which names no resource, so
                    // callers must supply all four IDs.
                    int filesResId = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                    // A null filename still passes the empty-string test, so the save is attempted
                    // and savePlaylist rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                                                 && intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING,
                                                                           false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL received earlier stops the expansion before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Metadata comes from the source playlist; only the track list
                                // comes from the resource arrays.
                                expander.link = playlist.link;
                                expander.artwork = playlist.artwork;
                                expander.ownerClassName = playlist.ownerClassName;
                                expandedPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    final boolean canceled = expander != null && expander.isCancelled();
                    if (canceled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the source playlist, while the broadcast below
                        // carries the expanded one and makes it current.
                        AudioService.onPlaylistExpanded(playlist);

                        if (expandedPlaylist != null) {
                            broadcastPlaylistExpanded(expandedPlaylist);
                        }

                        // The save runs after the expanded broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, errParam);
                    }
                }
                else {
                    // No current playlist exists to expand, so neither a filename nor a playlist
                    // id goes into the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here for the status queries; savePlaylist sets it again only when
                // its inputs are valid.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                             intent.getStringExtra(EXTRA_PARAM_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // CANCEL is acted on here because onHandleIntent runs intents in order, and a queued
            // cancel would wait behind the job it should stop.
            if (ACTION_CANCEL.equals(action)) {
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
        // The intent is still passed on and queued, including CANCEL, which reaches the empty
        // branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * Broadcasts playlist loaded event with filename.
     */
    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast is sent, so receivers calling
            // getCurrentPlaylist see it.
            Audioplayer_1591961146_8336720297_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PARAM_FILENAME, filename);
            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status that explains why loading produced no playlist.
        intent.putExtra(EXTRA_PARAM_STATUS, status.name());
        intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /*
 * Broadcasts playlist expanded event with the playlist id.
 */
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the expanded playlist replaces the current one before receivers are
            // notified.
            Audioplayer_1591961146_8336720297_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
