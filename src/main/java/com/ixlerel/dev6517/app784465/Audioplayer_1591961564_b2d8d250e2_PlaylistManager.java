/*
 * Runs playlist work off the main thread as an IntentService. LOAD reads a playlist definition
 * from a file. EXPAND builds a fuller playlist from the current one plus string-array resources.
 * SAVE writes the current playlist to a file. Each step records a PlaylistStatus through
 * setStatus, both in a volatile field and in shared preferences, so other components can poll it
 * with readStatus and the is* helpers. Each outcome is announced by a local broadcast. A CANCEL
 * intent is handled in onStartCommand on the main thread, where it flags and stops the loader and
 * expander that onHandleIntent uses on the worker thread.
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
 * IntentService handles queued intents one at a time on a single worker thread, so LOAD, EXPAND
 * and SAVE requests within one instance never overlap.
 */
public class Audioplayer_1591961564_b2d8d250e2_PlaylistManager extends IntentService {
    public Audioplayer_1591961564_b2d8d250e2_PlaylistManager() {
        // The string passed up names the worker thread.
        super("Audioplayer_1591961564_b2d8d250e2_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a max age of 0; loadPlaylist only tests staleness when the max
     * age is above 0, so a definition loaded through this intent is never reported STALE.
     */
    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        Intent startIntent = new Intent(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1591961564_b2d8d250e2_PlaylistManager.class);
        startIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
        startIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS",
                0L);

        return startIntent;
    }

