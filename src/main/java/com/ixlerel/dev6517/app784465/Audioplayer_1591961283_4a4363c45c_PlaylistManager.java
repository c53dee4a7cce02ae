package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An asynchronous worker that handles playlist-related tasks.
 * Helper methods in this class are used to start this service.
 * Convenience methods in this class help to monitor the state of
 * the service and extract the result of the completed operations.
 */
public class Audioplayer_1591961283_4a4363c45c_PlaylistManager extends IntentService {
	////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////////////////

	private static final String PREFS_NAME="com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager";
	
	/**
	 * Actions handled by the playlist manager service.
	 */
	private static final String ACTION_LOAD="com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND="com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE="com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL="com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.action.CANCEL";

	/**
	 * Intent parameters used by actions handled by the playlist manager service. 
	 */
	private static final String EXTRA_FILENAME = 
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECONDS=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Extra data included with broadcasts from this service.
	 */
	private static final String EXTRA_STATUS=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID=
			"com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Key used for storing the playlist status in preferences.
	 */
	private static final String KEY_STATUS="STATUS";
	
	/**
	 * Data loaded and operated on by this manager.
	 */
	private static Playlist currentPlaylist=null;
	
	
	////////////////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The current loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * The current expander.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Flag to determine if this manager has been cancelled.
	 */
	private volatile boolean cancelled=false;
	
	/**
	 * The broadcast manager.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * The status of the current task associated with this Intent.
	 */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	
	
	////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS/DESTRUCTORS
	////////////////////////////////////////////////////////////////////////////
	
	public Audioplayer_1591961283_4a4363c45c_PlaylistManager() {
		// The name is given to the IntentService worker thread, which handles intents one at a
		// time in the order they arrive.
		super("Audioplayer_1591961283_4a4363c45c_PlaylistManager");
	}

	
	////////////////////////////////////////////////////////////////////////////
	// PRIVATE AND PACKAGE-ACCESSIBLE SERVICE METHODS
	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Generates an Intent to start the playlist manager to load a playlist.
	 * 
	 * @param context the context object
	 * @param filename the filename
	 * 
	 * @return the generated Intent
	 */
    static Intent createLoadIntent(Context context, String filename) {
        // The component is named explicitly, so only this service receives the intent, and no data
        // URI is set.
        Intent intent=new Intent(Audioplayer_1591961283_4a4363c45c_PlaylistManager.ACTION_LOAD, null, 
				context, Audioplayer_1591961283_4a4363c45c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a stored playlist of any age. Without this
        // extra, onHandleIntent falls back to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
        return intent;
    }

    /**
	 * Task to load a playlist.
	 * 
	 * Sets the status to FRESH if the playlist was loaded.
	 * Sets the status to STALE if the stored playlist is older than the maximum age.
	 * Sets the status to ERROR_LOADING if an error occurs.
	 * Sets the status to NOT_FOUND if the playlist cannot be found.
	 * 
	 * @param filename the name of a playlist file including extension
	 * @param maxAge the maximum age in milliseconds, or 0 or less for any age
	 * 
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist=null;
		
		loader=new Playlist.PlaylistLoader();
		if (loader!=null) {
			try {
				// The clock is read before open, so the age is measured from the start of this
				// load.
				long currentTime=System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled open returns null without changing the status, which stays LOADING; a
				// failed one sets ERROR_LOADING.
				if (!(loader.isCancelled() || loader.hasFailed())) {
					long age=currentTime-loader.timestamp;
					// For example, maxAge 86400000 with a playlist stored 90000000 ms ago gives
					// STALE. A negative age (a timestamp in the future) is also STALE unless
					// maxAge is 0 or less.
					if (maxAge<=0L || (age>=0L && age<=maxAge)) {
						playlist=loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					    // hand the loaded playlist to the audio service
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// or a missing file would be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
    /**
     * Gets the persisted PlaylistStatus.
     * 
     * @param context the wrapper for the method inheriting context object
     * 
     * @return new value of persisted Status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	// UNKNOWN is returned when nothing is stored yet. valueOf throws IllegalArgumentException
    	// if the stored text names no PlaylistStatus constant.
    	PlaylistStatus status=PlaylistStatus.UNKNOWN;
		
		// get preferences object
		android.content.SharedPreferences prefs=context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs!=null && prefs.contains(KEY_STATUS)) {
			String value=prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status=PlaylistStatus.valueOf(value);
		}
		
		return status;
    }
	
	/**
	 * Gets the prefix of the names used by this service.
	 * 
	 * @return the name prefix, ending with a dot
	 */
	public static String getPrefsName() {
		// This is PREFS_NAME plus a trailing dot.
		return "com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.";
	}
	
	/**
	 * currentPlaylist is static, so the playlist set here is the one later ACTION_EXPAND and
	 * ACTION_SAVE intents work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1591961283_4a4363c45c_PlaylistManager.currentPlaylist=playlist;
	}
	
    /**
	 * Task to save a playlist.
	 * 
	 * @param playlistToSave the playlist to save
	 * @param filename the name of the file to which to save the playlist
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		// A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast,
		// and nothing is written.
		if (playlistToSave==null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// SAVING must be stored before the loader is created, because onDestroy leaves the loader
		// running only while the status is SAVING.
		setStatus(PlaylistStatus.SAVING);
		
		// create a loader holding the playlist to save
		loader=new Playlist.PlaylistLoader(playlistToSave);
		if (loader==null) {
			return;
		}
		
		try {
			loader.save(this, filename);
        	setStatus(PlaylistStatus.SAVED);
        	broadcastSaved(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the current status.
	 * 
	 * @param status the status
	 */
    private void setStatus(PlaylistStatus status) {
		// update status for future query
		this.status=status;

		// store status in persistent shared preferences
		storeStatus(KEY_STATUS, status);
    }
	
	/**
	 * Broadcasts a PLAYLIST_SAVED broadcast.
	 * 
	 * @param filename the filename of the playlist that was saved 
	 */
	private void broadcastSaved(String filename) {
		// create and send broadcast
		android.content.Intent intent = new android.content.Intent();
        intent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // broadcastManager is set in onCreate, so every broadcast relies on onCreate having run
        // first.
        broadcastManager.sendBroadcast(intent);
	}
    
    /**
     * Persists the PlaylistStatus by setting a shared preference having
     * the specified key to the value supplied in the status parameter.
     * 
     * @param key the name of the preference to modify
     * @param status the new value for the preference
     */
    private void storeStatus(String key, PlaylistStatus status) {
    	android.content.SharedPreferences prefs=getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs!=null) {
    		android.content.SharedPreferences.Editor e=prefs.edit();
    		if (e!=null) {
    			e.putString(key, status.name());
    			// commit writes synchronously, so getStatus sees the new value as soon as
    			// setStatus returns.
    			e.commit();
    		}
    	}
    }
	
