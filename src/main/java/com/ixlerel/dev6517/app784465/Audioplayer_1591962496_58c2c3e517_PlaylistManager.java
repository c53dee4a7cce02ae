/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, while CANCEL is acted on at once in onStartCommand on the main thread. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static
 * readStatus helpers can query progress from other components. Results go out as local broadcasts
 * carrying the filename, playlist id and status name. The playlist object itself lives in the
 * static lastPlaylist, which LOAD and EXPAND set on success and which EXPAND and SAVE read, so one
 * of those, or setLastPlaylist, must come first.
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

public class Audioplayer_1591962496_58c2c3e517_PlaylistManager extends IntentService {
	public static final String PLAYLISTMANAGER_ACTION_PREFIX = "com.ixlerel.dev6517.app784465.Audioplayer_1591962496_58c2c3e517.PlaylistManager.";
	public static final String PLAYLISTMANAGER_EXTRAS_PREFIX = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.";
	/**
	 * Built on the action prefix, so broadcast actions share the same namespace as the actions.
	 */
	public static final String PLAYLISTMANAGER_BROADCAST_PREFIX = PLAYLISTMANAGER_ACTION_PREFIX + "broadcast.";
	public static final String ACTION_LOAD = PLAYLISTMANAGER_ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PLAYLISTMANAGER_ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PLAYLISTMANAGER_ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PLAYLISTMANAGER_ACTION_PREFIX + "action.CANCEL";
	public static final String PLAYLISTMANAGER_PREFS = "com.ixlerel.dev6517.app784465.Audioplayer_1591962496_58c2c3e517.PlaylistManager";
	public static final String STATUS_PREFS_NAME = "STATUS";
	public static final String EXTRA_FILENAME = PLAYLISTMANAGER_EXTRAS_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = PLAYLISTMANAGER_EXTRAS_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = PLAYLISTMANAGER_EXTRAS_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PLAYLISTMANAGER_EXTRAS_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PLAYLISTMANAGER_EXTRAS_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PLAYLISTMANAGER_EXTRAS_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = PLAYLISTMANAGER_EXTRAS_PREFIX + "STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PLAYLISTMANAGER_EXTRAS_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = PLAYLISTMANAGER_EXTRAS_PREFIX + "PLAYLIST_ID";
	public static final String BROADCAST_PLAYLIST_LOADED = PLAYLISTMANAGER_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLISTMANAGER_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLISTMANAGER_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PLAYLISTMANAGER_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PLAYLISTMANAGER_BROADCAST_PREFIX + "ERROR";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000; used as the LOAD max age when the intent carries no
	 * max-age extra.
	 */
	public static final int DAY_MILLISECS = 86400000;
	/**
	 * Static, so it outlives a service instance and is shared with package callers; it is written
	 * from the worker thread in sendSuccessBroadcast.
	 */
	private static Playlist lastPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read and change it on the main thread while
	 * onHandleIntent uses it on the worker thread; it holds the loader for both loads and saves.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * In-memory copy of the status; setStatus also persists it for readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by this
	 * instance reports a cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1591962496_58c2c3e517_PlaylistManager() {
		super("Audioplayer_1591962496_58c2c3e517_PlaylistManager");
	}

	public static String getActionPrefix() {
		return PLAYLISTMANAGER_ACTION_PREFIX;
	}