    /**
     * Written on the worker thread but read and changed from onStartCommand and onDestroy on the
     * main thread, hence volatile; a save replaces it with a loader wrapping the playlist being
     * saved.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Keeps the expander of the last EXPAND handled by this instance, so a later LOAD also treats
     * that expander's cancellation as a cancelled load.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Holds the last value given to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL intent in onStartCommand and never reset here; LOAD and EXPAND both
     * check it and stop with a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Returns null when the loader is cancelled or failed, the file is missing, reading fails, or
     * the definition is stale. The status says which, except that a cancel leaves it at
     * LOADING.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        // Create loader
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            Playlist newPlaylist = null;

            try {
                // Capture start time
                final long startTime = System.currentTimeMillis();

                // Load playlist definition
                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    // Loading was cancelled or failed
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Compute elapsed time
                    final long elapsedTime = startTime - loader.timestamp;

                    // Staleness is only tested when the max age is above 0, and a negative elapsed
                    // time (timestamp after the start time) also counts as stale. With a max age
                    // of 86,400,000 and a timestamp 90,000,000 ms before the start, elapsed is
                    // 90,000,000, which is over the limit, so the status becomes STALE and null is
                    // returned.
                    if (maxAgeMillisecs > 0
                            && (elapsedTime < 0 || elapsedTime > maxAgeMillisecs)) {
                        // Definition is considered stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Definition freshly loaded
                        newPlaylist = loader.toPlaylist(this);
                        // FRESH is recorded before AudioService is told, so the persisted status
                        // already reads FRESH while onPlaylistLoaded runs.
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(newPlaylist);
                    }
                }
            } catch (final FileNotFoundException e) {
                // Definition not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                // Reached for I/O failures other than a missing file, which the
                // FileNotFoundException clause above takes first because that exception is a
                // subclass of IOException.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

            // Non-null only on the FRESH path.
            return newPlaylist;
        }

        return null;
    }

    /**
     * Reads the status that writeStatus persisted under "STATUS" in the same private preferences
     * file; returns UNKNOWN when nothing has been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager",
                MODE_PRIVATE);

        if (prefs != null //
                && prefs.contains("STATUS")) {
            String name = prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());

            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(name);
        }

        return status;
    }

    /**
     * Set in onCreate, which runs before any onHandleIntent, so every broadcast helper can use it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Prefix shared by the action and broadcast names used in this class; the extra keys do not
     * start with it.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.";
    }

    /**
     * Static, so the playlist outlives this service instance and is shared by every caller in the
     * process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return readStatus(cw).equals(PlaylistStatus.EXPANDING);
    }

    /**
     * isLoading and isSaving both count EXPANDING, so during an expand all three is* helpers
     * return true.
     */
    static boolean isLoading(final ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status.equals(PlaylistStatus.LOADING)
                || status.equals(PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(final ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status.equals(PlaylistStatus.SAVING)
                || status.equals(PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, a running or pending loader is left as it is so the save can
        // finish; otherwise the loader is marked CANCELLED. Any running or pending expander is
        // cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending())
                expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // LOADING is recorded first so pollers see a load under way, and it stays the
                // status if the loader itself is cancelled.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent
                        .getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");

                // The default applies only when the extra is absent: 60*60*24*1000 = 86,400,000 ms
                // (one day), computed as an int and widened to long. createLoadIntent always
                // supplies 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        60 * 60 * 24 * 1000);

                // A missing or empty filename ends the request at once; broadcastError leaves the
                // filename extra out when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after loadPlaylist returns, so a cancel that arrives during the load
                // overrides whatever status loadPlaylist set, including FRESH. The playlist is
                // then discarded and never becomes current, even though AudioService may already
                // have been told of it.
                if (cancelled //
                        || (loader != null && loader.isCancelled()) //
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Null here means NOT_FOUND, STALE or ERROR_LOADING; the status name travels in
                // the STATUS extra so receivers can tell these apart.
                if (playlist == null) {
                    // Error loading file, send broadcast
                    Intent broadcastIntent = new Intent();
                    broadcastIntent
                            .setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS",
                            status.name());
                    broadcastIntent
                            .putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }

                // Only a non-null playlist gets here. It becomes current before PLAYLIST_LOADED is
                // sent, so receivers that call getCurrentPlaylist see it.
                if (playlist != null) {
                    // Send broadcast
                    Intent broadcastIntent = new Intent();
                    broadcastIntent
                            .setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(playlist);
                    broadcastIntent
                            .putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
                    broadcastIntent.putExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                // EXPAND works from the current playlist. With none set, it ends in
                // ERROR_EXPANDING, and the broadcast carries neither a filename nor an id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist template = getCurrentPlaylist();

                if (template != null) {
                    String playlistId = template.id;

                    // Each of the four resource ids defaults to 0 when its extra is missing; the
                    // four arrays go to addTracks together.
                    int filesResId = intent.getIntExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", 0);

                    int titlesResId = intent.getIntExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", 0);

                    int descriptionsResId = intent.getIntExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    int trackTypesResId = intent.getIntExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");

                    // A null filename passes this test, so saveAfter can be true with no filename;
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename) //
                            && intent.getBooleanExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;

                    // Checked before building, so a cancel that arrives earlier skips the expander
                    // entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.id);
                        return;
                    } else if (template != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the field before addTracks and build run, so
                            // onStartCommand and onDestroy can cancel it meanwhile.
                            expander = new Playlist.PlaylistExpander(template.id,
                                    template.title);
                            if (expander != null) {
                                String[] files = res
                                        .getStringArray(filesResId);
                                String[] titles = res
                                        .getStringArray(titlesResId);
                                String[] descriptions = res
                                        .getStringArray(descriptionsResId);

                                String[] trackTypes = res
                                        .getStringArray(trackTypesResId);

                                expander.description = template.description;
                                expander.artwork = template.artwork;
                                expander.author = template.author;
                                expander.copyright = template.copyright;
                                expander.ownerClassName = template.ownerClassName;
                                playlist = expander.addTracks(files,
                                        titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during the build wins over its result, even when build returned a
                    // playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else {
                        // EXPANDED is recorded, and AudioService is given the template, before the
                        // new playlist replaces the template as current.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(template);
                    }

                    if (playlist != null) {
                        // Send broadcast
                        Intent broadcastIntent = new Intent();
                        broadcastIntent
                                .setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Made current before the broadcast so receivers read the expanded
                        // playlist.
                        setCurrentPlaylist(playlist);
                        broadcastIntent
                                .putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Saving starts only after PLAYLIST_EXPANDED has been sent, so receivers get
                    // that broadcast first and then PLAYLIST_SAVED or ERROR, while the status
                    // moves on to SAVING and its result.
                    if (saveAfter) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // SAVE writes whichever playlist is current when the intent is handled;
                // savePlaylist deals with a null playlist or filename.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent
                        .getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");

                savePlaylist(Audioplayer_1591961564_b2d8d250e2_PlaylistManager.getCurrentPlaylist(),
                        filename);
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.action.CANCEL"
                    .equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so CANCEL reaches
        // work already in progress instead of waiting behind it. The intent is still queued by
        // super, and the CANCEL branch in onHandleIntent does nothing with it.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // Stopping the service leads to onDestroy, which cancels the loader and expander
                // again as needed.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private static Playlist currentPlaylist;

    /**
     * Replaces the loader field with one that wraps the playlist; because the status is SAVING,
     * onDestroy leaves it alone. A null playlist or a null or empty filename gives ERROR_SAVING
     * without writing anything.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    // Save playlist definition
                    loader.save(this, filename);
                    // SAVED is recorded before PLAYLIST_SAVED goes out, so receivers that poll the
                    // status see the result.
                    setStatus(PlaylistStatus.SAVED);

                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();

                    // Error saving definition
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates both copies together: the field feeds this instance's broadcasts, and the
     * preferences feed readStatus in other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent
                .setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously on the calling thread, so readStatus sees the new value as soon
     * as setStatus returns.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager",
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so every caller sets the failure status first. A null
     * filename or id is left out of the extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961564_b2d8d250e2.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                    filename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
