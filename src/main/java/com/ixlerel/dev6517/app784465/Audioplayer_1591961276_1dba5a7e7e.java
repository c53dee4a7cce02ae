/*
 * Shows an audio playlist and controls playback through a bound AudioService, while a bound
 * AudioCacheService keeps track of downloaded copies of remote tracks. The playlist is either
 * built straight from resource arrays in onCreate or loaded, expanded and saved in the background
 * by Audioplayer_1591961276_1dba5a7e7e_PlaylistManager. The manager answers with local broadcasts,
 * which PlaylistManagerReceiver turns into a new playlist object that is then reconciled with the
 * one the service holds. Buttons, row taps and context-menu items send action intents to
 * AudioService, and AudioServiceReceiver feeds its state broadcasts back into the seek bar, time
 * labels, title and play/pause buttons. onStart binds both services and registers the receivers
 * and onStop releases all of them, so service callbacks and broadcasts reach this screen only
 * while it is started; shuffle and repeat modes persist in shared preferences.
 */
package com.ixlerel.dev6517.app784465;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Listens to its own control buttons and to row taps and row context menus from AudioListAdapter,
 * so every user action on the screen is routed into this class.
 */
public class Audioplayer_1591961276_1dba5a7e7e extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextListener {
    private static boolean sInitialized = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent screen can be reached
     * under the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Starts at -1 as a "not yet set" marker; onCreate replaces it with AppIdentity.getNameResId,
     * and the value is later passed to AppIdentity.getName to build the fallback share text.
     */
    int accentColor = -1;
    /**
     * Together with permissionTrackIndex, holds a sound request (1 ringtone, 2 notification, 3
     * alarm) and its row index while a permission dialog or the system settings screen is open; -1
     * in both means nothing pending, and each outcome path resets them.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;
    /**
     * Set from the palette swatch in onToolbarSwatchReady and used as the background of the music
     * control bar.
     */
    private int toolbarColor;
    private PlayerType playerType = PlayerType.STREAM;
    private String statusText;
    /**
     * A single Toast is created on first use and reused, so a new message replaces the text of the
     * one on screen instead of queuing behind it.
     */
    private Toast toast = null;

    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills its text views and
     * onSaveInstanceState reads its scroll position from it.
     */
    private View trackInfoView;
    /**
     * Tint for "on" icons and control text; applyThemeColors replaces both this and inactiveColor
     * with theme-derived colours.
     */
    private int activeColor = 0xdfffffff;
    /**
     * Dimmed tint for indicators in their "off" state; equals activeColor when the toolbar theme
     * cannot be resolved.
     */
    private int inactiveColor = 0xdfffffff;
    /**
     * Set true only when the connection callback arrives; bindPending covers the gap between
     * bindService and that callback.
     */
    private boolean serviceBound = false;
    /**
     * Set from the boolean result of bindService in onStart, then again in onServiceConnected;
     * onStop unbinds only when it is true.
     */
    private boolean cacheBound;
    /**
     * True from the moment bindService is called until onStop; it stops onStart from binding twice
     * and lets onStop release a binding whose connection has not arrived yet.
     */
    private boolean bindPending = false;
    /**
     * Feature switches, all true here, that decide which context-menu entries
     * onCreateItemContextMenu adds and whether onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When true the share item is forced into the action bar with its own icon; when false
     * onCreateOptionsMenu removes it.
     */
    private boolean shareInMenu = true;
    /**
     * Visibility phase for the blinking time label; the blinker flips it on every tick.
     */
    private boolean statusVisible = false;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * The playlist shown in the list; it can be swapped for the service's own instance or for a
     * freshly loaded one from the playlist manager.
     */
    private Playlist playlist;
    private CacheController cacheMonitor;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted to
     * it from lookup callbacks touch views on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Asks for track 0 to start once both the playlist and the service are available;
     * onServiceConnected and refreshPlaylistView each clear it after acting.
     */
    private boolean pendingAutoPlay;
    private boolean configChanging;
    private int rotation = -1;
    /**
     * Background pass started by startCacheSync; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;
    /**
     * Row index from the launch intent extra "AutoPlayTrack", -1 meaning none; it wins over
     * pendingAutoPlay and is consumed by whichever of onServiceConnected or refreshPlaylistView
     * first has both a playlist and a service.
     */
    private int autoPlayTrack = -1;

    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * True when the track resources must be expanded by the playlist manager rather than built
     * directly; it also decides whether onStop saves the playlist and onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Records a request to show the refresh spinner made before the options menu existed;
     * onCreateOptionsMenu applies it once refreshItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; onCreateOptionsMenu removes it when false.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;

    /**
     * Track-info dialog state; all of these are written to the saved instance state so the dialog
     * reopens with the same text and scroll offset after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The track whose information is being looked up; it is non-null while progress dialog 3 is
     * meant to be showing, and onSaveInstanceState keeps it so a restored activity knows a lookup
     * was in progress.
     */
    AudioItem gettingTrackItem;
    /**
     * The running lookup task, kept so cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri compared by isNewBadHtml; a live stream whose uri equals it skips the HTML fetch.
     * Declared volatile so a write from another thread is seen by the main-thread reader.
     */
    volatile String lastBadHtml;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Runs on connection: keeps the service reference, refreshes controls, then reconciles
        // playlists and fires any pending auto-play. A service holding no playlist takes this one;
        // a service holding the same playlist hands its instance back so index and state agree; a
        // service on a different playlist is left untouched. Auto-play runs in both reconciled
        // cases, with autoPlayTrack taking precedence over pendingAutoPlay.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // serviceRef.get() can yield null, which is why every later step checks audioService
            // before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Controls are refreshed before the playlist reconciliation below, so they reflect
            // whatever the service already holds.
            refreshControls();

