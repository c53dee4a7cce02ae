/*
 * Runs playlist work on a background worker as an intent service: LOAD reads a playlist file,
 * EXPAND builds a larger playlist from the loaded one plus four string-array resources, and SAVE
 * writes the loaded playlist back to a file. Results reach other components through local
 * broadcasts and through a static loadedPlaylist field that outlives any one service instance.
 * Each step also records a status both in a field and in private shared preferences, so the static
 * is... helpers can query progress without a service reference. A CANCEL request is acted on in
 * onStartCommand, before it is queued, by flagging and stopping the current loader or expander and
 * then stopping the service.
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
 * Intents are handled one at a time in arrival order, so a LOAD, EXPAND and SAVE sent in sequence
 * run in that order and each can see the loadedPlaylist left by the one before.
 */
public class Audioplayer_1591961546_e1a60ea9af_PlaylistManager extends IntentService {
    // Playlist that is currently loaded.
    private static Playlist loadedPlaylist = null;
    // Broadcast manager.
    private LocalBroadcastManager broadcastManager;
    // Current status, also stored in the preferences.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // The playlist loader.
    private volatile Playlist.PlaylistLoader playlistLoader;
    // The playlist expander.
    private volatile Playlist.PlaylistExpander playlistExpander;
    // Whether loading or expanding is cancelled.
    private volatile boolean cancelled;

    /**
     * The name given to the superclass names its worker thread.
     */
    public Audioplayer_1591961546_e1a60ea9af_PlaylistManager() {
        super("Audioplayer_1591961546_e1a60ea9af_PlaylistManager");
    }

    /**
     * Creates an intent for loading a playlist.
     *
     * @param context  context
     * @param filename file to load
     * @return an intent for loading a playlist
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent loadIntent = new Intent(
                context,
                Audioplayer_1591961546_e1a60ea9af_PlaylistManager.class);

        // Action strings are the prefix plus a suffix, and onHandleIntent compares against the
        // same concatenation, so both sides must change together.
        loadIntent.setAction(getPrefix() + "action.LOAD");
        loadIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 makes loadPlaylist accept a file of any age; an intent without this extra
        // gets the 24-hour default read in onHandleIntent instead.
        loadIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return loadIntent;
    }

    /**
     * Loads a playlist.
     *
     * @param filename     file to load
     * @param maxAgeMillis if less or equal to 0 then anytime, otherwise maximum age in millisec
     * @return the loaded playlist or null
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // This returns null if the loader fails or is cancelled, or if the file is stale, missing
        // or unreadable. The status set here tells those cases apart, except that a cancelled
        // loader leaves it at LOADING.
        Playlist playlist = null;

        // The loader is kept in a volatile field rather than a local so that onStartCommand and
        // onDestroy, running on the main thread, can mark it cancelled while load runs on the
        // worker thread.
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // Time is sampled before loading, so age is measured from the start of the load,
                // not its end.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Age is now minus the loader's stored timestamp, in milliseconds.
                    final long age = currentTimeMillis - playlistLoader.timestamp;
                    // Example: with the 24-hour default of 86,400,000 ms and a file stamped
                    // 3,600,000 ms ago, age is in range and the playlist is accepted; a timestamp
                    // later than now gives a negative age and counts as STALE unless maxAgeMillis
                    // is 0 or less.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = playlistLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service gets the fresh playlist here, before onHandleIntent
                        // broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the status.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // UNKNOWN is returned when nothing has been written yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = context.getSharedPreferences(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591961546_e1a60ea9af.PlaylistManager",
                Context.MODE_PRIVATE);

        // The key is checked first so a missing entry yields UNKNOWN without relying on the
        // default string.
        if (preferences != null && preferences.contains("STATUS")) {
            final String value = preferences.getString(
                    "STATUS",
                    PlaylistStatus.UNKNOWN.name());

            // valueOf throws IllegalArgumentException if the stored text names no constant, so
            // only names written by writeStatus may be stored under this key.
            result = PlaylistStatus.valueOf(value);
        }

        return result;
    }

    /**
     * Shared by action and broadcast names; senders and receivers must build names from this same
     * prefix.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6517.app784465.Audioplayer_1591961546_e1a60ea9af.PlaylistManager.";
    }

    /**
     * Sets the loaded playlist.
     *
     * @param playlist loaded playlist
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        // The field is static, so the playlist set here is what the next EXPAND or SAVE handled by
        // any instance of this service uses.
        loadedPlaylist = playlist;
    }

    /**
     * Saves a playlist.
     *
     * @param playlist playlist
     * @param filename file
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null or empty filename, or no playlist to save, fails at once with an error broadcast
        // that carries the filename when it is not null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            boolean saved = false;

            // The new loader wraps the playlist for writing and replaces the one left by any
            // earlier load, so a later cancel acts on this one; onDestroy leaves it untouched
            // while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);

            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    // The success broadcast is sent only after the status is SAVED, so a receiver
                    // that calls readStatus sees the final state.
                    broadcastPlaylistSaved(filename);
                } catch (final IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            } else {
                return;
            }

            // Reached after an IOException, which was printed; the status becomes ERROR_SAVING
            // before the error broadcast so the broadcast carries that name.
            if (!saved) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Sets the status and stores it in the preferences.
     *
     * @param status new status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        // Writing through to preferences lets the static is... methods see the status from outside
        // this instance.
        writeStatus("STATUS", status);
    }

    /**
     * Broadcasts an error.
     *
     * @param filename   filename
     * @param playlistId playlist ID
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent result = new Intent();

        result.setAction(getPrefix() + "broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The extra carries the current status field, so callers set the failure status before
        // calling this.
        result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        // Uses the manager created in onCreate; local broadcasts stay within this app's process.
        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcasts that a playlist has been saved.
     *
     * @param filename filename
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent result = new Intent();

        result.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Writes a status.
     *
     * @param key    preference key
     * @param status status to write
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        // Must use the same preferences name as readStatus, or readers would only ever see
        // UNKNOWN.
        final SharedPreferences preferences = getSharedPreferences(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591961546_e1a60ea9af.PlaylistManager",
                Context.MODE_PRIVATE);

        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the worker moves to
                // its next step and a readStatus right after sees it.
                editor.commit();
            }
        }
    }

    /**
     * @return the playlist that is currently loaded in memory or null
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Requests the expanding status from the playlist manager.
     *
     * @return whether expanding a playlist
     */
    static boolean isExpanding(final ContextWrapper context) {
        // Reads the stored status rather than a live field, so it works without a reference to the
        // running service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Requests the loading or expanding status from the playlist manager.
     *
     * @return whether loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);

