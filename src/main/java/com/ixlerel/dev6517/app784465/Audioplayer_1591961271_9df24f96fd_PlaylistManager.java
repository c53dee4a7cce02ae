/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Every step records a PlaylistStatus in a volatile
 * field and in private SharedPreferences, so other components can poll it through readStatus and
 * the isExpanding, isLoading and isSaving helpers. A loaded or expanded playlist is kept in a
 * static field shared across instances. ACTION_EXPAND works on whatever that field holds, so a
 * load or a setCurrentPlaylist call must come before an expand. Cancel requests are caught in
 * onStartCommand on the main thread and reach the worker through volatile flags.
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

public class Audioplayer_1591961271_9df24f96fd_PlaylistManager extends IntentService
{
    /**
     * Static, so it survives between service instances. It is written after a successful load or
     * expand and read by the expand and save branches.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the last value given to setStatus. broadcastError and the not-loaded broadcast read
     * it, so callers set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark these
     * in-flight tasks cancelled while the worker thread is using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by ACTION_CANCEL and checked by the worker after a load and before an expand. Once set,
     * it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    
	public static String getActionPrefix() {
		return "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.";
	}
    
	public static final String ACTION_LOAD = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.action.CANCEL";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Used when a load intent carries no max-age extra; 24 × 60 × 60 × 1000 gives 86400000 ms.
	 */
	public static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000; // 1 day
	// broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager.broadcast.ERROR";
	// broadcast extras
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Resource ids of the string arrays read by ACTION_EXPAND; a missing extra reads as 0.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Name of the private SharedPreferences file that holds the status as the enum's name under
	 * PREF_PLAYLIST_MANAGER_STATUS_KEY.
	 */
	public static final String PREF_PLAYLIST_MANAGER_STATUS = "com.ixlerel.dev6517.app784465.Audioplayer_1591961271_9df24f96fd.PlaylistManager";
    public static final String PREF_PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

	public Audioplayer_1591961271_9df24f96fd_PlaylistManager() {
		super("Audioplayer_1591961271_9df24f96fd_PlaylistManager");
	}
	