            // A paused service on this same playlist restarts the blinking time label, matching
            // what the Paused broadcast would have done while the screen was away.
            if (audioService != null && isPlayingThisPlaylist()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                final Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(serviceList)) {
                    // Adopting the service's instance means later changes to current index or
                    // playback state are seen by both sides, and the adapter is pointed at it to
                    // redraw from the same object.
                    playlist = serviceList;
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
                // Both paths clear pendingAutoPlay, so the launch request is acted on only once
                // even if the service reconnects later.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }
            // Indicators are updated from the persisted modes, which getShuffleMode and
            // getRepeatMode read before falling back to playlist or service.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Runs on connection to the cache service: selects the shared cache data file, prefetches
        // this screen's cache file, then starts a CacheSyncTask so row cache states are reconciled
        // as soon as the service is usable.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.prefetchCache("Audioplayer_1591961276_1dba5a7e7e_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // cacheService keeps its last reference, so code guarded by cacheService != null can
            // still reach it after this flag drops.
            cacheBound = false;
            cacheMonitor = null;
        }
    };

    // Toggles the current time label while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        // Each tick shows the time label if statusVisible is set and hides it otherwise, then
        // flips the flag, so consecutive ticks alternate visible and invisible.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
                statusVisible = !statusVisible;
            }
        }
    });

    private Runnable progressUpdater = new Runnable() {
        // Polls the service once a second while it plays: copies the position into the seek bar
        // and time label, and reschedules itself only while isPlaying is true, so the loop ends on
        // its own after a pause or stop.
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int progress = audioService.getCurrentPosition();
                    // A position of -1 from the service shows "0:00" instead of a formatted time.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(progress);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Returns "audio_event": "Audio" lowercased to "audio", then "_event" appended.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdHelper.load();
    }

    /**
     * Builds the share text for one track inside the listening_to string. With title "Song",
     * artist "A", no album and year "1999" the inner text is "Song (A, 1999)"; a remote item gets
     * a space and its uri appended. A track without a title falls back to its uri, and a null item
     * leaves the inner text empty.
     */
    private String describeTrack(AudioItem current) {
        String text = "";
        if (current != null) {
            final String currentTitle = current.title;
            if (currentTitle != null && currentTitle.length() > 0) {
                final String artist = current.artist;
                final String album = current.album;
                final String year = current.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                text = currentTitle;
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty, and the parts that are present are joined with ", " in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (current.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += current.uri;
                }
            } else {
                final String currentFileName = current.uri;
                if (currentFileName != null && currentFileName.length() > 0) {
                    text = current.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Request code 50 comes back from the system write-settings screen opened by
     * requestWriteSettingsPermission. If the permission is now granted and a sound request is
     * still recorded, it moves on to the storage-permission step; if not, the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    requestStorageAndSetSound(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    /**
     * Inflates the list menu, then shapes it: the share item is pinned to the action bar or
     * removed according to shareInMenu, and the refresh item is kept only when needRefreshAction
     * is set. Keeping refreshItem lets showRefreshAction and hideRefreshAction swap its action
     * view later, and a spinner requested before this point is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Handles the options menu. Shuffle items change the mode without marking the event processed,
     * so they also reach super.onOptionsItemSelected; repeat items count as processed only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;

            // Share text comes from the service's now-playing text when it has a track, ignoring
            // the no_track placeholder, plus the uri for a remote item; failing that, from the
            // playlist's current item through describeTrack; and as a last resort from the app
            // name.
            case R.id.share:
                String currentSongString = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        currentSongString = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.isRemote()) {
                        if (currentSongString.length() > 0) {
                            currentSongString += " ";
                        }
                        currentSongString += current.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    final AudioItem current = playlist.getCurrentItem();
                    currentSongString = describeTrack(current);
                }

                if (currentSongString.length() == 0) {
                    currentSongString = getString(R.string.listening_to, AppIdentity.getName(this, accentColor));
                }
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, currentSongString);
                startActivity(intent);

                processed = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    // The stop request is sent as an intent with the service's own stop action to
                    // its class, rather than as a direct method call.
                    Intent svc = new Intent(audioService.getStopAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                    startService(svc);
                }
                processed = true;
                break;

            case R.id.refresh:
                // Refresh saves the scroll position, then rebuilds the playlist from the resource
                // arrays through the playlist manager; expandPlaylist also turns the refresh item
                // into a spinner.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                processed = true;
                break;

            default:
                break;
        }
        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * Runs each time the menu opens and checks the shuffle and repeat radio items matching the
     * current modes, which come from the saved preferences first; any repeat mode other than
     * ALL_TRACKS or ONE_TRACK checks the "off" item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu sm = mi.getSubMenu();
            if (sm != null) {
                mi = sm.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu sm = mi.getSubMenu();
            if (sm != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int showId = R.id.repeat_mode_off;
                switch (mode) {
                    case ALL_TRACKS:
                        showId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        showId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                mi = sm.findItem(showId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles row context-menu items. The group id selects the action and the item id is the row
     * index, because onCreateItemContextMenu adds every entry as (group, row position); groups 1,
     * 2, 3, 4 and 6 match those entries. An item id of -1 and any unknown group go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            boolean processed = false;
            switch (item.getGroupId()) {
                case 1:
                    // Sound groups 1 to 3 pass their own number as the request code; without
                    // write-settings permission they first go through the confirmation dialog,
                    // otherwise straight to the storage-permission step.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    processed = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    processed = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    processed = true;
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(itemId);
                            if (item2 != null) {
                                String msg = describeTrack(item2);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, AppIdentity.getName(this, accentColor));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    processed = true;
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        if (item2 != null) {
                            gettingTrackItem = item2;
                            // Showing dialog 3 is what starts the lookup, because onPrepareDialog
                            // reads gettingTrackItem and picks the task.
                            showDialog(3);
                        }
                    }
                    processed = true;
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        // Only remote tracks that are not live streams can be downloaded and then
                        // played.
                        if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist playlist = this.playlist;
                            String itemTitle = item2.title;
                            // The play request is wrapped in a PendingIntent so the cache service
                            // can fire it later; it carries the row index, player type 0, the
                            // playlist id, the playlist manager's action prefix and the title when
                            // one exists.
                            Intent startIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.PLAY", null, this, AudioService.class);
                            startIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", itemId);
                            startIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                startIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_ID", playlist.id);
                            }
                            startIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.getActionPrefix());
                            if (itemTitle != null && !itemTitle.isEmpty()) {
                                startIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TITLE", itemTitle);
                            }
                            // A second PendingIntent lets the receiver of the play request ask the
                            // playlist manager to load this screen's saved playlist file.
                            Intent loadIntent = Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.createLoadIntent(this, "Audioplayer_1591961276_1dba5a7e7e_playlist.json");
                            PendingIntent loadPending = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                            startIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_LOAD_INTENT", loadPending);
                            PendingIntent startPending = PendingIntent.getService(this, requestCode, startIntent, 0);
                            if (startPending != null) {
                                // A bound cache service gets the request directly; otherwise the
                                // same request is sent as a DOWNLOAD intent with the auto-play
                                // flag and the play PendingIntent as extras.
                                if (cacheService != null) {
                                    cacheService.startDownload(item2.uri, false, true, startPending);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", item2.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT", startPending);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    processed = true;
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        // Download without playing afterwards, for remote, non-live rows only; the
                        // intent path sets the auto-play extra to false.
                        if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(item2.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", item2.uri);
                                cacheIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    processed = true;
                    break;

                case 13:
                    // Cancelling needs a bound cache service; with none, nothing is sent.
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.uri);
                        }
                    }
                    processed = true;
                    break;

                case 14:
                case 15:
                    playTrackAt(itemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    processed = true;
                    break;

                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause applies only when the service holds the same playlist and the row
                        // is its current track; resumePosition and auto-resume are cleared before
                        // the pause intent is sent.
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    processed = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    processed = true;
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // For the current track, playback seeks back to 0 and the row's cache size
                        // is reset to 0; for any other row only the size is reset, and that only
                        // when the cache service is bound. The list is redrawn only if something
                        // changed.
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getItemKey(itemId), 0);
                            }
                            changed = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getItemKey(itemId), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    processed = true;
                    break;

                case 19:
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(itemId);
                        if (item2 != null) {
                            if (cacheService != null) {
                                // Deleting goes directly through a bound cache service or, when
                                // unbound, as a DELETE intent carrying the row's uri.
                                cacheService.deleteCachedFile(item2.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", item2.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    processed = true;
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return processed;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream, and, for a ringtone (type 1), that the device has a phone;
     * each failure shows its own toast. When all pass, SetRingtoneService is started with the
     * item, the playlist folder and the sound type. Callers pass only 1, 2 or 4.
     */
    private void setAsSound(int itemIndex, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    private boolean canWriteSettings() {
        // Before API level 23 writing system settings needs no runtime grant, so this returns
        // true; from 23 on it asks Settings.System.canWrite.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Records the pending request, then asks for confirmation. OK opens the system write-settings
     * screen for this package with request code 50, and the flow continues in onActivityResult;
     * cancel, any other button or dismissing the dialog clears the pending request.
     */
    private void requestWriteSettingsPermission(int permissionRequestCode, int itemIndex) {
        this.permissionRequestCode = permissionRequestCode;
        this.permissionTrackIndex = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev6517.app784465"));
                                startActivityForResult(intent, 50);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                Audioplayer_1591961276_1dba5a7e7e.this.permissionRequestCode = -1;
                                Audioplayer_1591961276_1dba5a7e7e.this.permissionTrackIndex = -1;
                                break;

                            default:
                                Audioplayer_1591961276_1dba5a7e7e.this.permissionRequestCode = -1;
                                Audioplayer_1591961276_1dba5a7e7e.this.permissionTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1591961276_1dba5a7e7e.this.permissionRequestCode = -1;
                        Audioplayer_1591961276_1dba5a7e7e.this.permissionTrackIndex = -1;
                    }
                });
    }

    /**
     * Records the pending request, then makes sure the storage permission is granted. If it is
     * missing, the request goes to the system either after a rationale dialog or directly, using
     * the sound request code, and continues in onRequestPermissionsResult. If it is granted, the
     * code is mapped to a sound type (1 to 1, 2 to 2, 3 to 4) and the pending request is cleared.
     */
    private void requestStorageAndSetSound(int soundRequestCode, int itemIndex) {
        permissionRequestCode = soundRequestCode;
        permissionTrackIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1591961276_1dba5a7e7e.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                        Audioplayer_1591961276_1dba5a7e7e.this.permissionRequestCode = -1;
                                        Audioplayer_1591961276_1dba5a7e7e.this.permissionTrackIndex = -1;
                                        break;

                                    default:
                                        Audioplayer_1591961276_1dba5a7e7e.this.permissionRequestCode = -1;
                                        Audioplayer_1591961276_1dba5a7e7e.this.permissionTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                Audioplayer_1591961276_1dba5a7e7e.this.permissionRequestCode = -1;
                                Audioplayer_1591961276_1dba5a7e7e.this.permissionTrackIndex = -1;
                            }
                        });
            } else  // No explanation needed, we can request the permission.
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, soundRequestCode);
            }
        } else {
            switch (soundRequestCode) {
                case 1:
                    setAsSound(itemIndex, 1);
                    break;

                case 2:
                    setAsSound(itemIndex, 2);
                    break;

                case 3:
                    setAsSound(itemIndex, 4);
                    break;

                default:
                    break;
            }
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * Finishes a storage-permission request: codes 1 to 3 apply the same mapping as
     * requestStorageAndSetSound (3 becomes alarm type 4) to the row index saved earlier. An empty
     * result array, which the platform returns for a cancelled request, does nothing, and the
     * pending fields are cleared for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, 1);
                }
            }
            break;

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, 2);
                }
            }
            break;

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, 4);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Maps sound types 1, 2 and 4 to display names for error toasts; any other value throws
     * IllegalArgumentException, which the callers avoid by passing only the mapped types.
     */
    private String getSoundTypeName(int type) {
        String name = "";
        switch (type) {
            case 1:
                name = getString(R.string.ringtone);
                break;

            case 2:
                name = getString(R.string.notification_sound);
                break;

            case 4:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return name;
    }

    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Also true when no TelephonyManager is available; only a device reporting PHONE_TYPE_NONE
        // is treated as having no phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Receives a finished lookup and swaps the progress dialog for the info dialog. The task and
     * pending item are cleared at once, and the view work is posted to the main-thread handler. A
     * real result with song title "Live set" on a track titled "Radio" gives the title "Radio",
     * two line separators, then "Live set"; status 0 reads as offline and any other value as
     * online.
     */
    void showTrackInfo(final AudioItem trackItem, final LoadResult result) {
        trackInfoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    // A real result appends its description to the title after two line separators
                    // and fills in the stream statistics. A null result or LoadResult.empty()
                    // leaves only the title and empty statistics.
                    if (result != null && result != LoadResult.empty()) {
                        final String newLine = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0 ?
                                trackItem.title + newLine + newLine + result.getSongTitle() : trackItem.title;

                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_max_listeners, result.maxListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_bitrate, result.bitrate));
                        trackInfoShoutcast = sb.toString();
                    } else {
                        trackInfoTitle = trackItem.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always cleared here, so onPrepareDialog hides
                    // those three sections for every lookup result.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = trackItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewBadHtml(trackItem.uri);
                }
            });
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty; otherwise checks for
     * the file under the service's cache directory.
     */
    private boolean cachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCacheDirectory(), fileName).exists();
    }

    /**
     * Gives the service a newly loaded playlist while keeping its place. If the service holds an
     * equal playlist under another object, its current index is reused when that row still matches
     * the service's current item; otherwise the item is found in the new list by indexOf, then by
     * uri. An index of -1 leaves the new list's index as it was. The service's playback state is
     * copied over before the hand-off, and a service on a different playlist is left alone.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int selectIndex = servicePlaylist.getCurrentIndex();
                    if (selectIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(selectIndex), audioService.getCurrentItem())) {
                        AudioItem serviceTrackItem = audioService.getCurrentItem();
                        if (serviceTrackItem != null) {
                            selectIndex = newPlaylist.indexOf(serviceTrackItem);
                            if (selectIndex == -1) {
                                selectIndex = newPlaylist.indexOfUri(serviceTrackItem.uri);
                            }
                        } else {
                            selectIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(selectIndex)) {
                        newPlaylist.setCurrentIndex(selectIndex);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * Handles the control bar. Play hands this playlist to the service and starts its current
     * index (0 without a playlist). Previous and next go to the service when it holds this
     * playlist; otherwise they only move the local current row and redraw. Shuffle toggles between
     * two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int itemId = view.getId();
            if (itemId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                    final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (itemId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                    startService(intent);
                }
            } else if (itemId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                    startService(intent);
                }
            } else if (itemId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (itemId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceCause.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (itemId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (itemId == R.id.indicator_repeat) {
                // 3-states toggle
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a null uri gives false.
     */
    private boolean isNewBadHtml(String uriString) {
        return uriString != null && !uriString.equals(lastBadHtml);
    }

    /**
     * Starts one row: marks it current in the playlist, then acts only when the adapter returns an
     * item and a service reference exists. The service gets the playlist and a play intent with
     * the index. titleView is cleared so the next setTrackTitle looks the view up again. Without a
     * connection it binds with the play intent; with one it refreshes the controls directly.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
        AudioItem current = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (current != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1591961276_1dba5a7e7e.this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", index);
            startService(intent);
            titleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView's -1 for "no position", are ignored.
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * SHUFFLE tints the icon with activeColor; SEQUENTIAL and any other value restore the plain
     * shuffle icon and tint it with inactiveColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
                case SHUFFLE:
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon and ALL_TRACKS to the plain repeat icon, both
     * tinted active; OFF and any other value show the plain icon dimmed.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Builds a row's context menu using the group id as the action and the row position as the
     * item id, which is how onContextItemSelected finds the row again. The track-info entry
     * appears only when the row has an item, and the ringtone entry only when ringtones are
     * enabled and the device has a phone. An invalid index leaves the menu empty.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int itemPosition) {
        if (playlist != null) {
            if (playlist.isValidIndex(itemPosition)) {
                AudioItem item = playlist.getItem(itemPosition);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, itemPosition, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasPhone()) {
                    menu.add(1, itemPosition, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, itemPosition, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, itemPosition, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, itemPosition, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * statusText keeps the latest title even when the view is missing; other code compares it with
     * the no_track placeholder and it is restored after recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The view is looked up lazily and kept, so the blinker and resetBlinkStatus can use it once
     * this has run.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Publishes the playlist through the manager's static setCurrentPlaylist, then asks the
     * manager to save it under this screen's json file; the reply arrives as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.action.SAVE", null, Audioplayer_1591961276_1dba5a7e7e.this, Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", "Audioplayer_1591961276_1dba5a7e7e_playlist.json");
        Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Does nothing until currentTimeView has been found; otherwise it stops blinking and leaves
     * the label visible, whatever phase it was in.
     */
    private void resetBlinkStatus() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Preferences file holding the shuffle and repeat modes; the list scroll position uses the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6517.app784465.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies a shuffle mode to the local playlist and, when one exists, to the service's
     * playlist. The local list is reshuffled, and the service's list only when its order differs
     * from the local one, so a shared instance is not shuffled twice. The mode is saved with
     * commit, which writes synchronously, and a toast appears only for a non-empty message; menu
     * callers pass null.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Applies a repeat mode to the service and the local playlist, updates the indicator and saves
     * the mode with commit; the toast follows the same non-empty rule as setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private Playlist.ShuffleMode loadShufflePref() {
        SharedPreferences prefs = getPrefs();
        // Defaults to SEQUENTIAL when nothing is saved; Enum.valueOf throws
        // IllegalArgumentException if the stored text is not a constant name.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode loadRepeatPref() {
        SharedPreferences prefs = getPrefs();
        // Defaults to OFF when nothing is saved, with the same valueOf behaviour for unknown text.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShufflePref();
        // The saved preference wins; the playlist, then the service, then SEQUENTIAL are used only
        // when getPrefs yields null.
        return mode != null ? mode : (playlist != null ? playlist.shuffleMode : (audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL));
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatPref();
        // Same order as getShuffleMode: saved preference, then playlist, then service, then OFF.
        return mode != null ? mode : (playlist != null ? playlist.repeatMode : (audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF));
    }

    /**
     * Scrolls to the row index saved by saveListPosition, or row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row (0 when none is fully visible) and, when a playlist
     * exists, its playback state name and current index, all in one commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        String playerState = playlist.playbackState.name();
                        editor.putString("playerState", playerState);
                        final int currentTrackIndex = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", currentTrackIndex);
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Picks the control colours. -1 means no swatch, so activeColor comes from the toolbar theme's
     * text colour; any other value is used as activeColor directly. inactiveColor is a dimmed form
     * of it from the same theme, or equal to it when the theme id is 0. Play, pause, previous,
     * next and the time and title texts get activeColor; the shuffle and repeat indicators start
     * dimmed until their update methods run.
     */
    private void applyThemeColors(int toolbarSwatchColor) {
        if (toolbarSwatchColor == -1) {
            int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarThemeId));
            }
        } else {
            activeColor = toolbarSwatchColor;
        }

        inactiveColor = activeColor;
        int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            inactiveColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarThemeId), activeColor);
        }

        ImageView image = findViewById(R.id.play);
        if (image != null) {
            image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        image = findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(activeColor);
        }
        text = findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(activeColor);
        }
        image = findViewById(R.id.prev);
        if (image != null) {
            image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        image = findViewById(R.id.next);
        if (image != null) {
            image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        image = findViewById(R.id.indicator_shuffle);
        if (image != null) {
            image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        image = findViewById(R.id.indicator_repeat);
        if (image != null) {
            image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        text = findViewById(R.id.time_total);
        if (text != null) {
            text.setTextColor(activeColor);
        }
    }

    private boolean isPlayingThisPlaylist() {
        // returns true iff (if and only if) the service is playing the same playlist shown
        return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    /**
     * Exactly one of play and pause is visible: pause only when the caller says playing and the
     * service holds this playlist. Both buttons are looked up lazily and kept.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playingThisList = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * When the refresh item does not exist yet, only the request is recorded for
     * onCreateOptionsMenu; otherwise a ProgressBar becomes its action view and the request is
     * cleared.
     */
    private void showRefreshAction() {
        startProgressWhenReady = true;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        }
    }

    /**
     * Restores the normal refresh icon and also cancels any spinner request still waiting for the
     * menu.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Redraws the controls from the service. With no service or a different playlist, everything
     * resets to "0:00" and the no_track title, and the list is redrawn. Otherwise the seek bar is
     * scaled to the duration, the title is set only if still unset or the placeholder, position
     * and total time are shown (-1 becomes "0:00"), and polling starts while playing. The seek bar
     * is looked up again on every call because onStop clears it.
     */
    private void refreshControls() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlinkStatus();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    String elapsed = "0:00";
                    if (duration != -1) {
                        elapsed = TimeFormatter.format(duration);
                    }
                    setTotalTime(elapsed);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only when the service holds this playlist; the
                        // time label follows the drag either way.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the playlist manager to load this screen's saved json playlist if it is no older than
     * maxCacheAge milliseconds; onCreate passes 86400000 (24 hours) or 0. The answer is
     * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylistFile(long maxCacheAge) {
        Intent serviceIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.action.LOAD", null,
                Audioplayer_1591961276_1dba5a7e7e.this, Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", "Audioplayer_1591961276_1dba5a7e7e_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
        startService(serviceIntent);
    }

    /**
     * Rebuilds the playlist from the resource arrays in the background. An expander carrying the
     * id, the current modes and this class name is built and published to the manager first; then
     * the four array resource ids and the json file name are sent with a flag to save after
     * expanding. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1591961276_1dba5a7e7e/playlist_7";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.setCurrentPlaylist(expander.build());

        // Expand the resources that describe the playlist.
        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1591961276_1dba5a7e7e_track_files);
        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1591961276_1dba5a7e7e_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1591961276_1dba5a7e7e_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1591961276_1dba5a7e7e_track_types);

        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", "Audioplayer_1591961276_1dba5a7e7e_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        showRefreshAction();
    }

    /**
     * Points the list at the current playlist, creating the adapter only the first time, and
     * restores the scroll position. Then it handles any auto-play request, but only when a
     * playlist and a service exist. Playback starts only if the service is stopped, or paused on a
     * different playlist, so a track already playing here is never restarted; the request is
     * consumed either way.
     */
    private void refreshPlaylistView() {
        if (playlistView == null) {
            return;
        }
        if (playlistView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1591961276_1dba5a7e7e);
            playlistView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist == null || audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            final boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                playTrackAt(autoPlayTrack);
            }
            autoPlayTrack = -1;
            pendingAutoPlay = false;
        } else if (pendingAutoPlay) {

            final boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                playTrackAt(0);
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * A swatch of -1 leaves the control bar background unchanged; the toolbar swatch colour always
     * goes through applyThemeColors, where -1 means "use the theme".
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarSwatchColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(toolbarSwatchColor);
    }

    /**
     * Uses one click listener for both buttons, so listeners tell them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
        builder.create().show();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591961276_1dba5a7e7e_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared parentChecker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the screen and decides how the playlist is obtained. The control bar is inflated
     * before its buttons are wired, saved dialog and spinner state is restored, and the auto-play
     * row is read from the launch intent. If the playlist manager is idle, an expandable playlist
     * is loaded from its saved file, otherwise one is built from the resource arrays at once. If
     * the manager is busy, its broadcast will deliver the playlist later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1591961276_1dba5a7e7e_activity_title);

        // The play, pause, previous, next and indicator buttons live in this stub's layout, so the
        // stub has to be inflated before the lookups below can find them.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View sub = stub.inflate();
            if (sub == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // The recycler must exist in the layout; it is used without a null check.
        playlistView = findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = AppIdentity.getNameResId(this);
        }

        boolean useRefreshAction = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // useRefreshAction becomes true when the info dialog was showing or a lookup was in
            // progress, and then the playlist load below accepts no cached file (max age 0 instead
            // of 24 hours).
            useRefreshAction = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                useRefreshAction = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = getIntent();
        if (startIntent != null) {
            // -1 when the launch intent carries no "AutoPlayTrack" extra.
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // With no load or expansion in progress, this screen starts one (expandable case) or
        // builds the playlist itself from the four resource arrays and shows it at once.
        if (!Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1591961276_1dba5a7e7e_track_types, R.array.Audioplayer_1591961276_1dba5a7e7e_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylistFile(!showingTrackInfo && !useRefreshAction ? 86400000L : 0L);
            } else {
                // Not loading or expanding: the playlist is ready and can be set in the adapter.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1591961276_1dba5a7e7e/playlist_7";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1591961276_1dba5a7e7e_track_files,
                        R.array.Audioplayer_1591961276_1dba5a7e7e_track_titles,
                        R.array.Audioplayer_1591961276_1dba5a7e7e_track_descriptions,
                        R.array.Audioplayer_1591961276_1dba5a7e7e_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            // While the manager is busy, only a fresh start recomputes the expandable flags; after
            // recreation the restored values are kept, and a running expansion shows the spinner
            // again.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1591961276_1dba5a7e7e_track_types, R.array.Audioplayer_1591961276_1dba5a7e7e_track_files);
            }
            if (Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.isExpanding(this)) {
                // If playlist expansion is in progress, show the refresh action.
                showRefreshAction();
            }
        }

        // Control the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdHelper.load();

        // The current display rotation is stored in the rotation field.
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            rotation = d.getRotation();
        }

        // Passing -1 colours the controls from the toolbar theme until onToolbarSwatchReady
        // supplies a swatch.
        applyThemeColors(-1);
    }

    /**
     * Reconnects whenever the screen becomes visible. The audio service is bound with a START
     * intent, guarded by both flags so repeated starts do not bind twice, and the cache service is
     * bound if not already. The three receivers are registered with LocalBroadcastManager, so only
     * broadcasts from this process reach them. refreshControls runs immediately, before the
     * connection callback, with whatever service reference is currently held.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Get the preference for playing a local file or a remote stream.
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect to the Audio service that controls audio playback.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent startIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.START", null, Audioplayer_1591961276_1dba5a7e7e.this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshControls();
    }

    /**
     * On return to an expandable playlist, the manager's recorded status decides the refresh:
     * EXPANDED rebuilds from resources, SAVED reloads the file allowing 24 * 60 * 60 * 1000 =
     * 86,400,000 ms of age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus plistStatus = Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.readStatus(this);
            if (plistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (plistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(24 * 60 * 60 * 1000); // allow as much as 24 hours old file
            }
        }
    }

    /**
     * Saves dialog, title and spinner state under the same keys onCreate reads back. The scroll
     * offset is taken from the live dialog view only while the info dialog is showing; otherwise
     * the last stored value is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Builds the two managed dialogs: 2 is the track-info dialog around the inflated
     * audio_track_info layout, and 3 is an indeterminate progress dialog shown during a lookup.
     * Closing dialog 2 with OK or cancel clears showingTrackInfo so it is not reopened after
     * recreation. Cancelling dialog 3 cancels the running task, clears the pending item and
     * removes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;

            case 3: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
            }
            break;

            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    /**
     * Fills dialog 2 each time it is shown. The title falls back to track_has_no_title, and each
     * of the artist, album, year, stream-statistics and description sections shows its heading,
     * divider and text only when its text is non-empty, hiding all three otherwise.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    final String trackTitle = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                    textView.setText(trackTitle);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.GONE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Must scroll after dialog is shown, so that a correct scroll position can be set.
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogId == 3) {
            // Preparing dialog 3 is what starts the lookup. A live stream runs HtmlFetchTask, an
            // asset runs AssetInfoLoader on its file descriptor, and any other track runs
            // CacheStatusTask.
            final AudioItem trackItem = gettingTrackItem;
            if (trackItem != null) {
                if (trackItem.type.isLiveStream()) {
                    // A stream whose uri equals lastBadHtml skips the fetch and shows the dialog
                    // with LoadResult.empty().
                    if (isNewBadHtml(trackItem.uri)) {
                        gettingTrackItem = trackItem;
                        HtmlFetchTask htmlTask = new HtmlFetchTask(new TrackInfoLoadListener(this, trackItem));
                        trackInfoTask = htmlTask;
                        htmlTask.execute(new String[]{trackItem.uri});
                    } else {
                        showTrackInfo(trackItem, LoadResult.empty());
                    }
                } else { // not a stream
                    gettingTrackItem = trackItem;
                    final DialogCallback listener = new TrackInfoDialogCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        final AssetInfoLoader assetTask = new AssetInfoLoader(listener);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = trackItem.uri;
                            // An asset inside a playlist folder is opened by folder and name, for
                            // example folder "tracks" and uri "a.mp3" give "tracks/a.mp3"; an
                            // empty or null folder uses the uri alone.
                            if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                fileName = playlist.folder + "/" + trackItem.uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoResetRunnable(this, trackItem));
                            }
                        }
                    } else {
                        final CacheStatusTask statusTask = new CacheStatusTask(listener);
                        trackInfoTask = statusTask;
                        statusTask.execute(new String[]{trackItem.uri});
                    }
                }
            } else {
                // With no track recorded, an error runnable is posted instead of starting a
                // lookup.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Saves the list position on every pause, so a later restoreListPosition returns to the same
     * row.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * Releases everything onStart set up. An expandable playlist is saved unless the manager is
     * already saving or expanding, and the cache sync is cancelled. Both service bindings are
     * released, the blinker is stopped, and the three receivers are unregistered and nulled so
     * onStart registers them again. The cached title view and seek bar are dropped and the spinner
     * is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // A binding is released here, also one whose connection has not arrived yet.
        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        resetBlinkStatus();

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        titleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    /**
     * Cancels any running lookup and drops the lookup item and the service reference before the
     * superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /** Starts the pass that reconciles the rows' cache entries; onStop cancels it. */
    private void startCacheSync() {
        // The task reaches playlist, cache service and audio service from its background thread
        // through this activity reference.
        cacheTask = new CacheSyncTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    /**
     * Reconciles the cache service's entries with the playlist rows off the main thread, stopping
     * early once cancelled. For each row the cache knows: a pinned entry loses its flag if caching
     * is off or its file is missing, and a DOWNLOADED entry gains the flag if the file exists or
     * falls back to NONE. The result is true if any entry changed.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1591961276_1dba5a7e7e activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist syncPlaylist = activity.playlist;
            boolean changed = false;
            if (syncPlaylist != null && activity.cacheService != null) {
                final boolean keepCached = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With an audio service, queued remote non-live rows are downloaded when
                // auto-download is on, PLAYING or STREAMING entries for anything but the current
                // track become STOPPED, and the current row of this playlist is set to STREAMING,
                // PLAYING or PAUSED to match the service.
                if (activity.audioService != null) {
                    final boolean playingThisPlaylist = syncPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    for (int i = 0, count = syncPlaylist.size(); i < count && !isCancelled(); ++i) {
                        final AudioItem item = syncPlaylist.getItem(i);
                        if (item != null) {
                            final String itemUri = item.uri;
                            boolean equalItem = item.matches(currentItem);
                            if (activity.cacheService.contains(itemUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(itemUri);
                                if (cacheItem.pinned) {
                                    final boolean fileExists = keepCached && activity.cachedFileExists(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setItemFlag(itemUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    final boolean fileExists = keepCached && activity.cachedFileExists(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setItemFlag(itemUri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(itemUri, CacheItem.CacheItemState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheItemState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheItemState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }
                                } else if (state == CacheItem.CacheItemState.PLAYING
                                        || state == CacheItem.CacheItemState.STREAMING) {
                                    if (!playingThisPlaylist || !equalItem) {
                                        activity.cacheService.setItemStatus(itemUri, CacheItem.CacheItemState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            if (playingThisPlaylist && equalItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setItemStatus(itemUri, CacheItem.CacheItemState.STREAMING);
                                    } else {
                                        activity.cacheService.setItemStatus(itemUri, CacheItem.CacheItemState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemStatus(itemUri, CacheItem.CacheItemState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the pinned and downloaded checks run, so
                    // playback-related states are left as they are.
                    for (int i = 0, count = syncPlaylist.size(); i < count && !isCancelled(); ++i) {
                        final AudioItem item = syncPlaylist.getItem(i);
                        if (item != null) {
                            final String itemUri = item.uri;
                            if (activity.cacheService.contains(itemUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(itemUri);
                                if (cacheItem.pinned) {
                                    final boolean fileExists = keepCached && activity.cachedFileExists(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setItemFlag(itemUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    final boolean fileExists = keepCached && activity.cachedFileExists(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setItemFlag(itemUri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(itemUri, CacheItem.CacheItemState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (syncPlaylist != null) {
                final AudioCacheService cache = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object o) {
            final boolean cacheChanged = (Boolean) o;
            if (!isCancelled() && cacheChanged) {
                if (activity.playlistView != null) {
                    RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Applies AudioService broadcasts, but only while the service holds this screen's playlist;
     * any other broadcast is dropped at the top. STATE_CHANGED maps the state name through valueOf
     * and updates buttons, blinker, time and title, then redraws the list. POSITION_CHANGED moves
     * the seek bar, NOW_PLAYING_TEXT_CHANGED updates the title, and ERROR shows the message as the
     * title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the pause button and zero time before a position exists, so
                    // the controls react at once to a new track starting.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlinkStatus();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        refreshControls();
                        updatePlayPauseButtons(true);
                        resetBlinkStatus();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    // Stopped zeroes the controls and blanks a real title, while the no_track
                    // placeholder is left in place.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetBlinkStatus();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                RecyclerView.Adapter adapter = playlistView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder; while the service is stopped and a
                // real title is showing, any new text blanks the title instead.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if (!"com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6517.app784465.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop for the ringtone service's RINGTONE_SET and
     * ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Applies playlist manager replies. LOADED and EXPANDED both take the manager's current
     * playlist, reapply the saved repeat and shuffle modes over whatever it carried, reconcile it
     * with the service, redraw and start a cache sync. NOT_LOADED falls back to expanding from
     * resources, and an ERROR with status ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // alreadyPlaying is computed before playlist is replaced, so it compares the
                // service's list with the old one; a service with no playlist also counts.
                final boolean alreadyPlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist cachedPlaylist = Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.getCurrentPlaylist();
                if (cachedPlaylist != null) {
                    playlist = cachedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // After a load the playlist is saved again and the controls refreshed; a
                    // paused service on this playlist restarts the blinking time.
                    savePlaylist();
                    if (alreadyPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    startCacheSync();
                    refreshControls();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The expanded branch skips the save, since expandPlaylist already asked the
                // manager to save after expanding, and it always hides the spinner, even when no
                // playlist came back.
                final boolean alreadyPlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist cachedPlaylist = Audioplayer_1591961276_1dba5a7e7e_PlaylistManager.getCurrentPlaylist();
                if (cachedPlaylist != null) {
                    playlist = cachedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (alreadyPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    startCacheSync();
                }
                hideRefreshAction();
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961276_1dba5a7e7e.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS");
                // Enum.valueOf throws for a status name that is not a constant; a missing extra is
                // treated as no status.
                PlaylistStatus status = statusName != null ? PlaylistStatus.valueOf(statusName) : null;
                if (status != null) {
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