	/**
	 * Broadcasts a failure.
	 * 
	 * @param filename the filename of the playlist, if one is not already loaded
	 * @param playlistId the unique ID of an already loaded playlist
	 */
	private void broadcastError(String filename, String playlistId) {		
		// create and send broadcast
		android.content.Intent intent=new android.content.Intent();
		intent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra carries whatever was set last, so callers set the status before
        // broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId!=null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Gets the loaded playlist.
	 * 
	 * @return the playlist if one is loaded, or null if one is not
	 */
	static Playlist getCurrentPlaylist() {
		return Audioplayer_1591961283_4a4363c45c_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * These helpers read the persisted status rather than the instance field, so they need no
	 * service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return Audioplayer_1591961283_4a4363c45c_PlaylistManager.getStatus(context)==PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status=Audioplayer_1591961283_4a4363c45c_PlaylistManager.getStatus(context);
		return (status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status=Audioplayer_1591961283_4a4363c45c_PlaylistManager.getStatus(context);
		return (status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
	}

	
	////////////////////////////////////////////////////////////////////////////
	// OVERRIDDEN METHODS
	////////////////////////////////////////////////////////////////////////////
	
	@Override
    public void onCreate() {
		super.onCreate();
		
		// get the default broadcast manager
		broadcastManager=android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
	
	/**
	 * onDestroy runs on the main thread while the worker may still be busy. The loader is
	 * cancelled through its state field, the expander through cancel().
	 */
	@Override
	public void onDestroy() {
		// do not allow saving to be interrupted
		if (status!=PlaylistStatus.SAVING) {
			if (loader!=null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
				
		if (expander!=null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
		Playlist playlist=null;
		
		if (intent==null) {
			return;
		}
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			// An intent without the max-age extra rejects playlists older than 86400000 ms (24 ×
			// 60 × 60 × 1000). createLoadIntent passes 0, which accepts any age.
			String filename=intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			long maxAge=intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
					86400000L);
	        if (filename==null || "".equals(filename)) {// no filename
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        	broadcastError(filename, null);
	        } else {// a valid filename exists
	        	// load the playlist
	        	playlist=loadPlaylist(filename, maxAge);
	        	// A cancel can arrive during the load. A cancelled run reports CANCELLED_LOADING
	        	// as an error instead of any result.
	        	if (!cancelled && (loader==null || !loader.isCancelled()) &&
	        			(expander==null || !expander.isCancelled())) {
	        		if (playlist!=null) {
	        			// create and send broadcast
						final android.content.Intent bcIntent=new android.content.Intent();
						bcIntent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.broadcast.PLAYLIST_LOADED");
						bcIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						
						// persist this as the current playlist for intents originating
						// from this service
						Audioplayer_1591961283_4a4363c45c_PlaylistManager.currentPlaylist=playlist;
						
						bcIntent.putExtra(EXTRA_FILENAME, filename);
						bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
						// This is sent after currentPlaylist is set, so a receiver calling
						// getCurrentPlaylist gets this playlist.
						broadcastManager.sendBroadcast(bcIntent);
	        		} else {
	        			// create and send broadcast
	    				final android.content.Intent bcIntent=new android.content.Intent();
	    				bcIntent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    				bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		        // The status here is NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist.
	    		        bcIntent.putExtra(EXTRA_STATUS, status.name());
	    				if (filename!=null) {
	    					bcIntent.putExtra(EXTRA_FILENAME, filename);
	    				}
	    				broadcastManager.sendBroadcast(bcIntent);
	    			}
	        	} else {
	        		setStatus(PlaylistStatus.CANCELLED_LOADING);
	        		broadcastError(filename, null);
	        	}
	        }
	        
        } else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the playlist last loaded or set. With none, the request ends with
			// ERROR_EXPANDING and an error carrying no IDs.
			Playlist preExpandedPlaylist=Audioplayer_1591961283_4a4363c45c_PlaylistManager.currentPlaylist;
			if (preExpandedPlaylist!=null) {
				// store the ID for the broadcasts
				String preExpandedPlaylistId=preExpandedPlaylist.id;
			
				// Each ID must name a string-array resource. getStringArray throws
				// Resources.NotFoundException for an ID with no resource, including the default 0.
				int filesResId=intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId=intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId=intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId=intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename=intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename keeps the flag as sent, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfter="".equals(filename)?false:
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        	
				// perhaps cancelled while loading
				final Resources res;
				// cancelled is set only by ACTION_CANCEL in onStartCommand and stays true for the
				// life of this service instance.
				if (cancelled) {// operation cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, preExpandedPlaylist.id);
					return;
				} else if (preExpandedPlaylist!=null && (res=getResources())!=null) {
					// begin expanding data
					expander=new Playlist.PlaylistExpander(preExpandedPlaylist.id,
							preExpandedPlaylist.title);
					if (expander!=null) {			
						final String[] files=res.getStringArray(filesResId);
						final String[] titles=res.getStringArray(titlesResId);
						final String[] descriptions=res.getStringArray(descriptionsResId);
						final String[] trackTypes=res.getStringArray(trackTypesResId);
        			
						// copy the playlist's properties
						Playlist.PlaylistExpander currentExpander=expander;
						currentExpander.ownerClassName=preExpandedPlaylist.ownerClassName;
						// The expander starts from the loaded playlist's id, name, metadata,
						// settings, state and extras before the resource tracks are added.
        			
						// expand the playlist with the tracks from the resource arrays
						playlist=currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
					} else {// the expander could not be instantiated
						playlist=null;
					}
				} else {
					playlist=null;
				}
			
				// If the expander was cancelled, its result is discarded and currentPlaylist keeps
				// the pre-expanded playlist.
				if (expander!=null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, preExpandedPlaylistId);
				} else if (playlist!=null) {// operation was successful
					// The audio service is told about the pre-expanded playlist object before
					// currentPlaylist is replaced by the expanded one.
					setStatus(PlaylistStatus.EXPANDED);
						
					// notify the audio service that the playlist was expanded
					AudioService.onPlaylistExpanded(preExpandedPlaylist);
					
					if (playlist!=null) {
						// create and send broadcast
						final android.content.Intent bcIntent=new android.content.Intent();
						bcIntent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961283_4a4363c45c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// persist this as the current playlist for intents originating
						// from this service
						Audioplayer_1591961283_4a4363c45c_PlaylistManager.currentPlaylist=playlist;
							
						bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bcIntent);
					}
					
					// Saving runs on the same worker thread after the EXPANDED broadcast, moving
					// the status on to SAVING and then SAVED or ERROR_SAVING.
					if (saveAfter) {// saving was requested
						savePlaylist(playlist, filename);
					}
				} else {// operation failed
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, preExpandedPlaylistId);
				}
			} else {// no valid playlist was found
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// SAVING is stored before savePlaylist is called, so an onDestroy arriving now will
			// not cancel the save.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(Audioplayer_1591961283_4a4363c45c_PlaylistManager.currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// nothing to cancel here
		}
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here on the main thread because onHandleIntent would see it only after
		// the running task finished.
		if (intent!=null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled=true;
			
			// try to cancel running operations immediately
			if (loader!=null) {
				loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander!=null) {
				expander.cancel();
			}
			
			// just exit
			this.stopSelf();
		}
		
		// The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