	/**
	 * Builds a load request with a max age of 0. loadPlaylist treats that as accepting any age, so
	 * a file saved long ago still loads as FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591961271_9df24f96fd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	// this method is executed inside a worker thread and can take its time
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
	    // Reads the file with a PlaylistLoader kept in the field so cancellation can reach it,
	    // then checks freshness. It returns null whenever the playlist is not accepted and leaves
	    // the reason in status instead of throwing.
	    Playlist playlist = null;
	    
	    loader = new Playlist.PlaylistLoader();
	    if (loader == null)
	        return playlist;
	    
		try {
		    // Taken before the read, so the time spent loading does not count toward the
		    // playlist's age.
		    long nowMillisecs = System.currentTimeMillis();
		    
		    loader.load(this, filename);

			// loader.isCancelled() returns true if the action has been cancelled
		    if (loader.isCancelled() || loader.hasFailed()) {
		        // A cancelled load leaves the status at LOADING here; onHandleIntent then sees the
		        // cancelled loader and records CANCELLED_LOADING.
		        if (!loader.isCancelled())
		            setStatus(PlaylistStatus.ERROR_LOADING);
		        return playlist;
		    }

		    // For example, now 1,000,000 and a timestamp of 400,000 give an age of 600,000.
		    long ageMillisecs = nowMillisecs - loader.timestamp;
		    
		    // is the playlist fresh enough?
		    if (maxAgeMillisecs <= 0 || ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs) {
	            playlist = loader.toPlaylist(this);
	            setStatus(PlaylistStatus.FRESH);
		        // Hands the fresh playlist to the audio service right away, before onHandleIntent
		        // broadcasts it.
		        AudioService.onPlaylistLoaded(playlist);
		    }
		    else {
                setStatus(PlaylistStatus.STALE);
		    }
		} catch (FileNotFoundException e) {
             // FileNotFoundException is a subclass of IOException, so it must be caught first or
             // the code would not compile.
             setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
		}

	    return playlist;
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader that wraps it. A null playlist, or a null or
	 * empty filename, ends as ERROR_SAVING with an error broadcast and nothing written.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// While the status is SAVING, onDestroy leaves the loader alone, so the write is not
		// marked cancelled.
		setStatus(PlaylistStatus.SAVING);
	    
	    loader = new Playlist.PlaylistLoader(playlist);
	    if (loader == null)
	        return;
	    
		try {
		    loader.save(this, filename);
            
		    // Reached only when save returned without throwing.
		    setStatus(PlaylistStatus.SAVED);
            
            broadcastPlaylistSaved(filename);
		    
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and persists the value. commit writes synchronously, so a readStatus call
	 * right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PREF_PLAYLIST_MANAGER_STATUS_KEY, status);
	}

	/**
	 * An absent key means no request has set a status yet, which gives UNKNOWN. Otherwise the
	 * stored enum name written by writeStatus is turned back into the enum with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_PLAYLIST_MANAGER_STATUS, Context.MODE_PRIVATE);
		if (preferences == null || !preferences.contains(PREF_PLAYLIST_MANAGER_STATUS_KEY))
			return PlaylistStatus.UNKNOWN;

		return PlaylistStatus.valueOf(preferences.getString(PREF_PLAYLIST_MANAGER_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREF_PLAYLIST_MANAGER_STATUS, Context.MODE_PRIVATE);
	    if (preferences == null)
	        return;
		SharedPreferences.Editor editor = preferences.edit();
	    if (editor == null)
	        return;
        editor.putString(key, status.name());
        editor.commit();
	}
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, since an expand can end with a
	 * save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Holds the playlist from the last successful load or expand, or from an outside
	 * setCurrentPlaylist call; it is null until one of these happens.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
	// send a local broadcast to inform all registered receivers about the new playlist
	private void broadcastPlaylistSaved(String filename) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_PLAYLIST_SAVED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(intent);
	}
    
	// send a local broadcast to inform all registered receivers about the error
	private void broadcastError(String filename, String playlistId) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_STATUS, status.name());
	    if (filename != null)
	        intent.putExtra(EXTRA_FILENAME, filename);
	    if (playlistId != null)
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before any broadcast; IntentService delivers intents to onHandleIntent only
		// after onCreate has run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
	    // A loader still pending or running is marked cancelled directly unless a save is under
	    // way; the expander is cancelled whatever the status.
	    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
	        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // the loader is not cancelled while the playlist is being saved
	    if (expander != null && (expander.isPending() || expander.isRunning()))
	        expander.cancel();

	    super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued. It is the only
		// place a cancel can act while the worker is busy with an earlier intent.
		String action = (intent != null) ? intent.getAction() : null;
		
	    if (intent != null && ACTION_CANCEL.equals(action)) {
	        cancelled = true;
	        if (loader != null)
	            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        if (expander != null)
	            expander.cancel();
	        // The cancel intent is still passed to super and queued; onHandleIntent ignores it
	        // when its turn comes.
	        stopSelf();
	    }
		
		return super.onStartCommand(intent, flags, startId);
	}

	// this method is invoked on the worker thread
	@Override
	protected void onHandleIntent(Intent intent) {
	    // Each branch sets an in-progress status first. The load, expand and save branches end
	    // with at least one broadcast describing the outcome.
	    if (intent == null)
	        return;
	    
	    final String action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
	    	setStatus(PlaylistStatus.LOADING);
	    	String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	// Intents from createLoadIntent always carry 0 here; other callers that omit the extra
	    	// get the one-day default.
	    	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
	        if (filename == null || "".equals(filename)) {
	            setStatus(PlaylistStatus.ERROR_LOADING);
	            broadcastError(filename, null);
	            return;
	        }

	        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

	        // Checked after loading returns, so a cancel that arrived during the load overrides
	        // whatever status loadPlaylist recorded.
	        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
	            setStatus(PlaylistStatus.CANCELLED_LOADING);
	            broadcastError(filename, null);
	            return;
	        }

	        // send a local broadcast to inform all registered receivers about the new playlist
	        if (playlist != null) {
	            if (playlist != null) {
	                Intent bintent = new Intent();
	                bintent.setAction(BROADCAST_PLAYLIST_LOADED);
	                bintent.addCategory(Intent.CATEGORY_DEFAULT);
	    			// Stored before the broadcast goes out, so receivers can fetch it through
	    			// getCurrentPlaylist.
	    			setCurrentPlaylist(playlist);
	                bintent.putExtra(EXTRA_FILENAME, filename);
	                bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                broadcastManager.sendBroadcast(bintent);
	            }
			}
	        else {
		    	// send a local broadcast to inform all registered receivers that the playlist has not been loaded
			    Intent bintent = new Intent();
			    bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			    bintent.addCategory(Intent.CATEGORY_DEFAULT);
			    // STALE, NOT_FOUND or ERROR_LOADING.
			    bintent.putExtra(EXTRA_STATUS, status.name());
			    bintent.putExtra(EXTRA_FILENAME, filename);
			    broadcastManager.sendBroadcast(bintent);
	        }
	    }
	    else if (ACTION_EXPAND.equals(action)) {
	    	setStatus(PlaylistStatus.EXPANDING);
	    	// Expands the shared current playlist, not one named in the intent.
	    	Playlist inPlaylist = getCurrentPlaylist();
	    	if (inPlaylist == null) {
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		broadcastError(null, null);
	    		return;
	    	}
	    	String inPlaylistId = inPlaylist.id;
	        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        String filename = intent.getStringExtra(EXTRA_FILENAME);
	        // A missing extra is null rather than "", so it passes this test, and the later save
	        // then ends as ERROR_SAVING.
	        boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	        Playlist outPlaylist = null;

	        if (cancelled) {
		    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, inPlaylist.id);
                return;
	        }
	        else if (inPlaylist != null) {
	        	Resources resources = getResources();
	        	if (resources != null) {
		            // The expander gets the input playlist's id and title, and the author,
		            // artwork, category and owner class are copied onto it, so the output keeps
		            // those values.
		            expander = new Playlist.PlaylistExpander(inPlaylist.id, inPlaylist.title);

		            if (expander != null) {
			            // get resources
			            String[] files = resources.getStringArray(filesResId);
			            String[] titles = resources.getStringArray(titlesResId);
			            String[] descriptions = resources.getStringArray(descriptionsResId);
			            String[] trackTypes = resources.getStringArray(trackTypesResId);

			            expander.author = inPlaylist.author;
			            expander.artwork = inPlaylist.artwork;
			            expander.category = inPlaylist.category;
			            expander.ownerClassName = inPlaylist.ownerClassName;
			            
		 	            outPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
		            }
	        	}
	        }

	        // The main thread may have cancelled the expander while addTracks ran; in that case
	        // the built playlist is discarded.
	        if (expander != null && expander.isCancelled()) {
	        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, inPlaylistId);
		    	return;
	        }

	        if (outPlaylist != null) {
	        	setStatus(PlaylistStatus.EXPANDED);
	        	AudioService.onPlaylistExpanded(inPlaylist);

                // send a local broadcast to inform all registered receivers about the new playlist
                if (outPlaylist != null) {
                    Intent bintent = new Intent();
                    bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    bintent.addCategory(Intent.CATEGORY_DEFAULT);
	    			// As in the load branch, the shared playlist is replaced before receivers are
	    			// told.
	    			setCurrentPlaylist(outPlaylist);
                    bintent.putExtra(EXTRA_PLAYLIST_ID, outPlaylist.id);
                    broadcastManager.sendBroadcast(bintent);
                }

                //  save as soon as possible the playlist ready for playing
		        if (saveAfterExpanding)
		        	savePlaylist(outPlaylist, filename);
	        }
	        else {
	            setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, inPlaylistId);
	        }
	    }
	    else if (ACTION_SAVE.equals(action)) {
	    	// Saves whatever getCurrentPlaylist holds at this moment; if it is null, the request
	    	// ends as ERROR_SAVING.
	    	setStatus(PlaylistStatus.SAVING);
	        String filename = intent.getStringExtra(EXTRA_FILENAME);
	        savePlaylist(getCurrentPlaylist(), filename);
	    }
	    else if (ACTION_CANCEL.equals(action)) {
	    	// cancelling is handled in onStartCommand
	    }
	}
}
