/*
 * Loads a playlist from a file, adds tracks to the in-memory playlist from string-array resources,
 * and saves playlists, handling one queued request at a time on the IntentService worker thread.
 * onHandleIntent dispatches on the intent action, and each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences through setStatus, so other components can poll
 * progress with the static readStatus helpers. Outcomes go out as local broadcasts. The loaded or
 * expanded playlist lives in a static field that expand and save both read. Cancel intents act in
 * onStartCommand on the main thread, setting flags that the worker checks after each long step.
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

public class Audioplayer_1591961570_f64702e8d3_PlaylistManager extends IntentService {
    /**
     * Action names and the preferences file name are built from NAMESPACE and CLASS, while extra
     * keys use the shorter EXTRA_PREFIX, so senders and receivers must use these constants rather
     * than rebuild the strings.
     */
    private static final String NAMESPACE = "com.ixlerel.dev6517.app784465.Audioplayer_1591961570_f64702e8d3";
    private static final String TAG = "PlaylistManager";
    private static final String CLASS = NAMESPACE + "." + TAG;
    private static final String KEY_PREFIX = CLASS + ".";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6517.app784465." + TAG + ".";

    private static final String ACTION_LOAD = NAMESPACE + "." + TAG + ".action.LOAD";
    private static final String ACTION_EXPAND = NAMESPACE + "." + TAG + ".action.EXPAND";
    private static final String ACTION_SAVE = NAMESPACE + "." + TAG + ".action.SAVE";
    private static final String ACTION_CANCEL = NAMESPACE + "." + TAG + ".action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * Key under which saveStatus writes and readStatus reads the status, inside the preferences
     * file named CLASS.
     */
    private static final String STATUS_PREF = "STATUS";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = CLASS + ".broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = CLASS + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_EXPANDED = CLASS + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_SAVED = CLASS + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = CLASS + ".broadcast.ERROR";
    /**
     * Static, so it outlives any one service instance; LOAD and EXPAND replace it, and EXPAND and
     * SAVE read it as their input.
     */
    private static Playlist currentPlaylist = null;

    // Flag indicating that the PlaylistManager instance has been cancelled.
    private volatile boolean cancelled;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel work.
     */
    private volatile Playlist.PlaylistLoader playlistStore = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    private LocalBroadcastManager broadcastManager;

    // The current status of the PlaylistManager.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1591961570_f64702e8d3_PlaylistManager() {
        super("Audioplayer_1591961570_f64702e8d3_PlaylistManager");
    }

    /**
     * Creates an intent that asks this IntentService to load the playlist
     * saved under the given file name, regardless of its age.
     *
     * @param fileName the name of the file to load
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // A max age of 0 turns off the age check in loadPlaylist; a load intent without this extra
        // gets the 86400000 ms default in onHandleIntent instead.
        Intent i =
            new Intent(ACTION_LOAD, null, context, Audioplayer_1591961570_f64702e8d3_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Loads a playlist from a filename, if present.
     *
     * @param fileName the filename to load the playlist from
     * @param maxAgeInMillis do not load a playlist older than this; 0 or less means no limit
     * @return the loaded, parsed playlist
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMillis) {
        // A fresh loader on each call replaces the field, so a cancel from onStartCommand always
        // targets the load in progress.
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                Playlist playlist = null;
                // The time is taken before loading, so load time does not count toward the age.
                // Example: timestamp 1000, currentTime 5000, max age 3000 gives age 4000 > 3000,
                // so the status is STALE and null is returned; a timestamp after currentTime gives
                // a negative age and is also STALE.
                long currentTime = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = currentTime - playlistStore.timestamp;
                    if (maxAgeInMillis > 0) {
                        if (age < 0 || age > maxAgeInMillis) {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    playlist = playlistStore.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist here, before onHandleIntent updates
                    // currentPlaylist and broadcasts.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // If the loader was cancelled, this is null and the status stays as the caller
                // set it; if it failed without throwing, the status is ERROR_LOADING.
                return playlist;
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than an error; the method then
                // returns null and onHandleIntent sends PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    // Returns the last status saved in the preferences
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when nothing has been saved yet. A stored string that names no enum
        // constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPreferences =
            contextWrapper.getSharedPreferences(CLASS, Context.MODE_PRIVATE);

        if (statusPreferences != null) {
            if (statusPreferences.contains(STATUS_PREF)) {
                status = PlaylistStatus.valueOf(
                    statusPreferences.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name())
                );
            }
        }

        return status;
    }

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null filename or an empty filename skips the save and falls through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // The early return keeps a successful save off the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Playlist or filename is empty or an exception occured
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field serves this instance's own checks and broadcasts, and the preference copy lets
     * other components read the status without a service instance.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_PREF, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(ACTION_BROADCAST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences =
            getSharedPreferences(CLASS, Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so callers set the failure status first;
     * every caller here does.
     */
    private void broadcastError(String filename, String idPlaylist) {
        Intent i = new Intent();
        i.setAction(ACTION_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (idPlaylist != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, idPlaylist);
        }
        broadcastManager.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, which stays at its last value after the service
     * stops until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All broadcast helpers use this manager; onCreate runs before any onHandleIntent call, so
        // it is set by then.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel loading, if active, but do not mess
        //   with saving. Let it finish.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Cancel expanding, if active.
        if (playlistExpander != null && (playlistExpander.isPending()
            || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * @param intent the Intent supplied to startService()
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time; a cancel intent reaches here only after
        // onStartCommand has already acted on it.
        if (intent != null) {
            boolean errorExecuting = false;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any work, so isLoadingOrExpanding reports it while the
                // file is read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMillis = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS,
                    86400000L
                );

                Playlist playlist = null;

                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeInMillis);

                    // Checked after loadPlaylist returns, so AudioService may already have been
                    // told of a playlist that is then reported as cancelled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        errorExecuting = true;
                    } else if ((playlistStore != null && playlistStore.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                        // playlistExpander keeps its value from an earlier expand in this
                        // instance, so a cancelled expander also marks this load as cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        playlist = null;
                        errorExecuting = true;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    errorExecuting = true;
                }

                // Command to load has not been cancelled.
                // Broadcast whether the playlist was loaded.
                if (!errorExecuting) {
                    // STALE, NOT_FOUND and ERROR_LOADING from loadPlaylist all reach this branch
                    // with a null playlist and send PLAYLIST_NOT_LOADED with that status, not an
                    // error broadcast.
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set before broadcasting so receivers calling getCurrentPlaylist get the
                        // new playlist.
                        currentPlaylist = playlist;

                        i.putExtra(EXTRA_FILENAME, fileName);
                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(i);
                    } else {
                        Intent i = new Intent();
                        i.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(i);
                    }
                } else {
                    // Reached for an empty or missing filename and for cancellation, each with its
                    // status already set.
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on currentPlaylist, so a load or setCurrentPlaylist must come
                // first; with no playlist the request ends as ERROR_EXPANDING with no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                Playlist origPlaylist = playlist;
                String origPlaylistId = null;

                if (playlist != null) {
                    origPlaylistId = playlist.id;

                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    boolean saveAfterExpanding = false;
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING after the expansion succeeds.
                    if (!"".equals(filename) && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING,
                        false)
                        ) {
                        saveAfterExpanding = true;
                    }

                    // Before we do anything, ensure that the user has not
                    //   cancelled the expand request.
                    if (cancelled) {
                        playlist = null;
                        errorExecuting = true;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                        return;
                    }

                    if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts with the current playlist's id and title, and
                            // the metadata copied below carries over the rest, so the built
                            // playlist keeps the original identity.
                            playlistExpander =
                                new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            String[] files = null;
                            String[] titles = null;
                            String[] descriptions = null;
                            String[] trackTypes = null;
                            if (playlistExpander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                playlistExpander.description = playlist.description;
                                playlistExpander.artwork = playlist.artwork;
                                playlistExpander.author = playlist.author;
                                playlistExpander.copyright = playlist.copyright;
                                playlistExpander.ownerClassName = playlist.ownerClassName;

                                // Builds a new playlist object; the original stays in origPlaylist
                                // and in currentPlaylist until the success branch replaces it.
                                playlist =
                                    playlistExpander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                                errorExecuting = true;
                            }
                        } else {
                            playlist = null;
                            errorExecuting = true;
                        }
                    }

                    // Stop if playlistExpander was cancelled
                    //   while it was still expanding.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        errorExecuting = true;
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                        return;
                    }

                    // Command to expand has not been cancelled.
                    if (!errorExecuting && playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the original playlist, before currentPlaylist is
                        // replaced by the expanded one.
                        AudioService.onPlaylistExpanded(origPlaylist);

                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_BROADCAST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }

                        if (saveAfterExpanding) {
                            // Chaining the save moves the status from EXPANDED to SAVING, then to
                            // SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                // stopSelf follows the cancel flags, so onDestroy may later cancel the same loader
                // and expander again.
                if (playlistExpander != null) playlistExpander.cancel();

                stopSelf();
            }
        }

        // Every intent, a cancel included, is still passed on to be queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
