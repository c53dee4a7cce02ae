/*
 * An IntentService that loads, expands and saves one process-wide playlist on its worker thread,
 * driven by LOAD, EXPAND, SAVE and CANCEL actions built from getActionPrefix(). onHandleIntent
 * dispatches each queued action and reports results as local broadcasts carrying filename,
 * playlist id and status extras. Every status change goes through setStatus, which keeps it in a
 * volatile field and also writes it to SharedPreferences under "STATUS", so the static helpers can
 * query it from other components. CANCEL is caught in onStartCommand on the main thread, which
 * flags the loader or expander the worker is using.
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

public class Audioplayer_1591962475_9a77f29a6a_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance. It is set by a successful load or expand
     * and by setCurrentPlaylist, and it is read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * broadcastError and the not-loaded broadcast report its name, so it must be set before they
     * run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // loader can be null
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Only ever set to true, in onStartCommand. Once set, every later LOAD or EXPAND handled by
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Replaced on each EXPAND and kept in a field so onStartCommand and onDestroy can cancel a
     * build in progress.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Assigned in onCreate, which runs before any intent is handled, so every broadcast method can
     * use it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1591962475_9a77f29a6a_PlaylistManager() {
        super("Audioplayer_1591962475_9a77f29a6a_PlaylistManager");
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without that
     * extra falls back to 86400000 ms instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                getActionPrefix() + "action.LOAD",
                null,
                context,
                Audioplayer_1591962475_9a77f29a6a_PlaylistManager.class
        );

        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS",
                0L);

        return intent;
    }

    /**
     * Returns null for a cancel, a failed load, a stale result, a missing file or an IO error. It
     * sets the matching status in each case except cancel, which onHandleIntent records.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        PlaylistStatus result;

        // Published to the field before loading so a CANCEL arriving mid-load can mark it
        // cancelled.
        loader = new Playlist.PlaylistLoader();

        if (loader == null) {
            return playlist;
        }

        try {
            // The current time is taken before the load runs and is then compared with the
            // loader's own timestamp.
            long timestamp = System.currentTimeMillis();

            loader.load(this, filename);

            // A failed load sets ERROR_LOADING here. A cancel leaves the status for the caller to
            // set.
            if (loader.isCancelled() || loader.hasFailed()) {
                if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }

            long loadedAt = loader.timestamp;
            long age = timestamp - loadedAt;

            // A negative age, meaning a loader timestamp in the future, also counts as stale. For
            // example, with maxAgeMillis 86400000 and a timestamp 90000000 ms old, the age exceeds
            // the limit, so the status becomes STALE and null is returned.
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                result = PlaylistStatus.STALE;
                setStatus(result);

                return playlist;
            }

            playlist = loader.toPlaylist(this);

            result = PlaylistStatus.FRESH;
            setStatus(result);

            // AudioService is told here, before onHandleIntent stores the playlist as current and
            // sends PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            result = PlaylistStatus.NOT_FOUND;
            setStatus(result);
        } catch (IOException e) {
            e.printStackTrace();

            result = PlaylistStatus.ERROR_LOADING;
            setStatus(result);
        }

        return playlist;
    }

    /**
     * Reads the same preferences file that saveStatus writes, so it reflects the last status set
     * by any instance, including one left over from an earlier run. valueOf throws if the stored
     * string names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The file name is the action prefix with its trailing dot removed.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                getActionPrefix().substring(0, getActionPrefix().length() - 1), MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * The prefix ends in a dot, so actions read as prefix plus "action.LOAD" and broadcasts as
     * prefix plus "broadcast.ERROR".
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager" + '.';
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591962475_9a77f29a6a_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast, whose
     * filename extra is left out when the filename is null. Otherwise the status moves from SAVING
     * to SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

            return;
        }

        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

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

    /**
     * The field and the stored copy are updated together, so in-process and cross-component
     * readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so readStatus sees the new value once
     * setStatus returns. Its boolean result is ignored.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                getActionPrefix().substring(0, getActionPrefix().length() - 1), MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, which is why every caller sets the status first.
     * Filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // always set this one
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
        }

        if (id != null) {
            intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the other two helpers, this reads the stored status rather than the field, so it works
     * without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running loader is left alone while the status is SAVING, so an in-progress save is not
     * marked cancelled. A pending or running expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if ((getActionPrefix() + "action.LOAD").equals(action)) {
            // LOADING is stored before the filename is checked, so even an invalid request briefly
            // shows as loading.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
            final long maxAgeMillis = intent.getLongExtra(
                    "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);

            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Any of the three cancel signals counts, including an expander cancelled during
                // an earlier EXPAND.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                // The STATUS extra here is whatever loadPlaylist stored: STALE, NOT_FOUND or
                // ERROR_LOADING.
                if (playlist == null) {
                    Intent intentToSend = new Intent();
                    intentToSend.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    intentToSend.addCategory(Intent.CATEGORY_DEFAULT);

                    intentToSend.putExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", status.name());
                    intentToSend.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);

                    broadcastManager.sendBroadcast(intentToSend);

                    return;
                }

                if (playlist != null) {
                    Intent intentToSend = new Intent();
                    intentToSend.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                    intentToSend.addCategory(Intent.CATEGORY_DEFAULT);

                    // The playlist is stored before the broadcast so receivers calling
                    // getCurrentPlaylist see the new one.
                    Audioplayer_1591962475_9a77f29a6a_PlaylistManager.currentPlaylist = playlist;

                    intentToSend.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
                    intentToSend.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                    broadcastManager.sendBroadcast(intentToSend);
                }
            } else {
                // Covers a missing or empty filename extra.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // This local copy shadows the static field, so the id and fields used below come from
            // one playlist even if setCurrentPlaylist runs meanwhile.
            final Playlist currentPlaylist = Audioplayer_1591962475_9a77f29a6a_PlaylistManager.currentPlaylist;
            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

                return;
            }

            final String playlistId = currentPlaylist.id;

            // Each resource id defaults to 0, which getStringArray rejects with
            // Resources.NotFoundException, so all four extras must be supplied.
            final int filesResId = intent.getIntExtra(
                    "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra(
                    "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra(
                    "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra(
                    "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            final String filename = intent.getStringExtra(
                    "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
            // An empty filename forces no save. A null filename still passes this test, and
            // savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = "".equals(filename)
                    ? false
                    : intent.getBooleanExtra(
                            "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false
            );

            Playlist playlist = null;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if (currentPlaylist != null) {
                Resources res = getResources();

                if (res != null) {
                    // The new expander reuses the current id and title, so the expanded playlist
                    // keeps the same identity.
                    expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                    if (expander != null) {
                        String[] sourceUris = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);

                        // Ensure some values are not changed
                        expander.link = currentPlaylist.link;
                        expander.artwork = currentPlaylist.artwork;
                        expander.ownerClassName = currentPlaylist.ownerClassName;

                        playlist = expander
                                .addTracks(sourceUris, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // Catches a CANCEL that arrived while the tracks were being added and built.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);

                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the snapshot taken before expansion, and the static field
                // is replaced with the built playlist just below.
                AudioService.onPlaylistExpanded(currentPlaylist);

                if (playlist != null) {
                    Intent intentToSend = new Intent();
                    intentToSend.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                    intentToSend.addCategory(Intent.CATEGORY_DEFAULT);

                    Audioplayer_1591962475_9a77f29a6a_PlaylistManager.currentPlaylist = playlist;

                    intentToSend.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                    broadcastManager.sendBroadcast(intentToSend);
                }

                // Runs after the expanded broadcast, so the status goes EXPANDED, SAVING, then
                // SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
            // Saves whatever playlist is current. If none has been loaded or set, savePlaylist
            // reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");

            savePlaylist(Audioplayer_1591962475_9a77f29a6a_PlaylistManager.currentPlaylist, filename);
        } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread while onHandleIntent may be busy, so it reaches the active loader
     * and expander through their volatile fields rather than waiting in the queue. stopSelf then
     * leads to onDestroy, which cancels them again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, and it reaches the empty CANCEL branch
        // in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
