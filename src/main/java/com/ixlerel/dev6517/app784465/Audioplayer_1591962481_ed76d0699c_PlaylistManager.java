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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1591962481_ed76d0699c_PlaylistManager extends IntentService
{
  /**
   * Action to load the specified playlist.
   */
  static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

  /**
   * Action to expand the already-loaded shared Playlist.
   */
  static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

  /**
   * Action to save the already-loaded shared Playlist with the specified filename.
   */
  static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

  /**
   * Action to cancel any playlist-related operations that are pending or in-progress.
   */
  static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

  /**
   * Broadcast indicating that the playlist was successfully loaded.
   */
  static final String BROADCAST_PLAYLIST_LOADED =
      getActionPrefix() + "broadcast.PLAYLIST_LOADED";

  /**
   * Broadcast indicating that the playlist was successfully expanded.
   */
  static final String BROADCAST_PLAYLIST_EXPANDED =
      getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

  /**
   * Broadcast indicating that the playlist was successfully saved.
   */
  static final String BROADCAST_PLAYLIST_SAVED =
      getActionPrefix() + "broadcast.PLAYLIST_SAVED";

  /**
   * Broadcast indicating that the playlist could not be loaded.
   */
  static final String BROADCAST_PLAYLIST_NOT_LOADED =
      getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

  /**
   * Broadcast indicating that a playlist operation failed or was cancelled.
   */
  static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

  /**
   * Extra containing the filename of the playlist to load.
   */
  static final String EXTRA_FILENAME = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME";

  /**
   * Extra containing the maximum age (in milliseconds) of the playlist being loaded.  If the
   * playlist is older, it will not be loaded.  If not present, one day is used; if the value is 0,
   * this check will not occur.
   */
  static final String EXTRA_MAX_AGE_MILLISECS =
      "com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /**
   * Extra containing a resourceId for an array with filenames to expand.
   */
  static final String EXTRA_FILES_RES_ID =
      "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID";

  /**
   * Extra containing a resourceId for an array with titles for files to expand.
   */
  static final String EXTRA_TITLES_RES_ID =
      "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID";

  /**
   * Extra containing a resourceId for an array with descriptions for files to expand.
   */
  static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

  /**
   * Extra containing a resourceId for an array with type IDs for files to expand.
   */
  static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  /**
   * Extra containing the playlistId of the playlist that was loaded or expanded.
   */
  static final String EXTRA_PLAYLIST_ID =
      "com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID";

  /**
   * Extra containing the status of playlist-related operation.
   */
  static final String EXTRA_STATUS = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS";

  /**
   * Extra controlling whether the shared playlist should be saved immediately after expansion is
   * complete.
   */
  static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * SharedPreferences file name.
   */
  private static final String SHAREDPREFERENCES_NAME =
      "com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager";

  /**
   * SharedPreferences key for the PlaylistStatus value.
   */
  private static final String PREFERENCES_STATUS = "STATUS";
  /**
   * Replaced by a successful load or expand and read by ACTION_EXPAND and ACTION_SAVE; static, so
   * every component in the process sees the same instance.
   */
  private static Playlist sharedPlaylist;
  /**
   * The current status of any ongoing operations.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set when a cancel request arrives, so that pending loading or expanding operations stop.
   */
  private volatile boolean cancelled;
  /**
   * Local broadcaster to notify other components when the playlist is loaded and ready.  Allows
   * this class to communicate execution progress to other classes in the package.
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Used to load and save playlists.
   */
  private volatile Playlist.PlaylistLoader loader;

  /**
   * Used to expand shared playlists.
   */
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Creates a new service.
   */
  public Audioplayer_1591962481_ed76d0699c_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super("Audioplayer_1591962481_ed76d0699c_PlaylistManager");
  }

  /**
   * Creates and returns an Intent to load the specified playlist filename in the PlaylistManager service.
   *
   * @param context  The context in which the new Intent will be created.
   * @param fileName The filename containing the playlist to load.
   * @return Returns the created Intent.
   */
  static Intent loadIntent(Context context, String fileName) {
    Intent intent = new Intent(ACTION_LOAD);
    intent.setClass(context, Audioplayer_1591962481_ed76d0699c_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    // Passes 0 so the age check is skipped; the one-day default in onHandleIntent applies only
    // when this extra is absent.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
    return intent;
  }

  /**
   * Loads the playlist with the specified name using the standard Loader object.
   *
   * @param playlistFileName The name of the playlist file to load.
   * @param maxAgeMillis     The maximum age of the playlist; 0 disables the check.
   * @return Returns a non-null Playlist object if successful or null otherwise.
   */
  private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
    PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
    Playlist playlist = null;
    long currentTime;

    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Save the current time so we can compare it with the modification time of the loaded playlist.
        currentTime = System.currentTimeMillis();

        loader.load(this, playlistFileName);

        // If the loading operation was cancelled, don't proceed.
        if (loader.isCancelled() || loader.hasFailed()) {
          if (loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return null;
        }

        // If the maxAgeMillis was specified, check if the playlist date is stale.
        long age = currentTime - loader.timestamp;
        // A modification time later than currentTime counts as stale too. Example: with
        // maxAgeMillis 86,400,000 (one day), a file modified 90,000,000 ms before currentTime is
        // STALE, and one modified 1,000 ms in the future is also STALE.
        if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
          playlist = null;
        } else {
          // Return the playlist being loaded.
          playlist = loader.toPlaylist(this);
          // AudioService is told about the playlist here, before onHandleIntent publishes it and
          // broadcasts.
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      } catch (FileNotFoundException exception) {
        // FileNotFoundException is a subclass of IOException, so this catch must stay ahead of the
        // IOException one.
        errorStatus = PlaylistStatus.NOT_FOUND;
      } catch (IOException exception) {
        exception.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }

      // Assume an error occurred and clean up.
      setStatus(errorStatus);
    }
    // Reached only after an exception, so playlist is still null.
    return playlist;
  }

  /**
   * Reads the persisted status so callers can check progress without a reference to the running
   * service; UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper) {
    PlaylistStatus psStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapper.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREFERENCES_STATUS)) {
      // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
      // constant, for example after a constant is renamed.
      psStatus = PlaylistStatus.valueOf(
          prefs.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return psStatus;
  }

  /**
   * Every ACTION_ and BROADCAST_ name is built from this, so changing it changes what senders and
   * receivers must match.
   */
  public static String getActionPrefix() {
    return "com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.";
  }

  /**
   * Sets the static, shared Playlist, accessible to all components.
   */
  static void setSharedPlaylist(Playlist playlist) {
    sharedPlaylist = playlist;
  }

  /**
   * Saves the shared playlist locally.
   *
   * @param p        The playlist to save.
   * @param fileName The filename to use for saving.
   */
  private void savePlaylist(Playlist p, String fileName) {
    // ACTION_SAVE with no shared playlist loaded, or with no filename, ends here.
    if (p == null || fileName == null || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }

    // Set again so isSavingOrExpanding reports true while writing; after an expand this moves the
    // status from EXPANDED to SAVING.
    setStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(p);
    if (loader == null) {
      return;
    }

    try {
      loader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
    } catch (IOException exception) {
      exception.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * Sets the status and also persists its value to the shared preferences.
   *
   * @param stat Status value
   */
  private void setStatus(PlaylistStatus stat) {
    // Every status change is also persisted, so the static is* checks can see it.
    status = stat;
    persistStatus(PREFERENCES_STATUS, stat);
  }

  /**
   * Broadcasts the status to indicate that the specified playlist was saved.
   *
   * @param fileName The filename used for this playlist.
   */
  private void broadcastPlaylistSaved(String fileName) {
    Intent msg = new Intent();

    msg.setAction(BROADCAST_PLAYLIST_SAVED);
    msg.addCategory(Intent.CATEGORY_DEFAULT);
    msg.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(msg);
  }

  private void persistStatus(String preference, PlaylistStatus status) {
    // commit() writes synchronously, so the value is on disk by the time setStatus returns.
    SharedPreferences prefs = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(preference, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Broadcasts the current status to indicate an error occurred.
   *
   * @param fileName Optional filename associated with the error; may be null.
   * @param playlistId The playlistId of the playlist that was to be expanded.
   */
  private void broadcastError(String fileName, String playlistId) {
    Intent msg = new Intent();

    msg.setAction(BROADCAST_ERROR);
    msg.addCategory(Intent.CATEGORY_DEFAULT);
    // Takes the current status, so setStatus must be called before broadcastError for this extra
    // to describe the failure.
    msg.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null) {
      msg.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistId != null) {
      msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(msg);
  }

  static Playlist getSharedPlaylist() {
    return sharedPlaylist;
  }

  static boolean isExpanding(ContextWrapper wrapper) {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.LOADING ||
        status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.SAVING ||
        status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs before any intent is delivered, so broadcastManager is set before any
    // broadcast is sent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Cancel a loader that is still pending or running, unless a save is underway, and any
    // expander that is still pending or running.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * This method is invoked on the worker thread with a request to process.
   * Only one Intent is processed at a time, but the processing happens on a
   * worker thread that runs independently from other application logic.
   * So, if this code takes a long time, it will hold up other requests to
   * the same IntentService, but it will not hold up anything else.
   * When all requests have been handled, the IntentService stops itself,
   * so you should not call {@link #stopSelf}.
   *
   * @param intent The value passed to {@link
   *               Context#startService(Intent)}.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent changes nothing and sends no broadcast.
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      // Load the specified playlist.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, used when the extra is missing.
      long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) 1000 * 60 * 60 * 24);

      // Make sure the fileName is not null, otherwise we have a problem.
      if (fileName == null || "".equals(fileName)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAge);

      // If the operation was cancelled, then we don't need to proceed.
      if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }

      // If we were able to load the playlist, we can send a message letting everyone know this event.
      // Set the shared playlist reference and broadcast an update.
      if (playlist != null) {
        Intent msg = new Intent();
        msg.setAction(BROADCAST_PLAYLIST_LOADED);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        // The shared reference is assigned before the broadcast, so receivers calling
        // getSharedPlaylist get the new playlist.
        sharedPlaylist = playlist;
        msg.putExtra(EXTRA_FILENAME, fileName);
        msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(msg);
      } else {
        Intent msg = new Intent();
        msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        // The status was left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
        msg.putExtra(EXTRA_STATUS, status.name());
        msg.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(msg);
      }
    } else if (ACTION_EXPAND.equals(action)) {
      // Expand the already-loaded shared playlist.
      setStatus(PlaylistStatus.EXPANDING);
      String fileName = null;
      boolean saveAfterExpanding = false;

      // Get the current shared playlist.
      Playlist playlistToExpand = sharedPlaylist,
          expandedPlaylist = null;
      // Captured before expanding so the error broadcasts can name the playlist.
      String playlistId = (playlistToExpand != null ? playlistToExpand.id : null);
      if (playlistToExpand == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }

      // Get all the resourceIDs for the expanded audio.
      int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
          titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
          descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
          trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

      // See if there's a file to save the playlist to after expanding it.
      fileName = intent.getStringExtra(EXTRA_FILENAME);
      // A null filename also passes this test; savePlaylist then rejects it with ERROR_SAVING.
      if (!"".equals(fileName)) {
        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
      }

      Resources res;
      if (cancelled) {
        // If the operation was cancelled, then we don't need to proceed.
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        expandedPlaylist = null;
        return;
      } else if (playlistToExpand != null && (res = getResources()) != null) {
        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
        // A missing resource-id extra gives 0, which getStringArray rejects with
        // Resources.NotFoundException; it is not caught here.
        if (expander != null) {
          // Read the string arrays and pass them to the expander.
          String[] filenames = res.getStringArray(filesResId),
              titles = res.getStringArray(titlesResId),
              descriptions = res.getStringArray(descriptionsResId),
              trackTypes = res.getStringArray(trackTypesResId);
          // The constructor takes only id and name, so the remaining metadata is copied from the
          // source playlist.
          expander.title = playlistToExpand.title;
          expander.description = playlistToExpand.description;
          expander.ownerClassName = playlistToExpand.ownerClassName;
          expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
        }
      }

      // If the operation was cancelled, then we don't need to proceed.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }

      if (expandedPlaylist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(playlistToExpand);

        // If we were able to expand the playlist, we can send a message letting everyone know this event.
        // Set the shared playlist reference and broadcast an update.
        if (expandedPlaylist != null) {
          Intent msg = new Intent();
          msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
          msg.addCategory(Intent.CATEGORY_DEFAULT);
          // Published before the broadcast so receivers read the expanded playlist.
          sharedPlaylist = expandedPlaylist;
          msg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
          broadcastManager.sendBroadcast(msg);
        }

        // If directed, save the playlist after expanding it.
        if (saveAfterExpanding) {
          // Runs after the EXPANDED broadcast; its outcome arrives as a separate SAVED or ERROR
          // broadcast, and the final status becomes SAVED or ERROR_SAVING.
          savePlaylist(expandedPlaylist, fileName);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
    } else if (ACTION_SAVE.equals(action)) {
      // Save the already-loaded shared playlist.
      setStatus(PlaylistStatus.SAVING);
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      Playlist playlistToSave = null;

      // Get the current shared playlist.
      playlistToSave = sharedPlaylist;

      // Save the loaded playlist to disk.
      savePlaylist(playlistToSave, fileName);
    } else if (ACTION_CANCEL.equals(action)) {
      // Cancel is handled in onStartCommand().
    }
  }

  /**
   * Called to capture service commands, such as {@link #ACTION_CANCEL}.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs on the main thread, so a cancel takes effect at once instead of waiting
    // behind the request the worker thread is handling.
    if (intent != null) {
      String action = intent.getAction();

      if (ACTION_CANCEL.equals(action)) {
        // Stays true for the rest of this service instance.
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // The intent is still queued for onHandleIntent, where ACTION_CANCEL does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

}
