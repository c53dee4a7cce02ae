/*
 * Runs playlist work on the IntentService worker thread: loading a playlist file, building an
 * expanded copy of the current playlist from string-array resources, saving it to a file, and
 * cancelling. Each request is an Intent whose action picks a branch in onHandleIntent, and each
 * outcome goes out as a local broadcast carrying the filename, the playlist id or the status name.
 * Every status change goes through setStatus, which updates the volatile field and private
 * SharedPreferences, so static helpers such as readStatus and isLoadingOrExpanding can query
 * progress from other components. The loaded or expanded playlist is kept in a static field, so
 * expand and save act on whatever the last successful load or expand produced. Cancel requests are
 * acted on in onStartCommand, before the worker queue reaches them.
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

public class Audioplayer_1591961116_c572ebecbf_PlaylistManager extends IntentService {

	public Audioplayer_1591961116_c572ebecbf_PlaylistManager() {
		super("Audioplayer_1591961116_c572ebecbf_PlaylistManager");
	}

	private static final String ACTION_EXPAND = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.action.CANCEL";

	public static final String PREFS_KEY_PREFIX = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.";
	private static final String PREFS_NAME = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager";
	private static final String PREFS_STATUS_KEY = "STATUS";

	static final String EXTRA_FILENAME = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";

	static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961116_c572ebecbf.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Written on the worker thread and read by onDestroy and broadcastError; it always mirrors the
	 * last value given to setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives each service instance within the process; only a successful load or
	 * expand, or setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set only by a CANCEL request and never reset, so it stays true for the rest of this
	 * instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, which only applies a positive
	 * limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591961116_c572ebecbf_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. After a
	 * cancel, the status is left at its previous value, usually LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: now = 10000 and timestamp = 4000 give an age of 6000; with a max
					// age of 5000 the status becomes STALE and null is returned. A timestamp of
					// 12000 gives -2000 and is also STALE.
					long lastModifiedAge = now - loader.timestamp;
					// a positive max age rejects playlists that are too old or dated in the future
					if (maxAgeMilliSecs > 0L && (lastModifiedAge < 0L || lastModifiedAge > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// FRESH is recorded before AudioService is told, so a status read from
						// that callback already shows FRESH.
						AudioService.onPlaylistLoaded(playlist);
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
		return playlist;
	}

	/**
	 * Falls back to UNKNOWN when the key is absent; values are stored with name(), so valueOf gets
	 * back the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctxWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefsKeyPrefix() {
		return PREFS_KEY_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The loader field is replaced here, so onDestroy sees this save loader; while status is
	 * SAVING it is left running.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				// Success returns right after the SAVED broadcast; an IOException falls through to
				// the ERROR_SAVING path below.
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus newStatus) {
		// The field is set first, and commit() writes synchronously, so readStatus in another
		// component sees the new value once this returns.
		status = newStatus;
		saveStatus(PREFS_STATUS_KEY, newStatus);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, newStatus.name());
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so every caller sets the error status before calling
		// this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is not marked cancelled, so the file write can finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent;
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is recorded before the filename is checked, so an empty or absent filename
			// moves straight from LOADING to ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day (86400000 ms) when the extra is absent; createLoadIntent always
			// supplies 0.
			long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
			// Checked after loading returns, so a cancel overrides even a playlist that loaded and
			// was marked FRESH. An expander left from an earlier cancelled expand in this instance
			// also counts.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			} else if (playlist != null) {
				if (playlist != null) {
					broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced only on success; stale, missing or failed
					// loads leave the previous one in place.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
				return;
			} else {
				broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status is STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
				return;
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist;
			// Reads the static playlist once, so a concurrent setCurrentPlaylist does not change
			// which playlist is expanded.
			Playlist playlistToExpand = currentPlaylist;
			if (playlistToExpand == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = playlistToExpand.id;
			// All four arrays are read below whatever these values are, so each id must name a
			// string-array resource.
			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test; savePlaylist then rejects it and reports
			// ERROR_SAVING.
			boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistToExpand.id);
				playlist = null;
				return;
			} else if (playlistToExpand != null) {
				Resources resources = getResources();
				if (resources != null) {
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
					if (expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						// The source's id and title go to the expander's constructor and its
						// remaining metadata is copied onto it, so the built playlist keeps the
						// source's identity while addTracks adds the resource tracks.
						Playlist.PlaylistExpander playlistExpander = this.expander;
						playlistExpander.description = playlistToExpand.description;
						playlistExpander.author = playlistToExpand.author;
						playlistExpander.category = playlistToExpand.category;
						playlistExpander.language = playlistToExpand.language;
						playlistExpander.ownerClassName = playlistToExpand.ownerClassName;
						playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
			} else {
				playlist = null;
			}
			// A cancel that reached the expander wins even if build() returned a playlist, leading
			// to CANCELLED_EXPANDING below.
			if (expander == null || !expander.isCancelled()) {
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the source playlist, while currentPlaylist becomes the
					// built one.
					AudioService.onPlaylistExpanded(playlistToExpand);
					if (playlist != null) {
						Intent broadcastIntent2 = new Intent();
						broadcastIntent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent2);
					}
					// The EXPANDED broadcast goes out first; the status then moves on to SAVING
					// and then SAVED or ERROR_SAVING.
					if (savePlaylist) {
						savePlaylist(playlist, filename);
						return;
					}
					return;
				}
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
			return;
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// With no current playlist, savePlaylist records ERROR_SAVING and broadcasts an error
			// carrying the filename.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			return;
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stops the service, which leads to onDestroy and its own cancellation checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