	/**
	 * The playlist most recently loaded or expanded by this service, or set through
	 * setLastPlaylist().
	 */
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	static void setLastPlaylist(Playlist playlist) {
		Audioplayer_1591962496_58c2c3e517_PlaylistManager.lastPlaylist = playlist;
	}

	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591962496_58c2c3e517_PlaylistManager.class);
		// A max age of 0 disables the staleness check.
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Reads the persisted status, so it works from any component; the answer is whatever setStatus
	 * last committed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLISTMANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_PREFS_NAME)) {
				// The stored text is an enum constant name written by putStatusPref, so valueOf
				// maps it back; a file without the key yields UNKNOWN.
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_NAME, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every send method relies on this manager, so broadcasts work only after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here so it takes effect at once instead of waiting in the
		// queue behind the intents given to onHandleIntent().
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag covers the gap before a loader or expander exists; the two calls below
				// stop work already under way.
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The superclass still queues the CANCEL intent, so it also reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save under way is left to finish; only a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the limit is one day; createLoadIntent passes 0 instead.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLISECS); // One day.
				if (filename == null ||  "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation wins over a loaded playlist, so a finished load is discarded;
					// an expander left from an earlier EXPAND in this instance also counts.
					if (cancelled || ((playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
					else if (playlist != null) {
						sendSuccessBroadcast(playlist, filename);
					}
					else {
						// Reached when nothing was cancelled but loadPlaylist returned null, so
						// the status it set (STALE, NOT_FOUND or ERROR_LOADING) tells receivers
						// why.
						final Intent nonLoadIntent = new Intent();
						nonLoadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						nonLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						nonLoadIntent.putExtra(EXTRA_STATUS, status.name());
						nonLoadIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(nonLoadIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND takes its input from the static last playlist, not from the intent.
				final Playlist collapsedPlaylist = Audioplayer_1591962496_58c2c3e517_PlaylistManager.lastPlaylist;
				if (collapsedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
				else {
					final String collapsedPlaylistId = collapsedPlaylist.id;
					// The four ids default to 0 and must name string-array resources; the arrays
					// go to addTracks together.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename passes here but
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist playlist = null;

					// Checked before any resources are read, so a cancel that came earlier skips
					// the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, collapsedPlaylist.id);
						return;
					}
					else if (collapsedPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// Stored in the field so onStartCommand or onDestroy can cancel it
							// while addTracks runs.
							expander = new Playlist.PlaylistExpander(collapsedPlaylist.id, collapsedPlaylist.title);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								final Playlist.PlaylistExpander e = expander;
								// The expanded playlist keeps the collapsed playlist's metadata;
								// only the tracks come from the resource arrays.
								e.description = collapsedPlaylist.description;
								e.author = collapsedPlaylist.author;
								e.artwork = collapsedPlaylist.artwork;
								e.ownerClassName = collapsedPlaylist.ownerClassName;
								playlist = e.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// As with LOAD, a cancelled expander wins even if build() returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, collapsedPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the collapsed playlist, while the broadcast below
						// makes the expanded one the last playlist, so a later SAVE writes the
						// expanded version.
						AudioService.onPlaylistExpanded(collapsedPlaylist);
						sendSuccessBroadcast(playlist, null);   // This also sets the last expanded Playlist.
						if (saveAfterExpanding) {
							// Runs in the same worker call, so the status moves EXPANDED, then
							// SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, collapsedPlaylistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static last playlist holds; null gives ERROR_SAVING.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// This is done in onStartCommand() instead.
			}
		}
	}

	/**
	 * Returns a playlist only when it is fresh; every other outcome sets a status and returns
	 * null, except a cancelled loader, which leaves LOADING for the caller to turn into
	 * CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Taken before load(), so time spent loading is not counted in the age.
				final long currentTimeMilliSecs = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					final long ageMilliSecs = currentTimeMilliSecs - playlistStore.timestamp;
					// With maxAge 86,400,000 and a timestamp 100,000,000 ms old, age exceeds the
					// limit and the result is STALE; a timestamp in the future gives a negative
					// age and is also stale.
					if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before the LOADED broadcast goes out
						// in onHandleIntent.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Wraps the playlist in a new loader held in playlistStore; onDestroy will not cancel it
	 * because the status is SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendSavedBroadcast(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendErrorBroadcast(filename, null);
				}
			}
		}
	}

	/**
	 * The preference write uses commit, so by the time this returns other components calling
	 * readStatus see the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(STATUS_PREFS_NAME, status);
	}

	// NOTE: This also sets the last loaded or expanded Playlist.
	private void sendSuccessBroadcast(Playlist playlist, String filename) {
		if (playlist != null) {
			final Intent playlistIntent = new Intent();
			final String broadcastAction;
			// LOAD passes a filename and EXPAND passes null, which picks the broadcast action.
			if (filename != null) {
				broadcastAction = BROADCAST_PLAYLIST_LOADED;
			}
			else {
				broadcastAction = BROADCAST_PLAYLIST_EXPANDED;
			}
			playlistIntent.setAction(broadcastAction);
			playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers that call getLastPlaylist() already get this
			// playlist.
			setLastPlaylist(playlist);
			if (filename != null) {
				playlistIntent.putExtra(EXTRA_FILENAME, filename);
			}
			playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(playlistIntent);

			// Only the playlist id is broadcast; clients read the playlist itself through getLastPlaylist().
		}
	}

	/**
	 * Carries the status name so receivers can tell the cause; EXPAND errors pass the collapsed
	 * playlist's id to say which playlist was affected.
	 */
	private void sendErrorBroadcast(String filename, String playlistIdToReplace) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistIdToReplace != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistIdToReplace);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void sendSavedBroadcast(String filename) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}

	private void putStatusPref(final String name, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PLAYLISTMANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, value.name());
				// commit writes synchronously, which blocks only the worker thread or the calling
				// thread of setStatus.
				editor.commit();
			}
		}
	}
}
