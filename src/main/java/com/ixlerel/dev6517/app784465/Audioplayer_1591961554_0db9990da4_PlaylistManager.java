/*
 * Loads, expands and saves playlists on the service's worker thread and reports each outcome to
 * the app through local broadcasts. onStartCommand acts on CANCEL at once, while onHandleIntent
 * handles LOAD, EXPAND and SAVE one intent at a time. Each status change is kept in a volatile
 * field and also written to shared preferences, so the static isLoading, isExpanding and isSaving
 * helpers can read it without a service instance. The static currentPlaylist links the steps: the
 * loaded and expanded broadcasts set it, and EXPAND and SAVE read it, so one of those or
 * setCurrentPlaylist must come first.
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
 * Work runs on one worker thread, but cancel() runs on the main thread, which is why the fields it
 * touches are volatile.
 */
public class Audioplayer_1591961554_0db9990da4_PlaylistManager extends IntentService {
	
	public static final String ACTION_LOAD = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_LOADED";	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 1 × 24 × 3600 × 1000 = 86,400,000 ms, one day; used when a LOAD intent carries no max-age
	 * extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 1L * 24L * 3600L * 1000L;

	/**
	 * Every action and broadcast name above begins with this prefix; the extra keys use a shorter
	 * one.
	 */
	public static final String ACTION_PREFIX = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.";
	
	/**
	 * Preference file holding the persisted status under PREF_STATUS, stored as the enum name.
	 */
	private static final String APP_PREFERENCES = "com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;

