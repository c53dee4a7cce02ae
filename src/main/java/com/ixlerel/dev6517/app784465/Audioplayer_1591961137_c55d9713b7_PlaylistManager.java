/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as an in-process LocalBroadcastManager broadcast. Every state change
 * goes through setStatus, which keeps the volatile status field and a SharedPreferences entry in
 * step. That lets the static readStatus and is...Expanding helpers answer from any context without
 * a service instance. The loaded or expanded playlist is held in a static field that outlives the
 * service and is the input of later expand and save requests. A CANCEL intent is acted on in
 * onStartCommand, on the main thread, so it can reach work that the worker thread is still
 * running.
 */
package com.ixlerel.dev6517.app784465;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1591961137_c55d9713b7_PlaylistManager extends android.app.IntentService {

   /**
    * Assigned in onCreate, and every broadcast method dereferences it, so no broadcast may be sent
    * before the service has been created.
    */
   private android.support.v4.content.LocalBroadcastManager broadcastManager;

   /**
    * Holds the last value written to preferences. broadcastError and the not-loaded broadcast read
    * it, so each branch sets the status before it broadcasts.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Static so the playlist survives the service stopping itself once its queue is empty. LOAD and
    * EXPAND replace it, and EXPAND and SAVE read it.
    */
   private static Playlist currentPlaylist;

   /**
    * The volatile fields below are written on the worker thread and read or changed by
    * onStartCommand and onDestroy on the main thread. After a save, this field holds the saving
    * loader.
    */
   private volatile Playlist.PlaylistLoader loader;

   private volatile Playlist.PlaylistExpander expander;

   /**
    * Once a CANCEL sets this, it stays true for this service instance, and both the LOAD and the
    * EXPAND branches check it.
    */
   private volatile boolean cancelled;

   public Audioplayer_1591961137_c55d9713b7_PlaylistManager()
   {
      super("Audioplayer_1591961137_c55d9713b7_PlaylistManager");
   }

   /**
    * Builds a LOAD request for startService. The zero maximum age means loadPlaylist accepts the
    * saved copy whatever its timestamp.
    */
   static android.content.Intent createLoadIntent(android.content.Context context, String fileName)
   {
      android.content.Intent intent = new android.content.Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.action.LOAD", null, context, Audioplayer_1591961137_c55d9713b7_PlaylistManager.class);
      intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", fileName);
      intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   /**
    * Reads fileName through a new loader and returns the playlist only when it is recent enough.
    * Every other outcome returns null and leaves the reason in status, which the caller's
    * not-loaded broadcast reports. The loader is stored in the field before loading, so a CANCEL
    * arriving mid-load can mark it cancelled.
    */
   private Playlist loadPlaylist(String fileName, long maxAgeMillis)
   {
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      if (this.loader == null) {
         playlist = null;
      } else {
         try {
            playlist = null;
            // Taken before the read, so the age is measured against the time of the request rather
            // than the time the read finished.
            long now = System.currentTimeMillis();
            this.loader.load(this, fileName);
            // On cancel the status stays as the caller set it, on a header error it becomes
            // ERROR_LOADING, and null is returned.
            if (this.loader.isCancelled()) {
            } else {
               if (!this.loader.hasFailed()) {
                  // Example: with a one-day limit of 86400000, a copy stamped 1000 ms before now
                  // gives age 1000 and is accepted. A stamp later than now gives a negative age,
                  // which falls through to STALE.
                  long age = now - this.loader.timestamp;
                  // a non-positive maximum age accepts a saved copy of any age
                  if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
                     playlist = this.loader.toPlaylist(this);
                     this.setStatus(PlaylistStatus.FRESH);
                     // The audio service is told about the playlist before onHandleIntent stores
                     // it in currentPlaylist and broadcasts it.
                     AudioService.onPlaylistLoaded(playlist);
                  } else {
                     this.setStatus(PlaylistStatus.STALE);
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_LOADING);
               }
            }
         } catch (IOException error) {
            // A missing file is an expected outcome and becomes NOT_FOUND without a stack trace.
            // Any other I/O failure is printed and becomes ERROR_LOADING.
            if (!(error instanceof FileNotFoundException)) {
               error.printStackTrace();
               this.setStatus(PlaylistStatus.ERROR_LOADING);
            } else {
               this.setStatus(PlaylistStatus.NOT_FOUND);
            }
         }
      }
      return playlist;
   }

   /**
    * Falls back to UNKNOWN when nothing has been stored yet. A stored string that is not a
    * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
    */
   static PlaylistStatus readStatus(android.content.ContextWrapper wrapper)
   {
      PlaylistStatus result;
      PlaylistStatus fallback = PlaylistStatus.UNKNOWN;
      android.content.SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager", android.content.Context.MODE_PRIVATE);
      if (preferences == null) {
         result = fallback;
      } else {
         if (!preferences.contains("STATUS")) {
            result = fallback;
         } else {
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
         }
      }
      return result;
   }

   public static String getPrefsName()
   {
      return "com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.";
   }

   /**
    * Lets other components supply the playlist that the next EXPAND or SAVE intent works on.
    */
   static void setCurrentPlaylist(Playlist playlist)
   {
      com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7_PlaylistManager.currentPlaylist = playlist;
      return;
   }

   /**
    * Writes playlist to fileName and broadcasts PLAYLIST_SAVED on success. A null playlist, a null
    * or empty name, or an IOException each end in ERROR_SAVING plus an error broadcast carrying
    * that status. While the status is SAVING, onDestroy leaves the loader's state alone.
    */
   private void savePlaylist(Playlist playlist, String fileName)
   {
      if ((playlist != null) && ((fileName != null) && (!"".equals(fileName)))) {
         try {
            this.setStatus(PlaylistStatus.SAVING);
            // Replacing the shared loader field means a CANCEL arriving now marks this saving
            // loader.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
            } else {
               this.loader.save(this, fileName);
               this.setStatus(PlaylistStatus.SAVED);
               this.broadcastSaved(fileName);
            }
         } catch (java.io.IOException error) {
            error.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
         }
      } else {
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(fileName, null);
      }
      return;
   }

   /**
    * Updates memory and preferences together. commit blocks the worker thread until the write
    * finishes, so the status readers see each step in order.
    */
   private void setStatus(PlaylistStatus newStatus)
   {
      this.status = newStatus;
      this.saveStatusPref("STATUS", newStatus);
      return;
   }

   /**
    * Sent only to receivers in this process that are registered for PLAYLIST_SAVED.
    */
   private void broadcastSaved(String fileName)
   {
      android.content.Intent intent = new android.content.Intent();
      intent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(intent);
      return;
   }

   private void saveStatusPref(String key, PlaylistStatus value)
   {
      android.content.SharedPreferences preferences = this.getSharedPreferences("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager", android.content.Context.MODE_PRIVATE);
      if (preferences != null) {
         android.content.SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString(key, value.name());
            editor.commit();
         }
      }
      return;
   }

   /**
    * Attaches the current status name, so the status that explains the failure must be set before
    * this call. The file name and playlist id extras are added only when they are non-null.
    */
   private void broadcastError(String fileName, String playlistId)
   {
      android.content.Intent intent = new android.content.Intent();
      intent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", this.status.name());
      if (fileName != null) {
         intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", fileName);
      }
      if (playlistId != null) {
         intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      this.broadcastManager.sendBroadcast(intent);
      return;
   }

   static Playlist getCurrentPlaylist()
   {
      return com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7_PlaylistManager.currentPlaylist;
   }

   /**
    * These helpers read preferences rather than the field, so they report the last persisted state
    * even when no service instance exists. For example, a stored LOADING gives true from
    * isLoadingOrExpanding and false from isSavingOrExpanding.
    */
   static boolean isExpanding(android.content.ContextWrapper wrapper)
   {
      boolean result;
      if (Audioplayer_1591961137_c55d9713b7_PlaylistManager.readStatus(wrapper) != PlaylistStatus.EXPANDING) {
         result = false;
      } else {
         result = true;
      }
      return result;
   }

   static boolean isLoadingOrExpanding(android.content.ContextWrapper wrapper)
   {
      boolean result;
      PlaylistStatus current = Audioplayer_1591961137_c55d9713b7_PlaylistManager.readStatus(wrapper);
      if ((current != PlaylistStatus.LOADING) && (current != PlaylistStatus.EXPANDING)) {
         result = false;
      } else {
         result = true;
      }
      return result;
   }

   static boolean isSavingOrExpanding(android.content.ContextWrapper wrapper)
   {
      boolean result;
      PlaylistStatus current = Audioplayer_1591961137_c55d9713b7_PlaylistManager.readStatus(wrapper);
      if ((current != PlaylistStatus.SAVING) && (current != PlaylistStatus.EXPANDING)) {
         result = false;
      } else {
         result = true;
      }
      return result;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
      return;
   }

   /**
    * If no save is in progress, a pending or running loader is marked cancelled. An active
    * expander is cancelled in either case.
    */
   @Override
   public void onDestroy()
   {
      if (this.status != PlaylistStatus.SAVING) {
         if (this.loader != null) {
            if ((this.loader.isPending() || this.loader.isRunning())) {
               this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
         }
      }
      if (this.expander != null) {
         if ((this.expander.isRunning()) || (this.expander.isPending())) {
            this.expander.cancel();
         }
      }
      super.onDestroy();
      return;
   }

   /**
    * Intents arrive here one at a time on the worker thread, so a new LOAD, EXPAND or SAVE never
    * starts while an earlier one is still running.
    */
   @Override
   protected void onHandleIntent(android.content.Intent intent)
   {
      if (intent != null) {
         if (!"com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.action.LOAD".equals(intent.getAction())) {
            if (!"com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.action.EXPAND".equals(intent.getAction())) {
               if (!"com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.action.SAVE".equals(intent.getAction())) {
                  if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                     // cancelling is handled in onStartCommand
                  }
               } else {
                  // Set before savePlaylist checks its arguments, so a rejected save still passes
                  // through SAVING on its way to ERROR_SAVING.
                  this.setStatus(PlaylistStatus.SAVING);
                  this.savePlaylist(Audioplayer_1591961137_c55d9713b7_PlaylistManager.currentPlaylist, intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME"));
               }
            } else {
               this.setStatus(PlaylistStatus.EXPANDING);
               // Expansion works on the playlist that was last loaded or set. Without one, the
               // request ends as ERROR_EXPANDING with no playlist id.
               Playlist playlist = Audioplayer_1591961137_c55d9713b7_PlaylistManager.currentPlaylist;
               if (playlist != null) {
                  Playlist expanded;
                  boolean saveAfterExpanding = false;
                  String playlistId = playlist.id;
                  // Each id names a string-array resource read below, one array per track
                  // attribute. A missing extra gives 0.
                  int filesResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", 0);
                  int titlesResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", 0);
                  int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                  int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                  String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
                  // A null name also passes this test, and savePlaylist then ends the save in
                  // ERROR_SAVING.
                  if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
                     saveAfterExpanding = true;
                  }
                  // A CANCEL received before this request began stops it here, before any
                  // resources are read.
                  if (this.cancelled) {
                     this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                     this.broadcastError(null, playlist.id);
                     expanded = null;
                     return;
                  } else {
                     expanded = null;
                     if (playlist != null) {
                        android.content.res.Resources resources = this.getResources();
                        if (resources != null) {
                           // Stored in the field before the build, so a CANCEL arriving during
                           // addTracks reaches it through onStartCommand.
                           this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                           if (this.expander != null) {
                              String[] files = resources.getStringArray(filesResId);
                              String[] titles = resources.getStringArray(titlesResId);
                              String[] descriptions = resources.getStringArray(descriptionsResId);
                              String[] trackTypes = resources.getStringArray(trackTypesResId);
                              this.expander.author = playlist.author;
                              this.expander.artwork = playlist.artwork;
                              this.expander.description = playlist.description;
                              this.expander.link = playlist.link;
                              this.expander.ownerClassName = playlist.ownerClassName;
                              expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                           }
                        }
                     }
                  }
                  // Cancellation is checked before the result, so a cancelled build reports
                  // CANCELLED_EXPANDING even if it returned a playlist.
                  if ((this.expander == null) || (!this.expander.isCancelled())) {
                     if (expanded == null) {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                     } else {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (expanded != null) {
                           android.content.Intent expandedIntent = new android.content.Intent();
                           expandedIntent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                           expandedIntent.addCategory("android.intent.category.DEFAULT");
                           // The expanded playlist replaces the current one before the broadcast,
                           // so a receiver calling getCurrentPlaylist sees it.
                           Audioplayer_1591961137_c55d9713b7_PlaylistManager.currentPlaylist = expanded;
                           expandedIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                           this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                           // Saves the expanded playlist, not the original, so SAVED or
                           // ERROR_SAVING follows EXPANDED in the persisted status.
                           this.savePlaylist(expanded, fileName);
                        }
                     }
                  } else {
                     this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                     this.broadcastError(null, playlistId);
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, null);
               }
            }
         } else {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME");
            // Without this extra, a saved copy older than 86400000 ms (24 hours) is treated as
            // stale. createLoadIntent always sends 0 instead.
            long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if ((fileName == null) || ("".equals(fileName))) {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(fileName, null);
            } else {
               Playlist loaded = this.loadPlaylist(fileName, maxAgeMillis);
               // Checked after the load because a CANCEL can arrive on the main thread while the
               // load is running. The check overrides whatever loadPlaylist produced, including a
               // loaded playlist.
               if ((this.cancelled) || (((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(fileName, null);
               } else {
                  if (loaded == null) {
                     android.content.Intent notLoadedIntent = new android.content.Intent();
                     notLoadedIntent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                     notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                     // Carries the reason loadPlaylist recorded, such as STALE, NOT_FOUND or
                     // ERROR_LOADING.
                     notLoadedIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS", this.status.name());
                     notLoadedIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", fileName);
                     this.broadcastManager.sendBroadcast(notLoadedIntent);
                  } else {
                     if (loaded != null) {
                        android.content.Intent loadedIntent = new android.content.Intent();
                        loadedIntent.setAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Stored before sending, so a receiver calling getCurrentPlaylist gets the
                        // playlist that this broadcast announces.
                        com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7_PlaylistManager.currentPlaylist = loaded;
                        loadedIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                     }
                  }
               }
            }
         }
      }
      return;
   }

   /**
    * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
    * onHandleIntent is still busy. The CANCEL intent is still passed to the super call, and
    * onHandleIntent ignores it.
    */
   @Override
   public int onStartCommand(android.content.Intent intent, int flags, int startId)
   {
      if ((intent != null) && ("com.ixlerel.dev6517.app784465.Audioplayer_1591961137_c55d9713b7.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
         this.cancelled = true;
         if (this.loader != null) {
            // Sets the state directly, even during a save, unlike onDestroy, which leaves a saving
            // loader alone.
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
         if (this.expander != null) {
            this.expander.cancel();
         }
         this.stopSelf();
      }
      return super.onStartCommand(intent, flags, startId);
   }
}
