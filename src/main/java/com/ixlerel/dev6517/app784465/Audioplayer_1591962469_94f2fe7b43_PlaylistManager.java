/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, reports each
 * outcome through local broadcasts, and stores a status name in private shared preferences.
 * onHandleIntent picks a branch by action. Load reads a file through Playlist.PlaylistLoader,
 * expand builds a larger playlist from four string-array resources with Playlist.PlaylistExpander,
 * and save writes the current playlist. The static currentPlaylist is shared by these branches and
 * by other callers, and a successful load or expand replaces it. Cancel intents are handled in
 * onStartCommand on the main thread, setting volatile flags that the worker thread reads.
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

public class Audioplayer_1591962469_94f2fe7b43_PlaylistManager extends IntentService {
    /**
     * Also names the shared preferences file that holds the persisted status, in both readStatus
     * and saveStatus.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    private static final String BROADCAST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
    private static final String BROADCAST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";

    /**
     * Extras use a shorter prefix than actions and broadcasts, so the two sets of names must not
     * be built from one another.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Static, so it survives between service instances; load and expand set it on success, and
     * expand and save read it as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy write these fields on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last persisted status, read to fill EXTRA_STATUS in the not-loaded and
     * error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1591962469_94f2fe7b43_PlaylistManager() {
        super("Audioplayer_1591962469_94f2fe7b43_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist; an intent without this extra would
     * default to one day in onHandleIntent.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591962469_94f2fe7b43_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist or null, and sets the status that explains a null so
     * onHandleIntent can forward it in the not-loaded broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            Playlist playlist;
            try {
                // Taken before the load starts, so the age is measured from the start of the load
                // rather than from its end.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // Returns null, setting ERROR_LOADING on a failure and no status on a cancel.
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    playlist = null;
                    if (playlistLoader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: now 1,000,000 and timestamp 900,000 give 100,000, which is accepted
                    // under a one-day max age; a timestamp of 1,100,000 gives -100,000 and is
                    // rejected as STALE.
                    long timeInterval = now - playlistLoader.timestamp;
                    // A positive max age rejects files that are too old or dated in the future
                    if (0 < maxAgeMillisecs && (0 > timeInterval || maxAgeMillisecs < timeInterval)) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent makes it
                        // current and sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
        }
        return null;
    }

    /**
     * Yields UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException if
     * the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACTION_PREFIX, android.content.Context.MODE_PRIVATE);
        if (sharedPreferences != null)
            if (sharedPreferences.contains("STATUS"))
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * The trailing dot matches the start of every action and broadcast name built from
     * ACTION_PREFIX.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist pl) {
        Audioplayer_1591962469_94f2fe7b43_PlaylistManager.currentPlaylist = pl;
    }

    /**
     * Success returns early, so the error status and broadcast at the end run only when the
     * arguments are rejected or the save throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            try {
                // Replaces any loader from an earlier load; onDestroy skips cancelling it while
                // the status is SAVING, so a running save is not cut off.
                playlistLoader = new Playlist.PlaylistLoader(playlist);
                if (playlistLoader != null) {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the stored copy together, so readStatus in other components agrees
     * with the status this service broadcasts.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(ACTION_PREFIX, android.content.Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so the new status is stored before the next step
                // runs on this thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status so receivers can tell which stage failed; the filename and playlist
     * id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading and as saving in the helpers below, so both isLoading and
     * isSaving are true while a playlist is expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this, so none of them may run before onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled through its state field unless a save is
        // in progress; the expander is stopped through cancel().
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Playlist playlist;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day when the extra is absent; buildLoadIntent always sets it to 0.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Checked before the null result, so a cancelled load is reported as CANCELLED_LOADING
            // through the error broadcast instead of as not loaded.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist == null) {
                Intent intent2 = new Intent();
                intent2.setAction(BROADCAST_NOT_LOADED);
                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                intent2.putExtra(EXTRA_STATUS, status.name());
                intent2.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(intent2);
            } else if (playlist != null) {
                Intent intent2 = new Intent();
                intent2.setAction(BROADCAST_LOADED);
                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                // Made current before the broadcast is sent, so a receiver calling
                // getCurrentPlaylist sees the newly loaded playlist.
                setCurrentPlaylist(playlist);
                intent2.putExtra(EXTRA_FILENAME, filename);
                intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcaster.sendBroadcast(intent2);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            // Each id defaults to 0 when its extra is missing, and getStringArray throws
            // Resources.NotFoundException for an id that names no array, so all four are needed.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            boolean saveAfterExpanding = false;
            // A null filename also passes this test; savePlaylist then rejects it and reports
            // ERROR_SAVING.
            if (!"".equals(filename))
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist pl = null;
            // Checked before any resource lookup, so a cancel that arrives before this point skips
            // the expansion work.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander takes the id, title and metadata of the current playlist and
                    // then appends one track per entry of the four parallel arrays.
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        playlistExpander.description = playlist.description;
                        playlistExpander.artwork = playlist.artwork;
                        playlistExpander.author = playlist.author;
                        playlistExpander.category = playlist.category;
                        playlistExpander.ownerClassName = playlist.ownerClassName;
                        pl = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Cancellation wins over any result, so a playlist built after a cancel is discarded.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (pl != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the playlist as it was before expansion, while the
                // expanded pl becomes current below.
                AudioService.onPlaylistExpanded(playlist);
                if (pl != null) {
                    Intent intent2 = new Intent();
                    intent2.setAction(BROADCAST_EXPANDED);
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(pl);
                    intent2.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcaster.sendBroadcast(intent2);
                }
                // Runs on the same worker thread after the expanded broadcast, so receivers get
                // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                if (saveAfterExpanding)
                    savePlaylist(pl, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves currentPlaylist, so a save before any successful load or expand ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, so a cancel reaches the running work at
        // once instead of waiting behind it in the IntentService queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null)
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent passes over it because it matches
        // none of its branches.
        return super.onStartCommand(intent, flags, startId);
    }
}