    /**
     * Starts as UNKNOWN for each new service instance; broadcasts read it to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by cancel() and not cleared here, so it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it is shared with callers and outlives any one service instance.
	 */
	private static Playlist currentPlaylist;
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so the file is accepted whatever its
	 * timestamp.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(Audioplayer_1591961554_0db9990da4_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1591961554_0db9990da4_PlaylistManager.class);
		intent.putExtra(Audioplayer_1591961554_0db9990da4_PlaylistManager.EXTRA_FILENAME, fileName);
		intent.putExtra(Audioplayer_1591961554_0db9990da4_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
	 * the stored text is not an enum name, but saveStatus only writes names.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences appSettings;
		appSettings = contextWrapper.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if (appSettings != null) {
			if (appSettings.contains(PREF_STATUS)) {
				String statusAsString = appSettings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusAsString);
			}
		}
		return status;
	}

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING also counts as saving, since an expand may end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public Audioplayer_1591961554_0db9990da4_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1591961554_0db9990da4_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast; onCreate runs before onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this); 		
	}
	 
	@Override
	public void onDestroy() {
		// While saving, the loader field holds the save loader from savePlaylist, so it is left
		// alone; the expander is stopped in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
			// effect while a long task is still running on the worker. super still queues the
			// intent, and onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(Audioplayer_1591961554_0db9990da4_PlaylistManager.EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (fileName != null && !"".equals(fileName)) {
					//Setup a PlaylistLoader and kick off the loading and parsing tasks
					Playlist playlist = null;
					playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// Cancellation is checked after loading. A cancelled expander left over from
					// an earlier EXPAND in this instance also counts.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, fileName);
						} else {
				            Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				    		broadcastManager.sendBroadcast(broadcastIntent);								
						}
					}
				} else {
					// A null or empty file name is reported as ERROR_LOADING without trying to
					// load.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a snapshot of the static playlist, so a later change to it does not affect
				// this expansion.
				final Playlist templateToExpand = currentPlaylist;
				if (templateToExpand != null) {
					final String templateToExpandId = templateToExpand.id;
					// Each array resource id must be supplied; a missing one reads as 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test because only "" is excluded; savePlaylist
					// then rejects it and broadcasts ERROR_SAVING.
					final boolean willSave = !"".equals(fileName) && intent.getBooleanExtra(Audioplayer_1591961554_0db9990da4_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					//Setup a PlaylistExpander and expand the template with the track resources
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templateToExpandId);
						return;
					} else if (templateToExpand != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(templateToExpand.id, templateToExpand.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.link = templateToExpand.link;
								expander.title = templateToExpand.title;
								expander.description = templateToExpand.description;
								expander.ownerClassName = templateToExpand.ownerClassName;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// The expander may be cancelled from the main thread during build(); its
					// result is then dropped.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templateToExpandId);
					} else {
						if (expandedPlaylist != null) {
							// EXPANDED is set and broadcast before the save, which then moves the
							// status on to SAVING and then SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							broadcastPlaylistExpanded(expandedPlaylist, templateToExpand);
							if (willSave) {
								savePlaylist(expandedPlaylist, fileName);						
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, templateToExpandId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);	
				// A null current playlist or missing file name ends in ERROR_SAVING inside
				// savePlaylist.
				final Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra(Audioplayer_1591961554_0db9990da4_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns null when the load is cancelled, fails, finds the file stale or throws. Only a fresh
	 * result notifies AudioService; currentPlaylist is set later by broadcastPlaylistLoaded.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so load time is not counted toward the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				// A cancel leaves the status as LOADING, a failure sets ERROR_LOADING, and null is
				// returned.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: now = 1,000,000 and timestamp = 900,000 give an age of 100,000 ms,
					// well under the one-day limit. A timestamp in the future gives a negative
					// age, which is also treated as stale.
					long fileAgeMillisecs = now - loader.timestamp;
					// A zero or negative max age turns the check off.
					if (maxAgeMillisecs > 0) {
						if (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs) {
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
					playlist = loader.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);					
				}
				return playlist;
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
	 * Attempts saving data to file fileName
	 * @param playlist if null an error is broadcast
	 * @param fileName if null or empty an error is broadcast
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null) {
			if (fileName != null && !"".equals(fileName)) {
				setStatus(PlaylistStatus.SAVING);
				// Replaces the loader field, so cancel() and onDestroy now act on this save
				// loader.
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader == null) {
					return;
				}
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		// Reached for a null playlist, a null or empty name, or an IOException; all three give
		// ERROR_SAVING.
		setStatus(PlaylistStatus.ERROR_SAVING);				
        broadcastError(fileName, null);
	}

	private void cancel() {
		// Only raises flags: the loader's state is written directly and the expander is told to
		// cancel. The worker checks these flags after the running step returns.
		cancelled = true;
		if (loader != null) {			
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			expander.cancel();
		}
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		// Every status change goes through here, which keeps the field and the stored copy in
		// step.
		status = newStatus;
		saveStatus(PREF_STATUS, newStatus);
	}
	
    /**
     * Broadcast the event that the playlist has been loaded
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
    	if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get the new playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    		broadcastManager.sendBroadcast(broadcastIntent);    		
    	}
    }

    /**
     * Broadcast the event that the expanded playlist has been
     * created
     */
    private void broadcastPlaylistExpanded(Playlist expandedPlaylist, Playlist templatePlaylist) {
    	if (expandedPlaylist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // AudioService gets the template, and then the expanded playlist replaces it as
            // current before receivers are notified.
            AudioService.onPlaylistExpanded(templatePlaylist);
            currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    		broadcastManager.sendBroadcast(broadcastIntent);    		
    	}
    }
    
    private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences appSettings;
		appSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if (appSettings != null) {
			SharedPreferences.Editor editor = appSettings.edit();
	    	if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit() writes synchronously, so the status is stored before the broadcast that
				// follows it.
				editor.commit();	 
	    	}
		}		
    }

    /**
     * Broadcast the event that the playlist has been saved
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);    
    }

    /**
     * The status comes from the field, so callers set it first. File name and playlist id are
     * added only when not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, fileName);        	
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);        	
        }
		broadcastManager.sendBroadcast(broadcastIntent);    
    }
	
}
