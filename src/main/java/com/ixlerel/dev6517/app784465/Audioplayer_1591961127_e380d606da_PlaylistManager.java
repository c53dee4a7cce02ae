/*
 * Runs playlist loading, expanding and saving as queued background jobs and reports each outcome
 * through app-local broadcasts. Callers start it with action intents, and onHandleIntent takes
 * them one at a time on the worker thread. A cancel intent is caught earlier, in onStartCommand,
 * so it does not wait behind the job it stops. Each step records a PlaylistStatus both in a field
 * and in shared preferences, and the static helpers read it back from there. The loaded or
 * expanded playlist is kept in a static slot, so expand and save act on whatever a prior load,
 * expand or setCurrentPlaylist call left there.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev6517.app784465.Playlist.PlaylistExpander;
import com.ixlerel.dev6517.app784465.Playlist.PlaylistLoader;
import com.ixlerel.dev6517.app784465.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1591961127_e380d606da_PlaylistManager extends IntentService {
    
    /**
     * Every action and broadcast name below begins with this prefix followed by a dot and the
     * class name.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev6517.app784465.Audioplayer_1591961127_e380d606da";
	
	private static final String CLASS_NAME = "PlaylistManager";
	
    private static final String ACTION_LOAD = ACTION_PREFIX + "." + CLASS_NAME + ".action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "." + CLASS_NAME + ".action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "." + CLASS_NAME + ".action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "." + CLASS_NAME + ".action.CANCEL";

    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "." + CLASS_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "." + CLASS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "." + CLASS_NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "." + CLASS_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX + "." + CLASS_NAME + ".broadcast.ERROR";
    
	private static final String EXTRA_PREFIX = "com.ixlerel.dev6517.app784465." + CLASS_NAME + "." + "extra";
	
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    
    /**
     * Preferences file that holds the last status under PREFS_KEY_STATUS, stored as the enum
     * constant's name.
     */
    private static final String PREFS_NAME = ACTION_PREFIX + "." + CLASS_NAME;

    private static final String PREFS_KEY_STATUS = "STATUS";
    
    /**
     * Every LOAD, SAVE, EXPAND and CANCEL action and every broadcast action declared here starts
     * with the returned string, which ends with a dot.
     */
    public static String getActionPrefix() {
    	return ACTION_PREFIX + "." + CLASS_NAME + ".";
    }
    
	/**
	 * onStartCommand and onDestroy write these fields on the main thread, and onHandleIntent reads
	 * them on the worker thread; volatile makes each write visible to the other thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once true, it stays true for the life of this instance.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Static, so the playlist outlives the service instance, which IntentService stops once its
	 * queue is empty; EXPAND and SAVE take their input from here.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
	 * onHandleIntent would use the one-day default.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591961127_e380d606da_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
	}
	
	/**
	 * The write uses commit, which is synchronous, so a readStatus call made right after sees the
	 * new value. A null prefs or editor skips the write without notice.
	 */
	private static void putStatus(final ContextWrapper context, final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = 
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored value must be an exact
	 * PlaylistStatus constant name for valueOf to accept it.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if ((prefs != null) && prefs.contains(PREFS_KEY_STATUS)) {
	    	status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
	    }
	    return status;
	}
	
	/**
	 * EXPANDING counts as loading here, so callers see the playlist as busy until the expand step
	 * has also finished.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING); 
	}
	
	/**
	 * EXPANDING counts too, because an expand can be followed by a save in the same job.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING); 
	}
	
    /**
     * The string names the worker thread that IntentService creates.
     */
    public Audioplayer_1591961127_e380d606da_PlaylistManager() {
		super("Audioplayer_1591961127_e380d606da_PlaylistManager");
	}

    @Override
    public void onCreate() {
    	super.onCreate();
	    // onCreate runs before any intent reaches onHandleIntent, so the broadcaster is always set
	    // there. Its broadcasts reach only receivers in this app's process.
	    broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
         // This runs on the main thread before the intent is queued, so a cancel reaches a load or
         // expand that is still running in onHandleIntent. The cancel intent is still passed on to
         // the queue, where it is ignored.
         if (intent != null) {
             if (ACTION_CANCEL.equals(intent.getAction())) {
            	 cancelled = true;
            	 if (loader != null) {
            		 loader.state = LoaderState.CANCELLED;
            	 }
            	 if (expander != null) {
                	 expander.cancel();
            	 }
            	 stopSelf();
             }
         }
	     return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
    	 if (intent != null) {
             final String action = intent.getAction();
             if (ACTION_LOAD.equals(action)) {
            	 setStatus(PlaylistStatus.LOADING);
            	 final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	 // A missing extra falls back to one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
            	 final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
            	 // An empty or missing file name fails at once with ERROR_LOADING, before any
            	 // loader is created.
            	 if ((filename == null) || "".equals(filename)) {
            		 setStatus(PlaylistStatus.ERROR_LOADING);
            		 broadcastError(filename, null);
            		 return;
            	 }
            	 final Playlist playlist = loadPlaylist(filename, maxAge);
            	
             	// Cancellation is checked only after loadPlaylist returns. A load that finished
             	// anyway has its playlist dropped, and its FRESH status is replaced by
             	// CANCELLED_LOADING.
             	if (cancelled) {
             		setStatus(PlaylistStatus.CANCELLED_LOADING);
             		broadcastError(filename, null);
             		return;
             	}
             	
             	// This covers the case where onStartCommand or onDestroy marked the loader itself
             	// as CANCELLED.
             	if (((loader != null) && loader.isCancelled())
             			|| ((expander != null) && expander.isCancelled())) {
             		setStatus(PlaylistStatus.CANCELLED_LOADING);
             		broadcastError(filename, null);
             		return;
             	}
            	
            	 if (playlist != null) {
                	 
                	 // Broadcast loaded playlist
                	 
                	 if (playlist != null) {
                     	
                    	 final Intent broadcastIntent = new Intent();
                    	 broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                    	 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    	 
                    	 // Store newly loaded playlist as current one
                    	 setCurrentPlaylist(playlist);
                    	 
                    	 broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    	 // The playlist itself travels through the static slot set above; the
                    	 // broadcast carries only its id and the file name.
                    	 broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    	 
                    	 broadcaster.sendBroadcast(broadcastIntent);
                    		 
                	 }
                	 
                 } else {
            		 // The status reported here is whatever loadPlaylist left: STALE, NOT_FOUND
            		 // or ERROR_LOADING.
            		 final Intent broadcastIntent = new Intent();
                	 broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                	 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	 
                	 broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                	 broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                	 
                	 broadcaster.sendBroadcast(broadcastIntent);
            	 }
            	 
        	 } else if (ACTION_EXPAND.equals(action)) {
            	 setStatus(PlaylistStatus.EXPANDING);

            	 // Expands whichever playlist is current, normally the one left by the last load
            	 // or expand.
            	 Playlist playlist = getCurrentPlaylist();
            	 
            	 if (playlist == null) {
                	 setStatus(PlaylistStatus.ERROR_EXPANDING);
            		 broadcastError(null, null);
            		 return;
            	 }
            	 
            	 final Playlist sourcePlaylist = playlist;
            	 // The id is kept so that the error broadcasts after expansion can still name the
            	 // source playlist once playlist has been replaced by the built result.
            	 String playlistId = playlist.id;
            	 
            	 // Each id must name a string-array resource, because getStringArray throws
            	 // Resources.NotFoundException for an unknown id, including the default 0.
            	 final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	 final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                 final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                 final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                 final String filename = intent.getStringExtra(EXTRA_FILENAME);
                 
                 // A save needs both the flag and a file name. An empty name turns it off here,
                 // and a null name reaches savePlaylist, which ends with ERROR_SAVING.
                 final boolean saveAfterExpanding = !("".equals(filename))
                 		&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                 
            	 if (cancelled) {
                	 setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		 broadcastError(null, playlist.id);
            		 playlist = null;
            		 return;
            	 } else if (playlist != null) {
	            	 Resources resources = getResources();
	            	 if (resources != null) {
	            		 expander = new PlaylistExpander(playlist.id, playlist.title);
	            		 if (expander != null) {
	            			 
			            	final String[] files = resources.getStringArray(filesResId);
			            	final String[] titles = resources.getStringArray(titlesResId);
			            	final String[] descriptions = resources.getStringArray(descriptionsResId);
			            	final String[] trackTypes = resources.getStringArray(trackTypesResId);
        
			            	
			            	
			            	expander.ownerClassName = playlist.ownerClassName;
			            	// The built playlist replaces the local reference, while
			            	// sourcePlaylist still holds the original.
			            	playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
			            	
	            		 } else {
		                	 playlist = null;
	            		 }
	            	 } else {
	                	 playlist = null;
	            	 }
            	 } else {
                	 playlist = null;
            	 }
	
            	 // A cancel that arrives while addTracks runs is seen only here, after the build,
            	 // and the built playlist is then dropped.
            	 if (expander != null) {
	             	if (expander.isCancelled()) {
	             		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	             		broadcastError(null, playlistId);
	             		return;
	             	}
            	 }
            	 
            	 if (playlist != null) {
                	 setStatus(PlaylistStatus.EXPANDED);
                	// The listener receives the playlist from before expansion, not the built one.
                	AudioService.onPlaylistExpanded(sourcePlaylist);
                	 
                	 if (playlist != null) {
                     	
                    	 final Intent broadcastIntent = new Intent();
                    	 broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                    	 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    	 
	                	 // Store expanded playlist as current one
	                	 setCurrentPlaylist(playlist);
                    	 broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    	 
                    	 broadcaster.sendBroadcast(broadcastIntent);
                	 }
                	 
                	 // Optionally save the playlist 
                	 if (saveAfterExpanding) {
	            		 savePlaylist(playlist, filename);
                	 }
            	 } else {
	                 setStatus(PlaylistStatus.ERROR_EXPANDING);
            		 broadcastError(null, playlistId);
            	 }
             } else if (ACTION_SAVE.equals(action)) {
            	 setStatus(PlaylistStatus.SAVING);
            	 final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	 // If there is no current playlist or no file name, savePlaylist reports
            	 // ERROR_SAVING.
            	 savePlaylist(getCurrentPlaylist(), filename);
             } else if (ACTION_CANCEL.equals(action)) {
            	 // Cancelling is handled in onStartCommand
             }
         }
    }
	
    /**
     * Returns a playlist only when the load neither fails nor is cancelled and its age passes the
     * check. Otherwise it returns null after setting STALE, ERROR_LOADING or NOT_FOUND, except for
     * a cancelled load, which leaves LOADING in place.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {

    	Playlist playlist = null;

    	// The loader is kept in the field so that onStartCommand and onDestroy can cancel it while
    	// load runs.
    	loader = new PlaylistLoader();
    	if (loader != null) {
	        try {
	        	// now is taken before the load, so the time the load itself takes does not count
	        	// toward the age.
	        	final long now = System.currentTimeMillis();
		        loader.load(this, filename);
		        if (!loader.isCancelled() && !loader.hasFailed()) {
	            	final long age = now - loader.timestamp;
	            	if (maxAge > 0) {
	            		// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
	            		// now, age is 90,000,000 and the result is STALE. A timestamp later than
	            		// now gives a negative age, which is also STALE.
	            		if ((age < 0) || ((age > maxAge))) {
	            			setStatus(PlaylistStatus.STALE);
	            			return playlist;
	            		}
	            	}
			        playlist = loader.toPlaylist(this);
	            	
	        		setStatus(PlaylistStatus.FRESH);
	        		AudioService.onPlaylistLoaded(playlist);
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
    
    @Override
    public void onDestroy() {
    	// A loader that is still running or pending is cancelled on destroy, except while saving,
    	// when the loader field holds the saver built by savePlaylist.
    	if ((status != PlaylistStatus.SAVING) && (loader != null)) {
    		if (loader.isRunning() || loader.isPending()) {
    			loader.state = LoaderState.CANCELLED;
    		}
    	}
    	if ((expander != null)) {
    		if (expander.isRunning() || expander.isPending()) {
    			expander.cancel();
    		}
    	}
    	super.onDestroy();
    }

    /**
     * The field feeds the broadcast extras and onDestroy in this instance, while the preference
     * lets the static helpers read the status from elsewhere.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus(this, PREFS_KEY_STATUS, status);
    }

    /**
     * Every path that does not reach SAVED falls through to the ERROR_SAVING broadcast below: a
     * null playlist, a null or empty name, or an IOException from save.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
	    	// This replaces any loader left from an earlier load, so onDestroy sees the saver.
	    	loader = new PlaylistLoader(playlist);
	    	if (loader == null) {
	    		return;
			}
				
	        try {
	        	loader.save(this, filename);
		    	setStatus(PlaylistStatus.SAVED);
		    	broadcastPlaylistSaved(filename);
		    	
		    	return;
				
			} catch (IOException e) { 
	            e.printStackTrace();
	        }
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	            
		return;
	}
    
    private void broadcastPlaylistSaved(String filename) {
    	 final Intent broadcastIntent = new Intent();
    	 broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
    	 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	 
    	 broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	 
    	 broadcaster.sendBroadcast(broadcastIntent);
   }
    
    private void broadcastError(final String filename, final String playlistId) {
    	
    	final Intent broadcastIntent = new Intent();
       	broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
       	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
       	 
       	// The broadcast carries the status field as it is at this moment, so each caller sets the
       	// failure status before calling here.
       	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
       	// Extras are added only when given, so receivers may find no file name or no playlist id.
       	if (filename != null) { 
       		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
       	}
       	if (playlistId != null) {
       		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
       	}
       	 
       	broadcaster.sendBroadcast(broadcastIntent);
   }
    
}
