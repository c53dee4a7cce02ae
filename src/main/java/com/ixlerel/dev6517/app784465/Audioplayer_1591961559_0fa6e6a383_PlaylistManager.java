/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, taking
 * them from intents and reporting each outcome by local broadcast. Each step is also written to
 * private shared preferences, so other components can query progress through the static status
 * helpers without holding an instance. The loaded or expanded playlist is kept in a static field
 * that later expand and save requests read. A cancel intent is handled as soon as it arrives,
 * outside the request queue, and interrupts whichever loader or expander the worker is running.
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

public class Audioplayer_1591961559_0fa6e6a383_PlaylistManager extends IntentService {
    /**
     * The action and broadcast names all begin with the prefix returned by getActionPrefix, while
     * the extra names use a shorter prefix without the player segment.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String SHARED_PREFS_KEY = "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, the age limit used when a load intent
     * carries no max-age extra.
     */
    private static final long MAX_AGE_1D = 86400000L;

    private static final PlaylistStatus DEFAULT_STATUS = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both sides read or write these fields.
     */
    private volatile PlaylistStatus status = DEFAULT_STATUS;
    /**
     * One field is shared between loading and saving, since savePlaylist replaces it with a loader
     * wrapping the playlist to write.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel intent, and never cleared afterwards by this instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so the playlist outlives a single service instance; a load or expand request
     * replaces it only after it succeeds.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    public static String getActionPrefix() {
        // Receivers can match every action and broadcast of this service by this prefix, which
        // must stay equal to the start of the ACTION_ and BROADCAST_ constants.
        return "com.ixlerel.dev6517.app784465.Audioplayer_1591961559_0fa6e6a383.PlaylistManager.";
    }

    public Audioplayer_1591961559_0fa6e6a383_PlaylistManager() {
        super("Audioplayer_1591961559_0fa6e6a383_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onHandleIntent sends every result through this manager, so it must exist before the
        // first intent is handled.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * IntentService queues intents for onHandleIntent one at a time, so a cancel handled only
     * there would wait until the running load or expand had finished. Checking here on the main
     * thread lets it take effect at once; the intent is still passed to the queue, where it does
     * nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    // Writing CANCELLED into the loader's state is how a running load is
                    // interrupted; loadPlaylist then sees isCancelled() and produces no playlist.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress, playlistLoader holds the writer, so it is left running
        // rather than cancelled when the service is torn down.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is recorded before any work, so isLoadingOrExpanding reports true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra means one day; createLoadIntent always sends 0, which
                // accepts any age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_1D);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // A cancel that arrives mid-load is checked first, so a cancelled load reports
                    // an error even when a playlist came back.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null
                            && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status set by loadPlaylist, such as STALE or NOT_FOUND, tells
                        // receivers why there is no playlist.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(notLoadedIntent);
                    } else {
                        if (loadedPlaylist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so a receiver
                            // that reads getCurrentPlaylist sees the new one.
                            currentPlaylist = loadedPlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            localBroadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // A local snapshot is taken so the expansion and the later callback use one
                // playlist even if setCurrentPlaylist is called during the work.
                final Playlist baseline = currentPlaylist;
                if (baseline != null) {
                    final String playlistId = baseline.id;
                    // A cancel that came before this request started ends it without building an
                    // expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, baseline.id);
                        return;
                    } else {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander keeps the baseline's id and title, so the expanded
                            // playlist is announced under the same id.
                            playlistExpander = new Playlist.PlaylistExpander(baseline.id, baseline.title);
                            if (playlistExpander != null) {
                                // Each resource id defaults to 0 when the intent lacks that extra.
                                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistExpander.ownerClassName = baseline.ownerClassName;
                                // addTracks receives the four arrays in the same order they were
                                // read: files, titles, descriptions, track types.
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a partly built playlist is
                    // discarded when a cancel arrived during addTracks.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The callback gets the baseline playlist, not the expanded one, and runs
                        // before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(baseline);

                        if (expandedPlaylist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(loadedIntent);
                        }
                        final boolean savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // A null filename passes this check and is then rejected by savePlaylist
                        // with ERROR_SAVING.
                        if (savePlaylist && !"".equals(filename)) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist was last loaded or expanded; if none exists,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Builds an explicit intent for this service with a max age of 0, so loads started this way
     * never reject a playlist as stale.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591961559_0fa6e6a383_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        final long playlistMaxAge = 0;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, playlistMaxAge);
        return intent;
    }

    /**
     * Returns the playlist only when the loader finished without cancel or failure and its
     * timestamp is within maxAge; otherwise it returns null with the reason stored in status.
     * Example: if the load starts at 1,000,000, the stored timestamp is 400,000 and maxAge is
     * 86,400,000, then age is 600,000 and the result is FRESH. A timestamp later than the start
     * gives a negative age, which is STALE unless maxAge is 0 or less.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is captured before load so the age is measured from when the request
                // started, not from when reading finished.
                final long then = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    final long age = then - playlistLoader.timestamp;
                    // a non-positive maxAge accepts a playlist of any age
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException must be caught before IOException, its superclass, or
                // NOT_FOUND would never be set.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Expects a non-null playlist and a non-empty filename; any other input is reported as
     * ERROR_SAVING without touching storage. The new loader is stored in playlistLoader so
     * onDestroy, which sees SAVING, leaves it running.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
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

    private void broadcastPlaylistSaved(String filename) {
        final Intent loadedIntent = new Intent();
        loadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(loadedIntent);
    }

    /**
     * Puts the status current at call time into the broadcast, so every caller sets the failure
     * status before calling this.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * commit writes synchronously, so a getStatus call made after setStatus returns reads the new
     * value.
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences pl = getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        if (pl != null) {
            final SharedPreferences.Editor editor = pl.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory and the stored status in step; broadcasts use the field, static queries
     * use the stored copy.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(KEY_STATUS, newStatus);
    }

    /**
     * Reads only the stored status, so it works from any context without a running service. It
     * returns UNKNOWN when nothing has been stored yet, and valueOf throws if the stored name
     * matches no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences pl = wrapper.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        final String key = KEY_STATUS;
        if (pl != null) {
            if (pl.contains(key)) {
                final String s = pl.getString(key, DEFAULT_STATUS.name());
                status = PlaylistStatus.valueOf(s);
            }
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only while a load or expand has started and not yet set a later status.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus loadingStatus = getStatus(wrapper);
        final boolean isLoadingOrExpanding = loadingStatus == PlaylistStatus.LOADING || loadingStatus == PlaylistStatus.EXPANDING;
        return isLoadingOrExpanding;
    }

    /**
     * Lets callers avoid starting a save or expand while a save or expand is still under way.
     */
    static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus savingStatus = getStatus(wrapper);
        final boolean isSavingOrExpanding = savingStatus == PlaylistStatus.SAVING || savingStatus == PlaylistStatus.EXPANDING;
        return isSavingOrExpanding;
    }
}
