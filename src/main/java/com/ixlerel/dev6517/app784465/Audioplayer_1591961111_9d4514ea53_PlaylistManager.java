/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist from a file, EXPAND builds a larger playlist from string-array resources named in the
 * intent, and SAVE writes the current playlist to a file, each reporting its outcome as a local
 * broadcast. Every status change goes through setStatus, which keeps it in a field and in shared
 * preferences, so the static status queries can read progress from any context without the service
 * instance. The loaded or expanded playlist is kept in a static field that later EXPAND and SAVE
 * requests read. A CANCEL intent is handled in onStartCommand on the main thread, by flagging the
 * loader and expander that the worker checks after each step.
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

public class Audioplayer_1591961111_9d4514ea53_PlaylistManager
  extends IntentService
{
  /**
   * Read on the main thread in onDestroy while the worker writes it, hence volatile;
   * broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its name into the intent, so it must
   * be set before they are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Only ever set to true, in onStartCommand, so once a CANCEL arrives every later LOAD or EXPAND
   * handled by this instance also ends as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it outlives the service instance; set by a successful LOAD or EXPAND and by
   * setCurrentPlaylist, and while it is null EXPAND ends with ERROR_EXPANDING and SAVE with
   * ERROR_SAVING.
   */
  private static Playlist currentPlaylist;
  /**
   * Replaced by every load and save, so onStartCommand and onDestroy cancel only the most recent
   * loader.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  
  public Audioplayer_1591961111_9d4514ea53_PlaylistManager()
  {
    super("Audioplayer_1591961111_9d4514ea53_PlaylistManager");
  }
  
  /**
   * A MAX_AGE of 0 switches off the staleness check in loadPlaylist, unlike the one-day default
   * applied when the extra is absent.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.LOAD", null, context, Audioplayer_1591961111_9d4514ea53_PlaylistManager.class);
    
    intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns a playlist only when the status becomes FRESH; returns null after STALE, NOT_FOUND or
   * ERROR_LOADING, and also when the loader was cancelled, leaving the status at LOADING for
   * onHandleIntent to replace with CANCELLED_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try
      {
        // Taken before the read, so the age is measured from when this load began.
        long timestamp = System.currentTimeMillis();
        this.loader.load(this, filename);
        if (!this.loader.isCancelled())
        {
          // A failed read sets ERROR_LOADING.
          if (this.loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
          }
          long age = timestamp - this.loader.timestamp;
          // Example: with maxAgeMillis 86400000 and age 90000000 the playlist is STALE; a negative
          // age, where the loader's timestamp is later than now, is also STALE.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent sends PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Same preferences file and key that storeStatus writes, so this works without the service
    // instance.
    SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      // Gives UNKNOWN when nothing is stored; a stored name that matches no constant makes valueOf
      // throw IllegalArgumentException.
      status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // Null or empty input is reported as ERROR_SAVING without touching the loader.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    // While SAVING is the status, onDestroy leaves the loader running.
    setStatus(PlaylistStatus.SAVING);
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader == null) {
      return;
    }
    try
    {
      this.loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(filename);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void storeStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a getStatus call made after the following broadcast sees
        // the new value.
        editor.commit();
      }
    }
  }
  
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    // Carries whatever setStatus last stored, so callers set the error status first.
    intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    storeStatus("STATUS", playlistStatus);
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.";
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Reads the persisted status, so it reflects the last state written by any instance.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  public void onDestroy()
  {
    // A save in progress is never cancelled here; only a pending or running load is.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null))
    {
      boolean isActive = (this.loader.isPending() || this.loader.isRunning());
      if (isActive) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (this.expander != null)
    {
      boolean isActive = (this.expander.isPending()) || (this.expander.isRunning());
      if (isActive) {
        this.expander.cancel();
      }
    }
    super.onDestroy();
  }
  
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    Intent broadcast;
    String saveFilename;
    String filename;
    Playlist playlist;
    if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.LOAD".equals(action))
    {
      // Stored before validating the filename so isLoadingOrExpanding reports true for the whole
      // request.
      setStatus(PlaylistStatus.LOADING);
      filename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
      // Without the extra, playlists older than 86400000 ms, 24 hours, are treated as stale.
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      playlist = loadPlaylist(filename, maxAgeMillis);
      // Checked after the load so a CANCEL that arrived during the read overrides whatever status
      // loadPlaylist set.
      if ((this.cancelled) || (((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          broadcast = new Intent();
          broadcast.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcast.addCategory("android.intent.category.DEFAULT");
          // Assigned before sending so receivers calling getCurrentPlaylist see the new playlist.
          currentPlaylist = playlist;
          broadcast.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
          broadcast.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(broadcast);
        }
      }
      else
      {
        broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
        broadcast.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", this.status.name());
        broadcast.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcast);
      }
    }
    else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      playlist = currentPlaylist;
      if (playlist != null)
      {
        String playlistId = playlist.id;
        Playlist expanded = null;
        // Each resource id defaults to 0 when its extra is missing; the four arrays are handed to
        // addTracks together.
        int filesResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        saveFilename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
        // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING.
        boolean saveAfter = (!"".equals(saveFilename)) && (intent.getBooleanExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        // Checked before reading resources so a pending cancel skips the expansion entirely.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          expanded = null;
          return;
        }
        else if (playlist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (this.expander != null)
            {
              String[] audioTrackFiles = resources.getStringArray(filesResId);
              String[] audioTrackTitles = resources.getStringArray(titlesResId);
              String[] audioTrackDescriptions = resources.getStringArray(descriptionsResId);
              String[] audioTrackTypes = resources.getStringArray(trackTypesResId);
              this.expander.description = playlist.description;
              this.expander.artwork = playlist.artwork;
              this.expander.author = playlist.author;
              this.expander.link = playlist.link;
              this.expander.ownerClassName = playlist.ownerClassName;
              expanded = this.expander.addTracks(audioTrackFiles, audioTrackTitles, audioTrackDescriptions, audioTrackTypes).build();
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
        }
        // A cancel during addTracks or build is reported as CANCELLED_EXPANDING even if a playlist
        // was produced.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (expanded != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(playlist);
          if (expanded != null)
          {
            broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory("android.intent.category.DEFAULT");
            // Replaces the shared playlist before the broadcast so receivers and a following SAVE
            // use the expanded one.
            currentPlaylist = expanded;
            broadcast.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
            this.broadcastManager.sendBroadcast(broadcast);
          }
          // Runs after PLAYLIST_EXPANDED is sent, moving the status on to SAVED or ERROR_SAVING
          // with its own broadcast.
          if (saveAfter) {
            savePlaylist(expanded, saveFilename);
          }
          return;
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
    }
    else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.SAVE".equals(action))
    {
      // Set here so a null playlist or filename still passes through SAVING before savePlaylist
      // records ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      playlist = currentPlaylist;
      filename = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
      savePlaylist(playlist, filename);
    }
    else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.CANCEL".equals(action)) {}
  }
  
  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the worker
   * is still busy with an earlier request.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.CANCEL".equals(action))
      {
        this.cancelled = true;
        if (this.loader != null) {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }
        // Asks the service to stop once the current work returns, so queued requests after the
        // cancel may not run.
        stopSelf();
      }
    }
    // The superclass still queues the intent, including CANCEL, for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