        // Any other status, including UNKNOWN when nothing was stored, gives false.
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Requests the saving or expanding status from the playlist manager.
     *
     * @return whether saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);

        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set here because every broadcast helper uses it, and IntentService calls onCreate before
        // handing any intent to onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop loading.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            // While SAVING, the shared loader field holds the save loader, so it is skipped here;
            // otherwise a pending or running loader is marked cancelled through its state.
            if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Stop expanding.
        if (playlistExpander != null) {
            // Only a pending or running expander is cancelled; a finished one is left as is.
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Actions are matched by full string; an unknown or null action falls through every
            // branch and does nothing.
            if ((getPrefix() + "action.LOAD").equals(action)) {
                //
                // Load the playlist.
                //
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
                // When the extra is absent the default is 24 hours, 24*60*60*1000 = 86,400,000 ms;
                // createLoadIntent always sets 0 instead.
                final long maxAge = intent.getLongExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

                // The status goes from LOADING to ERROR_LOADING, and the error broadcast omits the
                // filename when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                } else {
                    playlist = loadPlaylist(filename, maxAge);
                }

                // The cancel flag or a cancelled loader or expander outranks any result, so a
                // playlist loaded just before a cancel is reported as CANCELLED_LOADING and is not
                // stored in loadedPlaylist.
                if (cancelled
                        || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent result = new Intent();

                        result.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast goes out, so receivers can fetch it with
                        // getLoadedPlaylist.
                        loadedPlaylist = playlist;
                        result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
                        result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                        broadcastManager.sendBroadcast(result);
                    }
                } else {
                    final Intent result = new Intent();

                    result.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    // This carries the status left by loadPlaylist: STALE, NOT_FOUND
                    // or ERROR_LOADING.
                    result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", status.name());
                    result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);

                    broadcastManager.sendBroadcast(result);
                }
            } else if ((getPrefix() + "action.EXPAND").equals(action)) {
                //
                // Expand a loaded playlist.
                //
                setStatus(PlaylistStatus.EXPANDING);

                // Get the loaded playlist.
                final Playlist loadedPlaylist = Audioplayer_1591961546_e1a60ea9af_PlaylistManager.loadedPlaylist;

                // The ID is taken up front so the error broadcasts below can name the playlist.
                String playlistId = null;
                if (loadedPlaylist != null) {
                    playlistId = loadedPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist expanded = null;

                // Load parameters.
                final int filesId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", 0);
                // Missing resource ids default to 0, which names no resource, so getStringArray
                // below would throw Resources.NotFoundException; callers must supply all four
                // arrays.
                final int titlesId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
                // A null filename passes this test, and savePlaylist then reports ERROR_SAVING
                // after expanding.
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Expand the loaded playlist.
                if (cancelled) {
                    // A cancel that arrived before expansion starts ends here, with the loaded
                    // playlist's ID in the error broadcast.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;
                } else if (loadedPlaylist != null) {
                    final Resources resources = getResources();

                    if (resources != null) {
                        // Kept in the field so a cancel from onStartCommand or onDestroy can reach
                        // it while addTracks runs; it takes the ID and title now and author,
                        // description, artwork and owner class below, so the expanded playlist
                        // keeps the loaded one's details.
                        playlistExpander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);

                        if (playlistExpander != null) {
                            final String[] files = resources.getStringArray(filesId);
                            final String[] titles = resources.getStringArray(titlesId);
                            final String[] descriptions = resources.getStringArray(descriptionsId);
                            final String[] trackTypes = resources.getStringArray(trackTypesId);

                            playlistExpander.author = loadedPlaylist.author;
                            playlistExpander.description = loadedPlaylist.description;
                            playlistExpander.artwork = loadedPlaylist.artwork;
                            playlistExpander.ownerClassName = loadedPlaylist.ownerClassName;
                            expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancelled expander is reported as CANCELLED_EXPANDING even if build returned a
                // playlist, and that playlist is then dropped.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded == null) {
                    // Reached if resources were null or build gave no playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Pass the loaded playlist to the audio service.
                    AudioService.onPlaylistExpanded(loadedPlaylist);

                    //
                    // Broadcast expanded playlist.
                    //
                    if (expanded != null) {
                        final Intent result = new Intent();

                        result.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the static one before the broadcast, so
                        // receivers and a later SAVE use it.
                        Audioplayer_1591961546_e1a60ea9af_PlaylistManager.loadedPlaylist = expanded;
                        result.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        broadcastManager.sendBroadcast(result);
                    }

                    //
                    // Save playlist.
                    //
                    if (saveAfterExpanding) {
                        // Saving runs within this same request on the worker thread, so the status
                        // moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        savePlaylist(expanded, filename);
                    }
                }
            } else if ((getPrefix() + "action.SAVE").equals(action)) {
                // Set here as well as inside savePlaylist, so the stored status reads SAVING even
                // on the path where savePlaylist fails at once with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Get the loaded playlist.
                final Playlist playlist = loadedPlaylist;

                // Filename.
                final String filename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");

                // Save the playlist.
                savePlaylist(playlist, filename);
            } else if ((getPrefix() + "action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as each start request arrives, before the intent is queued, so a
        // CANCEL reaches a load or expansion already running on the worker instead of waiting
        // behind it.
        if (intent != null && (getPrefix() + "action.CANCEL").equals(intent.getAction())) {
            // Set flag.
            cancelled = true;

            // Stop loading.
            if (playlistLoader != null) {
                // Once load returns, loadPlaylist sees isCancelled and onHandleIntent reports
                // CANCELLED_LOADING.
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            // Stop expanding.
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // Stopping leads to onDestroy, which repeats the cancellation for any pending or
            // running loader or expander.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
