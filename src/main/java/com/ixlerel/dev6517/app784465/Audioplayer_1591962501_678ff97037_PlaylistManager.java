/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. The static current playlist links the steps:
 * a load stores its result there, an expand reads it and replaces it with the expanded playlist,
 * and a save writes out whatever it holds. Every status change goes both to an instance field and
 * to SharedPreferences, so the static readStatus and isLoading-style queries can see progress from
 * other components. A cancel request is handled in onStartCommand on the main thread. It sets
 * volatile flags and cancels the loader or expander, and the worker thread checks these flags.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerel.dev6517.app784465.Playlist.PlaylistExpander;
import com.ixlerel.dev6517.app784465.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1591962501_678ff97037_PlaylistManager extends IntentService {
    /**
     * Shared by every instance; setCurrentPlaylist lets callers seed it before sending an expand
     * or save request.
     */
    private static Playlist currentPlaylist;

    /**
     * Not final, but the action and broadcast names below are built from it during class
     * initialization, so a later change would not reach them.
     */
    private static String prefix = "com.ixlerel.dev6517.app784465.Audioplayer_1591962501_678ff97037.PlaylistManager.";
    /**
     * Extras use this shorter prefix rather than the one used for actions and broadcasts, so
     * senders and receivers must use these exact keys.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6517.app784465.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev6517.app784465.Audioplayer_1591962501_678ff97037.PlaylistManager";

    private static final String ACTION_EXPAND = prefix + "action.EXPAND";
    private static final String ACTION_LOAD = prefix + "action.LOAD";
    private static final String ACTION_SAVE = prefix + "action.SAVE";
    private static final String ACTION_CANCEL = prefix + "action.CANCEL";

    private static final String BROADCAST_ERROR = prefix + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String PREF_STATUS = "STATUS";
    /**
     * 86,400,000 ms; used as the load age limit only when a load intent carries no age extra.
     */
    private static final long ONE_DAY_IN_MILLISECS = 1000L * 60L * 60L * 24L;

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    private volatile PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1591962501_678ff97037_PlaylistManager() {
        super("Audioplayer_1591962501_678ff97037_PlaylistManager");
    }

    /**
     * A max age of 0 tells loadPlaylist to accept the stored playlist however old it is.
     */
    static Intent createLoadIntent(final Context ctx, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1591962501_678ff97037_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist only when loading succeeds and the data is young enough; every
     * other outcome returns null and leaves its reason in status for the caller's not-loaded
     * broadcast.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillis) {
        this.loader = new PlaylistLoader();
        final PlaylistLoader loader = this.loader;
        Playlist p = null;
        if (loader != null) {
            try {
                // The time is taken before load, so the age is measured from the moment the
                // request began.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && (!loader.hasFailed())) {
                    final long age = now - loader.timestamp;
                    // Because && binds tighter than ||, a max age of 0 or less accepts any age.
                    // Example: a limit of 86,400,000 and a timestamp 1,000 ms before now give an
                    // age of 1000, which is fresh. A timestamp after now gives a negative age,
                    // which counts as stale.
                    if (maxAgeInMillis <= 0L || age >= 0L && age <= maxAgeInMillis) {
                        p = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Status is set to FRESH before AudioService is told about the loaded
                        // playlist.
                        AudioService.onPlaylistLoaded(p);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Reads the status that writeStatusPref persisted, so it works without a running service.
     * Enum.valueOf throws if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix() {
        return prefix;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename with ERROR_SAVING. Otherwise it wraps
     * the playlist in a new loader, which onDestroy can see, and saves it, broadcasting either
     * saved or error.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            try {
                this.loader = new PlaylistLoader(playlist);
                if (this.loader == null) {
                    return;
                }
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (final IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Keeps the field and the preference in step. broadcastError reads the field, so the status
     * must be set before any error broadcast.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        writeStatusPref(PREF_STATUS, status);
    }

    private void broadcastSaved(final String filename) {
        final Intent dispatchIntent = new Intent();
        dispatchIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        dispatchIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(dispatchIntent);
    }

    private void writeStatusPref(final String name, final PlaylistStatus status) {
        // commit() writes synchronously, so a readStatus call made right after sees the new value.
        final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null) {
                edit.putString(name, status.name());
                edit.commit();
            }
        }
    }

    /**
     * The current status name always goes into the broadcast. Filename and playlist id are added
     * only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent dispatchIntent = new Intent();
        dispatchIntent.setAction(BROADCAST_ERROR);
        dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        dispatchIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            dispatchIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            dispatchIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(dispatchIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Also true while expanding, because the status is EXPANDING for that whole step.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts here, since an expand may end with a save.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcast manager must exist before onHandleIntent sends anything; the service framework
     * calls onCreate before delivering intents.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * While a save is in progress the loader is left running so the file is finished; otherwise a
     * pending or running loader is marked cancelled. The expander is cancelled in either case.
     */
    @Override
    public void onDestroy() {
        // should not stop saving
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. Each branch sets a starting status, does the work, and ends
     * with a broadcast carrying the final status.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the limit defaults to one day; intents from
                // createLoadIntent always carry 0.
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                // Cancellation is checked after the load returns, whether it came from the service
                // flag, the loader or a leftover expander. It overrides any playlist that was
                // loaded.
                if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {

                    if (playlist != null) {
                        // wrap the response in delivery intent
                        Intent dispatchIntent = new Intent();
                        dispatchIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The shared playlist is replaced before the broadcast, so receivers that
                        // call getCurrentPlaylist see the new one.
                        Audioplayer_1591962501_678ff97037_PlaylistManager.currentPlaylist = playlist;

                        dispatchIntent.putExtra(EXTRA_FILENAME, filename);
                        dispatchIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        this.broadcastManager.sendBroadcast(dispatchIntent);
                    }
                } else {
                    Intent dispatchIntent = new Intent();
                    dispatchIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status says why nothing was loaded, for example STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    dispatchIntent.putExtra(EXTRA_STATUS, status.name());
                    dispatchIntent.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(dispatchIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding needs a current playlist from an earlier load or from
                // setCurrentPlaylist. Without one it fails at once with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist origPlaylist = getCurrentPlaylist();
                String id = null;
                if (origPlaylist != null) {
                    id = origPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                // Each resource id defaults to 0 when missing. getStringArray throws for an id
                // that does not exist, so the intent must supply all four.
                final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off the save. A null filename gets past this check, but
                // savePlaylist rejects it with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                final String[] files;
                final String[] titles;
                final String[] descriptions;
                final String[] trackTypes;
                Playlist expandedPlaylist = null;
                // Checked before any resources are read, so a cancel that arrived while the
                // request was queued skips the work.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, origPlaylist.id);
                    return;
                } else if (origPlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The expander starts from the original's id and title and copies its
                        // other metadata, so the expanded playlist keeps the same identity.
                        this.expander = new PlaylistExpander(origPlaylist.id, origPlaylist.title);
                        if (this.expander != null) {
                            files = res.getStringArray(filesResourceId);
                            titles = res.getStringArray(titlesResourceId);
                            descriptions = res.getStringArray(descriptionsResourceId);
                            trackTypes = res.getStringArray(trackTypesResourceId);
                            this.expander.author = origPlaylist.author;
                            this.expander.description = origPlaylist.description;
                            this.expander.artwork = origPlaylist.artwork;
                            this.expander.language = origPlaylist.language;
                            this.expander.ownerClassName = origPlaylist.ownerClassName;
                            expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancelled expander wins even if build returned a playlist.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(origPlaylist);
                    if (expandedPlaylist != null) {
                        // wrap the response in delivery intent
                        Intent dispatchIntent = new Intent();
                        dispatchIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist replaces the shared one before the broadcast. The
                        // save below is handed expandedPlaylist directly.
                        Audioplayer_1591962501_678ff97037_PlaylistManager.currentPlaylist = expandedPlaylist;

                        dispatchIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        this.broadcastManager.sendBroadcast(dispatchIntent);
                    }
                    // Status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING,
                    // after the expanded broadcast has been sent.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the shared playlist holds now; a null playlist ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1591962501_678ff97037_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread as each start request arrives, before the worker handles it, so a
     * cancel takes effect at once. The cancel intent is still passed to super and queued, and when
     * it reaches onHandleIntent it does nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
