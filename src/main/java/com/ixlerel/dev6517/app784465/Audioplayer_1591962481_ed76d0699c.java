/*
 * Shows an audio playlist screen that plays tracks through a bound playback service, tracks each
 * row's cache state through a bound cache service, and offers per-track actions such as track
 * info, ringtone and alarm sounds, sharing and downloads. onStart binds both services and
 * registers three local broadcast receivers; onStop saves an expandable playlist, cancels the
 * cache pass, unbinds and unregisters. The playlist is built straight from resource arrays, or,
 * when expandable, comes from a separate playlist manager service that loads, expands and saves a
 * JSON file and hands the result back through a shared playlist slot plus a broadcast. Service
 * broadcasts drive the seek bar, time labels, title and play/pause buttons, but only while the
 * service holds the same playlist as this screen. Shuffle and repeat choices are stored in shared
 * preferences and copied to both the local and the service playlist.
 */
package com.ixlerel.dev6517.app784465;

import android.Manifest;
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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

public class Audioplayer_1591962481_ed76d0699c extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextListener {

    //<editor-fold desc="Fields">

    private AudioService audioService;

    /**
     * Obtained in onCreate and used to register the receivers in onStart and remove them in
     * onStop, so it must be set before onStart runs.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onStop; together with
     * bindRequested it keeps onStart and playTrackAt from binding the playback service twice.
     */
    private boolean serviceBound = false;

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    /**
     * The list this screen shows. It is null until the resource build or a manager broadcast
     * supplies one, and it can be swapped for the service's own instance when both hold the same
     * playlist, so the rows and the service then share one object.
     */
    private Playlist playlist;

    /**
     * Last text passed to setTrackTitle. It is saved and restored across recreation, and comparing
     * it with the no-track string decides whether the service's now-playing text should replace
     * the title.
     */
    private String statusText;

    /**
     * Root of the track-info dialog, inflated in onCreateDialog and filled in onPrepareDialog;
     * onSaveInstanceState reads its scroll offset from here.
     */
    private View trackInfoView;

    /**
     * The running cache reconciliation pass; startCacheSync replaces it and onStop cancels it.
     */
    private PlaylistCacheSyncTask cacheTask;

    /**
     * Set once the cache service connects. While it is null the context-menu download and delete
     * actions start the cache service with an intent instead of calling it directly.
     */
    private AudioCacheService audioCacheService;

    /**
     * Each receiver is created and registered in onStart only while null and set back to null
     * after unregistering in onStop, which keeps registration and removal one-to-one.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Kept as a field so saveListPosition and restoreListPosition can read and set the first
     * visible row.
     */
    protected LinearLayoutManager layoutManager;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Reconciles the screen's playlist with whatever the service already holds before any
        // autoplay starts, then redraws the shuffle and repeat icons.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service; audioService can still be null after
            // this, which is why the later steps check it.
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceRef.get();
            serviceBound = true;
            // Controls are refreshed before the playlist reconciliation below, so they reflect
            // whether the service already holds this playlist at connect time.
            refreshPlayerControls();
            // A service paused on this playlist restarts the blinking time label, which onStop
            // stopped through showTimeLabel.
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (timeLabelBlinker != null) {
                        timeLabelBlinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A missing or empty service playlist is replaced with this screen's list and any
                // remembered resume position is cleared, so the next play starts from the
                // beginning of a track.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                    if (samePlaylist) {

                        // Adopting the service's instance makes the rows and the service share one
                        // object, so index and playback-state changes show without copying; the
                        // adapter is pointed at the same instance.
                        playlist = servicePlaylist;
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // The launching intent's track wins over pendingAutoPlay; both requests are
                // cleared after one use, so a later reconnect does not start playback again.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }
            // Both getters read stored preferences first, so the icons come out right even while
            // the playlist is still null.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection() {

        // Opens the cache service's data files and then starts one sync pass over the playlist's
        // cache entries.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetchCache("Audioplayer_1591962481_ed76d0699c_cache.dat");
            // The pass is started only after audioCacheService is stored, because doInBackground
            // does nothing while that field is null.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackInfoData = null;
        }
    };

    private CacheController trackInfoData;

    // Toggles the current time label on and off while playback is paused.
    private BlinkTimer timeLabelBlinker = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            // currentTimeView is only looked up lazily in setCurrentTimeText, so ticks before the
            // first time update do nothing.
            if (currentTimeView != null) {
                if (timeLabelVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // The flag is flipped after applying it; starting from false, the first tick hides
                // the label and the next one shows it again.
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    private Runnable progressRunnable = new Runnable() {

        @Override
        public final void run() {
            // Polls the service once a second: it reposts itself only while isPlaying is true, and
            // refreshPlayerControls posts it again when playback resumes.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has no position to report; the label then
                    // reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posting on the seek bar ties the loop to that view; onStop sets the
                        // field to null, so a run after that exits at the seekBar check.
                        seekBar.postDelayed(Audioplayer_1591962481_ed76d0699c.this.progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Set when startRefreshSpinner runs before the options menu exists; onCreateOptionsMenu starts
     * the spinner once the refresh item is found. It is also saved in the instance state.
     */
    private boolean startProgressWhenReady;

    private SeekBar seekBar;

    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState and reapplied by a
     * posted scroll in onPrepareDialog; showTrackInfo resets it to 0 for each new track.
     */
    int trackInfoScrollY;

    /**
     * Track-info dialog fields. onPrepareDialog hides the heading, divider and text of any field
     * that is null or empty, and all of them are saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;

    /**
     * Multi-line listener and bitrate summary built by showTrackInfo from a stream status result;
     * it is empty for every other track.
     */
    String trackInfoShoutcast;

    /**
     * Filled from the item's description by showTrackInfo; when non-empty its section also
     * restores the scroll offset.
     */
    String trackInfoDescription;

    /**
     * Item whose info is being fetched while progress dialog 3 is open. Restored from the saved
     * state, where its presence also makes onCreate request a playlist load with age 0.
     */
    AudioItem pendingTrackItem;

    /**
     * Background fetch behind the progress dialog; cancelling that dialog or destroying the
     * activity cancels it.
     */
    TrackInfoTask trackInfoTask;

    protected RecyclerView recyclerView;

    /**
     * Compared by isNewBadHtml with a stream URI before an HTML status fetch; saved and restored
     * across recreation.
     */
    volatile String lastBadHtml;

    /**
     * Resource id from AppIdentity used to put the app name into share text; looked up in onCreate
     * while still -1.
     */
    int appThemeId = -1;

    /**
     * Set from the toolbar swatch and applied as the background of the player controls.
     */
    private int toolbarColor;

    /**
     * A ringtone request held across the permission round trips: audio type 1, 2 or 3 and the
     * track position, with -1 meaning nothing pending. The type also serves as the
     * runtime-permission request code.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionPosition = -1;
    /**
     * Refresh item of the options menu, kept so the spinner can replace its action view; null when
     * the menu has no refresh action.
     */
    private MenuItem refreshMenuItem;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Shared by showToast, so each new message replaces the text of the one on screen instead of
     * queuing another toast.
     */
    private Toast toast = null;
    /**
     * Colour for active controls and labels; applyColorTheme overwrites it from the toolbar theme
     * or the swatch text colour.
     */
    private int tintColor = -536870913;

    /**
     * Dimmed variant of tintColor, used for the shuffle and repeat indicators in their inactive
     * state.
     */
    private int activeTintColor = -536870913;

    /**
     * Feature switches for the context-menu actions; each one gates both adding the item in
     * onCreateItemContextMenu and handling it in onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;

    /**
     * Set when bindService has been called for the playback service; onStop unbinds when either
     * this or serviceBound is true, even if the connection never arrived.
     */
    private boolean bindRequested = false;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * When false the share action is removed from the options menu.
     */
    private boolean shareMenuVisible = true;

    /**
     * Same pair of flags as serviceBound and bindRequested, for the cache service.
     */
    private boolean cacheBound;

    private boolean cacheBindRequested;

    /**
     * Visibility the blink runnable applies on its next tick.
     */
    private boolean timeLabelVisible = false;

    /**
     * Result of Playlist.isExpandable on the track type and file arrays. When true the list comes
     * from the playlist manager service, the refresh action is shown and onStop saves the playlist
     * file.
     */
    private boolean playlistExpandable;

    /**
     * Request to play the first track once both the playlist and the service are ready; onCreate
     * resets it to false.
     */
    private boolean pendingAutoPlay;

    /**
     * Whether the options menu keeps the refresh item; set together with playlistExpandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Created with the activity on the main thread; track-info results are posted to it so dialog
     * work runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * True while the track-info dialog is meant to be shown; its OK and cancel handlers clear it,
     * and it is saved so the dialog contents can be rebuilt.
     */
    boolean showingTrackInfo;

    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra; -1 means none, and it goes back
     * to -1 once the track has been started.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * View fields are looked up lazily by their setters; onStop clears titleView and seekBar so
     * they are looked up again after the next start.
     */
    private TextView totalTimeView;

    private TextView currentTimeView;

    private TextView titleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    //</editor-fold>

    private static AndromoActivity.ParentChecker sParentResolver = new AndromoActivity.ParentChecker();

    //<editor-fold desc="Overridden methods">

    @Override
    public final void onItemClick(int position) {
        // A negative position, such as RecyclerView's NO_POSITION of -1, is ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each item's id is the row position and its group id names the action: 6 track info, 1
     * ringtone, 2 notification sound, 3 alarm sound, 4 share. onContextItemSelected decodes the
     * same pair; an invalid position gets no items at all.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            // A null item at a valid index still gets the sound and share entries, but no info
            // entry and a generic header.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony; hasPhoneService returns true when no
            // telephony manager exists at all.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591962481_ed76d0699c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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

    /**
     * Reachability of the parent screen is delegated to a shared static checker with the key
     * "material".
     */
    @Override
    protected boolean isParentReachable() {
        return sParentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings screen opened by requestWriteSettingsPermission.
        // resultCode is not used; canWriteSettings is checked again, and on success the pending
        // request moves on to the storage-permission step, otherwise it is dropped.
        switch (requestCode) {
        case 50: {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionPosition != -1) {
                    setRingtoneWithPermission(pendingPermissionType, pendingPermissionPosition);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionPosition = -1;
            }
        } break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Next and previous go to the service only when it holds this playlist; otherwise only the
        // local cursor moves and the rows are redrawn, without starting playback.
        switch (view.getId()) {
        case R.id.next: {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceCause.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1591962481_ed76d0699c.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } break;

        case R.id.play: {
            if (audioService != null) {
                // Play hands the whole playlist to the service with the resume position cleared
                // and starts at the list's current index, or at 0 when there is no list.
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra(
                        "com.ixlerel.dev6517.app784465.extra.TRACK_INDEX",
                        index);
                intent.putExtra(
                        "com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE",
                        0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } break;

        case R.id.prev: {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                    Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1591962481_ed76d0699c.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } break;

        case R.id.pause: {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                startService(intent);
            }
        } break;

        case R.id.stop: {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                startService(intent);
            }
        } break;

        case R.id.indicator_shuffle: {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
            // switches shuffling off.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } break;

        case R.id.indicator_repeat: {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; any other mode
            // leaves the setting unchanged.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
            default: {
            } break;

            case OFF: {
                setRepeatMode(
                        Playlist.RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
            } break;

            case ONE_TRACK: {
                setRepeatMode(
                        Playlist.RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
            } break;

            case ALL_TRACKS: {
                setRepeatMode(
                        Playlist.RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
            } break;
            }
        } break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set by the menu builders; -1 goes to the base
        // class.
        int menuItemIndex = item.getItemId();
        if (menuItemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // The group id selects the action, and groups 11 to 19 use the same id-is-position rule.
        // Unknown groups go to the base class; every handled group returns true, even when its
        // checks let it do nothing.
        switch (item.getGroupId()) {
        default: {
            return super.onContextItemSelected(item);
        }

        case 6: {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(menuItemIndex);
                if (audioItem != null) {
                    // The item is remembered and progress dialog 3 is shown; onPrepareDialog for
                    // that dialog starts the fetch that later opens dialog 2.
                    pendingTrackItem = audioItem;
                    showDialog(3);
                }
            }
        } break;

        case 1: {
            if (ringtoneEnabled) {
                // Setting a sound first needs the system write-settings permission; without it the
                // user is sent to the settings screen and the request continues in
                // onActivityResult under code 50.
                if (canWriteSettings()) {
                    final int audioType = 1;
                    setRingtoneWithPermission(audioType, menuItemIndex);
                } else {
                    final int audioType = 1;
                    requestWriteSettingsPermission(audioType, menuItemIndex);
                }
            }
        } break;

        case 2: {
            if (notificationEnabled) {
                if (canWriteSettings()) {
                    final int audioType = 2;
                    setRingtoneWithPermission(audioType, menuItemIndex);
                } else {
                    final int audioType = 2;
                    requestWriteSettingsPermission(audioType, menuItemIndex);
                }
            }
        } break;

        case 3: {
            if (alarmEnabled) {
                if (canWriteSettings()) {
                    final int audioType = 3;
                    setRingtoneWithPermission(audioType, menuItemIndex);
                } else {
                    final int audioType = 3;
                    requestWriteSettingsPermission(audioType, menuItemIndex);
                }
            }
        } break;

        case 4: {
            if (shareEnabled) {
                // Share builds a plain-text send intent from describeNowPlaying; an empty result
                // is replaced by the listening_to text with the app name. With no playlist or no
                // item only a toast is shown.
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        String message = describeNowPlaying(audioItem);
                        if (message.length() == 0) {
                            message = getString(
                                    R.string.listening_to,
                                    AppIdentity.getName(this, appThemeId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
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
        } break;

        // Download then play: the play request is wrapped in a PendingIntent holding the track
        // index, playlist id, manager action prefix, title and a second PendingIntent that reloads
        // the playlist file, so the play can be fired later without this activity. Live streams
        // and non-downloadable items are skipped.
        case 11: {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(menuItemIndex);
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                    // Each PendingIntent gets a fresh request code from RequestCodes.next(); with
                    // flags 0, PendingIntents whose codes and intents match except for extras
                    // would resolve to the same token and keep the older extras.
                    int requestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String title = audioItem.title;
                    Intent playIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.PLAY",
                            null, this, AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX",
                            menuItemIndex);
                    playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE",
                            0);
                    if (currentPlaylist != null) {
                        playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_ID",
                                currentPlaylist.id);
                    }
                    playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1591962481_ed76d0699c_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TITLE",
                                title);
                    }
                    Intent loadIntent = Audioplayer_1591962481_ed76d0699c_PlaylistManager.loadIntent(this,
                            "Audioplayer_1591962481_ed76d0699c_playlist.json");
                    playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (pendingPlay != null) {
                        // With the cache service bound the download goes through it directly;
                        // otherwise the service is started with a DOWNLOAD intent carrying the
                        // same URI, the autoplay flag and the pending play.
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.uri, false, true, pendingPlay);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI",
                                    audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY",
                                    true);
                            downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT",
                                    pendingPlay);
                            startService(downloadIntent);
                        }
                        // Failing to create the pending play shows an error toast instead of
                        // starting any download.
                        getEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } break;

        case 12: {
            // Download only, with autoplay off; live streams and items that are not downloadable
            // are skipped.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(menuItemIndex);
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                    if (audioCacheService == null) {
                        Intent downloadIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI",
                                audioItem.uri);
                        downloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY",
                                false);
                        startService(downloadIntent);
                    } else {
                        audioCacheService.downloadFile(audioItem.uri);
                    }
                }
            }
        } break;

        case 13: {
            // Cancelling needs the bound cache service; without it nothing happens.
            if (playlist != null && audioCacheService != null) {
                AudioItem audioItem = playlist.getItem(menuItemIndex);
                if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
            }
        } break;

        case 18: {
            // Restarting the service's current track clears resume state, seeks to 0 and, when the
            // cache service is bound, resets the item's stored size to 0. For other tracks only
            // the size is reset, which needs the cache service; the rows are redrawn only when
            // something was changed.
            if (audioService != null && playlist != null) {
                boolean playlistRefreshNeeded = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);

                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemKey(menuItemIndex), 0);
                    }
                    playlistRefreshNeeded = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setItemSize(playlist.getItemKey(menuItemIndex), 0);
                    playlistRefreshNeeded = true;
                }
                if (playlistRefreshNeeded) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } break;

        case 14:
        case 15: {
            // Groups 14 and 15 both play the row's track.
            playTrackAt(menuItemIndex);
            getEventName();
            getActivityTitleForAnalytics();
        } break;

        case 16: {
            // Pause acts only when the row is the current track of the playlist the service holds;
            // the resume position is cleared before the pause action is sent.
            if (audioService != null && playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(servicePlaylist)
                        && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                    startService(intent);
                }
            }
        } break;

        case 17: {
            // Stop follows the same rule as pause: only for the service's current track of this
            // playlist.
            if (audioService != null && playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(servicePlaylist)
                        && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                    startService(intent);
                }
            }
        } break;

        case 19: {
            // Delete goes through the bound cache service, or through a DELETE intent to a newly
            // started cache service when it is not bound.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(menuItemIndex);
                if (audioItem != null) {
                    if (audioCacheService == null) {
                        Intent deleteIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI",
                                audioItem.uri);
                        startService(deleteIntent);
                    } else {
                        audioCacheService.deleteCachedFile(audioItem.uri);
                    }
                }
            }
        } break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1591962481_ed76d0699c_activity_title);
        // The controls come from a ViewStub; View.NO_ID (-1) as inflated id lets the inflated
        // layout keep its own id, which onToolbarSwatchReady looks up, and a failed inflate hides
        // the stub.
        ViewStub controls = findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(-1);
            if (controls.inflate() == null) {
                controls.setVisibility(View.GONE);
            }
        }
        // The field checks let views set earlier be reused; every control button sends its clicks
        // to onClick.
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
        ImageButton imageButton = findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        // The audio_main layout must provide R.id.recycler; later code calls
        // recyclerView.getAdapter() without checking the view.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appThemeId == -1) {
            appThemeId = AppIdentity.getNameResId(this);
        }

        boolean showingInfo = false;
        // Restores the dialog, title and refresh state. A saved pending item means the info fetch
        // was interrupted, which marks the info dialog as showing and makes the playlist load
        // below request age 0.
        if (savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            this.showingTrackInfo = showingInfo;
            lastBadHtml = savedInstanceState.getString(
                    "LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            if (pendingTrackItem != null) {
                showingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");

            trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString(
                    "StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack names a track to play once the service connects or the list is shown.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack",
                    -1);
            intent.getBooleanExtra("fromNotification",
                    false);
        }

        pendingAutoPlay = false;
        // While the manager is already loading or expanding, no new load is started; on a fresh
        // start the expandable flag is still computed so the refresh action appears, and the
        // spinner shows during an expand. The result arrives through PlaylistManagerReceiver.
        if (Audioplayer_1591962481_ed76d0699c_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1591962481_ed76d0699c_track_types,
                        R.array.Audioplayer_1591962481_ed76d0699c_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1591962481_ed76d0699c_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1591962481_ed76d0699c_track_types,
                    R.array.Audioplayer_1591962481_ed76d0699c_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // One day, 1000 × 60 × 60 × 24 = 86,400,000 ms, is sent as the age limit when no
                // track-info dialog is involved; 0 is sent when the activity is recreated around
                // that dialog.
                long minAge = !showingTrackInfo
                        && !showingInfo
                        ? 1000 * 60 * 60 * 24 : 0;
                startPlaylistLoad(minAge);
            } else {
                // A non-expandable list is built synchronously from the four resource arrays, with
                // the stored shuffle and repeat modes, and shown right away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1591962481_ed76d0699c/playlist_17";
                Playlist.PlaylistExpander loaded = expander.fromResources(this,
                        R.array.Audioplayer_1591962481_ed76d0699c_track_files,
                        R.array.Audioplayer_1591962481_ed76d0699c_track_titles,
                        R.array.Audioplayer_1591962481_ed76d0699c_track_descriptions,
                        R.array.Audioplayer_1591962481_ed76d0699c_track_types);
                loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                refreshPlaylistView();
            }
        }
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdHelper.load();
        // The rotation is read from the default display of the window manager.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyColorTheme to derive the tint from the toolbar theme; onToolbarSwatchReady
        // later applies it again with the swatch text colour.
        applyColorTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows the track info and dialog 3 is the indeterminate progress shown while
        // that info is fetched; other ids go to the base class.
        switch (id) {

        default: {
            return super.onCreateDialog(id);
        }

        case 2: {
            // The view is inflated on each creation of the dialog and kept in trackInfoView so
            // onPrepareDialog can fill it whenever the dialog is shown.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            Dialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            return dialog;
        }

        case 3: {
            ProgressDialog dialog = new ProgressDialog(this);

            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog) {
                    // Cancelling stops the fetch and removes dialog 3, so the next request creates
                    // it afresh; with no task running the dialog stays registered.
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackItem = null;

                        Audioplayer_1591962481_ed76d0699c.this.removeDialog(3);
                    }
                }
            });
            return dialog;
        }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When sharing is enabled the share item is forced into the toolbar with the share icon;
        // otherwise it is removed.
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only when needRefreshAction is set; its reference is kept for
        // the spinner, and a spinner requested before the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdHelper.load();
    }

    @Override
    public void onDestroy() {
        // Any running info fetch is cancelled and the pending item and service reference are
        // dropped before the base teardown.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        default: {
        } break;

        case R.id.goto_current_track: {
            // goto_current_track only shows a toast.
            Toast.makeText(Audioplayer_1591962481_ed76d0699c.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } break;

        case R.id.refresh: {
            // The list position is saved first, because the expanded playlist rebuilds the rows
            // and refreshPlaylistView scrolls back to the saved row.
            saveListPosition();
            requestPlaylistExpand();
            getEventName();
            getActivityTitleForAnalytics();

            handled = true;
        } break;

        case R.id.share: {
            String message = "";
            // Share text prefers the service's now-playing text, skipping the no-track
            // placeholder, and appends the URI for a remote item; without a service track it
            // describes the playlist's current item, and the app name is the last fallback.
            if (audioService != null && audioService.hasTrack()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0) {
                    if (!trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.isRemote()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += audioItem.uri;
                }
            } else {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeNowPlaying(playlist.getCurrentItem());
                }
            }
            if (message.length() == 0) {
                message = getString(
                        R.string.listening_to,
                        AppIdentity.getName(this, appThemeId));
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(sendIntent);

            handled = true;
        } break;

        case R.id.shuffle_mode_off: {
            // handled stays false for the shuffle items, so the base class also receives them.
            setShuffleMode(
                    Playlist.ShuffleMode.SEQUENTIAL,
                    null);
            handled = false;
        } break;

        case R.id.shuffle_mode_on: {
            setShuffleMode(
                    Playlist.ShuffleMode.SHUFFLE,
                    null);
           handled = false;
        } break;

        case R.id.stop: {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        Audioplayer_1591962481_ed76d0699c.this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } break;

        case R.id.repeat_mode_off: {
            // Repeat items count as handled only when a playlist exists; otherwise they go on to
            // the base class.
            if (playlist != null) {
                setRepeatMode(
                        Playlist.RepeatMode.OFF,
                        null);
                handled = true;
            }
        } break;

        case R.id.repeat_mode_single: {
            if (playlist != null) {
                setRepeatMode(
                        Playlist.RepeatMode.ONE_TRACK,
                        null);
                handled = true;
            }
        } break;

        case R.id.repeat_mode_all: {
            if (playlist != null) {
                setRepeatMode(
                        Playlist.RepeatMode.ALL_TRACKS,
                        null);
                handled = true;
            }
        } break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the first visible row, the playback state and the current index each time the
        // screen leaves the foreground.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case 2: {
            // Each field section shows heading, divider and text only when its value is non-empty,
            // otherwise all three are gone; a track with only a title therefore shows only the
            // title.
            if (showingTrackInfo
                    && trackInfoView != null) {
                TextView tvTitle = trackInfoView.findViewById(
                                R.id.title_text);
                if (tvTitle != null) {
                    // An empty or null title falls back to the track_has_no_title string.
                    String text = trackInfoTitle != null
                            && trackInfoTitle.length() > 0
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title);
                    tvTitle.setText(text);
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView tvText = trackInfoView.findViewById(
                        R.id.artist_text);
                if (trackInfoArtist != null
                        && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tvText != null) {
                        tvText.setText(trackInfoArtist);
                        tvText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tvText = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tvText != null) {
                        tvText.setText(trackInfoAlbum);
                        tvText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tvText = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tvText != null) {
                        tvText.setText(trackInfoYear);
                        tvText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tvText = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tvText != null) {
                        tvText.setText(trackInfoShoutcast);
                        tvText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tvText = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tvText != null) {
                        tvText.setText(trackInfoDescription);
                        tvText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has laid out the
                            // new text and the restored offset can fit the content.
                            scrollView.post(new Runnable() {

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                }
            }
        } break;

        case 3: {
            // Dialog 3's preparation starts the fetch that matches the item: live streams fetch
            // HTML status, asset files are read through an asset descriptor, and other files go
            // through the cache status task.
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // A stream URI equal to lastBadHtml skips the fetch and shows the info without
                    // status; isNewBadHtml is true for any other non-null URI.
                    boolean isBadHtml = isNewBadHtml(audioItem.uri);
                    if (isBadHtml) {

                        pendingTrackItem = audioItem;
                        HtmlFetchTask task = new HtmlFetchTask(new Audioplayer_1591962481_ed76d0699c$LoadListener(this, audioItem));
                        trackInfoTask = task;
                        task.execute(audioItem.uri);
                    } else {
                        showTrackInfo(audioItem,
                                LoadResult.empty());
                    }
                } else {
                    pendingTrackItem = audioItem;
                    final AudioItem pendingItem = audioItem;
                    DialogCallback listener = new Audioplayer_1591962481_ed76d0699c$TrackInfoHandler(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoLoader task = new AssetInfoLoader(listener);
                        trackInfoTask = task;
                        try {

                            String filename = audioItem.uri;
                            // Asset paths are relative to the playlist folder: folder "music" with
                            // uri "a.mp3" opens "music/a.mp3"; a null or empty folder leaves the
                            // uri unchanged.
                            String prefix = playlist != null ? playlist.folder : null;
                            if (prefix != null
                                    && !"".equals(prefix)) {
                                filename = prefix + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Audioplayer_1591962481_ed76d0699c$ShowTrackWithoutInfo(this, pendingItem));
                            }
                        }
                    } else {
                        CacheStatusTask task = new CacheStatusTask(listener);
                        trackInfoTask = task;
                        task.execute(audioItem.uri);
                    }
                }
            } else {
                // Without a pending item an error runnable is posted instead of any fetch.
                if (handler != null) {
                    handler.post(new Audioplayer_1591962481_ed76d0699c$ShowTrackInfoError(this));
                }
            }
        } break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the stored modes: shuffle on for anything but
        // SEQUENTIAL, and repeat single, all, or off for any other mode.
        MenuItem shuffleSub = menu.findItem(R.id.shuffle_mode);
        if (shuffleSub != null) {
            SubMenu subMenu = shuffleSub.getSubMenu();
            if (subMenu != null) {
                int defaultId = R.id.shuffle_mode_off;
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode != Playlist.ShuffleMode.SEQUENTIAL) {
                    defaultId = R.id.shuffle_mode_on;
                }
                MenuItem defaultItem = subMenu.findItem(defaultId);
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }
        MenuItem repeatSub = menu.findItem(R.id.repeat_mode);
        if (repeatSub != null) {
            SubMenu subMenu = repeatSub.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int defaultId = R.id.repeat_mode_off;
                switch (mode) {
                default: {
                } break;

                case ONE_TRACK: {
                    defaultId = R.id.repeat_mode_single;
                } break;

                case ALL_TRACKS: {
                    defaultId = R.id.repeat_mode_all;
                } break;
                }

                MenuItem defaultItem = subMenu.findItem(defaultId);
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1, 2 and 3 are the audio types that setRingtoneWithPermission used as request
        // codes, mapped back to ringtone, notification and alarm. An empty grantResults counts as
        // a denial, and the pending request is cleared whatever the outcome.
        switch (requestCode) {
        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } break;

        case 1: {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final int audioType = RingtoneManager.TYPE_RINGTONE;
                setRingtoneForTrack(pendingPermissionPosition,
                        audioType);
            }
        } break;

        case 2: {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final int audioType = RingtoneManager.TYPE_NOTIFICATION;
                setRingtoneForTrack(pendingPermissionPosition,
                        audioType);
            }
        } break;

        case 3: {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final int audioType = RingtoneManager.TYPE_ALARM;
                setRingtoneForTrack(pendingPermissionPosition,
                        audioType);
            }
        } break;
        }
        pendingPermissionType = -1;
        pendingPermissionPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable playlist is refreshed: an EXPANDED status triggers a new expansion,
        // and a SAVED status triggers a load that accepts files up to one day old (86,400,000 ms).
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus playlistReady = Audioplayer_1591962481_ed76d0699c_PlaylistManager.readStatus(this);
            if (playlistReady == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
            } else if (playlistReady == PlaylistStatus.SAVED) {
                long minAge = 60 * 60 * 24 * 1000;
                startPlaylistLoad(minAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that an instance is being retained across a configuration change; onPause clears
        // the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);

        // The pending item is written only when present; on restore its presence is read as an
        // interrupted fetch.
        if (pendingTrackItem != null) {
            saveState.putParcelable("GettingTrackInfo",
                    pendingTrackItem);
        }

        saveState.putString("LastBad7Html",
                lastBadHtml);

        saveState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown; otherwise no
        // offset is written and restore falls back to 0.
        if (showingTrackInfo
                && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollPosition = scrollView.getScrollY();
                trackInfoScrollY = scrollPosition;
                saveState.putInt(
                        "TrackInfoScrollY",
                        scrollPosition);
            }
        }

        saveState.putString("TrackInfoTitle",
                trackInfoTitle);
        saveState.putString("TrackInfoAlbum",
                trackInfoAlbum);
        saveState.putString("TrackInfoArtist",
                trackInfoArtist);
        saveState.putString("TrackInfoYear",
                trackInfoYear);
        saveState.putString("TrackInfoShoutcast",
                trackInfoShoutcast);
        saveState.putString("TrackInfoDescription",
                trackInfoDescription);
        saveState.putBoolean("StartProgressWhenActionReady",
                startProgressWhenReady);
        saveState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        saveState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        saveState.putString("StatusText",
                statusText);
    }

    @Override
    public void onStart() {

        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // BIND_AUTO_CREATE creates the service if needed. bindRequested is set before binding, so
        // a second onStart before the connection arrives does not bind again.
        if (!serviceBound
                && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev6517.app784465.audio.action.START",
                    null,
                    Audioplayer_1591962481_ed76d0699c.this,
                    AudioService.class);
            intent.putExtra(
                    "com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE",
                    0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound the same way, guarded by its own pair of flags.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.START", null, this, AudioCacheService.class),
                    audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers listen through the local broadcast manager, so only broadcasts sent through it
        // inside this process reach them.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(
                        audioServiceReceiver,
                        intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(
                        setRingtoneReceiver,
                        intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(
                        playlistManagerReceiver,
                        intentFilter);
            }
        }
        // Controls are refreshed at once; until the service connects they show the stopped state,
        // and onServiceConnected refreshes them again.
        refreshPlayerControls();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable
                && !Audioplayer_1591962481_ed76d0699c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding happens whenever bindService was called, even if the connection never arrived;
        // both flags are reset so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound || cacheBindRequested) {
            unbindService(audioCacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
        }
        // Stops the blinking and leaves the time label visible for the next start.
        showTimeLabel();

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached view references are dropped; setTrackTitle and refreshPlayerControls look them up
        // again, and progressRunnable exits while seekBar is null.
        titleView = null;

        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // A background of -1 is treated as no colour and leaves the controls' background alone;
        // the text colour is applied either way.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;

            LinearLayout controls = findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyColorTheme(textColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    //</editor-fold>

    //<editor-fold desc="Helper methods">

    private static String getEventName() {
        // "Audio" lowercased plus the suffix yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist with the given age limit
     * in milliseconds; PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts that follow.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent loadIntent = new Intent(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.action.LOAD",
                null,
                Audioplayer_1591962481_ed76d0699c.this,
                Audioplayer_1591962481_ed76d0699c_PlaylistManager.class);
        loadIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591962481_ed76d0699c_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Puts a playlist carrying this screen's id, load mode and current modes into the manager's
     * shared slot, then sends the resource array ids so the manager can expand them and save the
     * file. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void requestPlaylistExpand() {

        String playlistFile = "Audioplayer_1591962481_ed76d0699c_playlist.json";
        Intent expandIntent = new Intent(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1591962481_ed76d0699c_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1591962481_ed76d0699c/playlist_17";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1591962481_ed76d0699c_PlaylistManager.setSharedPlaylist(
                expander.build());

        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1591962481_ed76d0699c_track_files);
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1591962481_ed76d0699c_track_titles);
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1591962481_ed76d0699c_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1591962481_ed76d0699c_track_types);
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                playlistFile);
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(expandIntent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use or swaps in the current playlist, scrolls to the saved row
     * and then handles a pending autoplay request.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new AudioListAdapter(
                            this,
                            this,
                            this,
                            playlist,
                            R.layout.audio_list_row_audioplayer_1591962481_ed76d0699c));
        } else {
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            boolean playRequested = false;
            // Autoplay starts only when the service is stopped, or paused on a different playlist,
            // so a track already playing or paused on this list is not restarted; the request is
            // consumed either way.
            if (autoPlayTrackIndex >= 0) {
                playRequested = true;
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isStopped()
                        || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (pendingAutoPlay) {
                playRequested = true;
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isStopped()
                        || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            if (playRequested) {
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Moves the playlist cursor first, then checks that the adapter has an item at the index;
     * without one nothing is sent to the service.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ?
            (AudioItem) adapter.getItem(trackIndex) : null;
        if (audioItem == null) {
            return;
        }
        if (audioService != null) {
            // The service gets the whole playlist with resume state cleared, then a PLAY intent
            // naming the track index.
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    Audioplayer_1591962481_ed76d0699c.this,
                    audioService.getClass());
            playIntent.putExtra(
                    "com.ixlerel.dev6517.app784465.extra.TRACK_INDEX",
                    trackIndex);
            startService(playIntent);
            // Clearing titleView makes refreshPlayerControls treat the title as stale and take the
            // service's now-playing text.
            titleView = null;

            // When the service is not bound, the play intent itself is used to bind, and
            // onServiceConnected refreshes the controls.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerControls();
            }
        }
    }

    /**
     * Replaces the refresh item's action view with a progress bar; when the menu is not built yet,
     * the request is remembered in startProgressWhenReady.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Stops the pause blinking and forces the current-time label visible; it does nothing before
     * that label has been looked up.
     */
    private void showTimeLabel() {
        if (timeLabelBlinker == null
                || currentTimeView == null) {
            return;
        }
        timeLabelBlinker.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }

    private void setTrackTitle(String text) {
        // The text is recorded before the view lookup, so it is kept for saving even when the
        // title view is missing.
        statusText = text;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Second step of the sound flow, for storage access. If already granted, audio type 1, 2 or 3
     * is mapped to the RingtoneManager type at once; any other type does nothing but still clears
     * the pending request. Otherwise the permission is requested, after a rationale dialog when
     * the system asks for one, and onRequestPermissionsResult finishes the job.
     */
    private void setRingtoneWithPermission(int audioType, int position) {
        pendingPermissionType = audioType;
        pendingPermissionPosition = position;
        String permissionRequest = null;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                permissionRequest = getString(R.string.file_save_permission_request);


                showPermissionDialog(
                        permissionRequest,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    String[] permissions = new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };
                                    // pendingPermissionType is used as the request code, matching
                                    // the audio-type codes handled in onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(
                                            Audioplayer_1591962481_ed76d0699c.this, permissions,
                                            pendingPermissionType);
                                } break;

                                // Declining or dismissing the rationale dialog drops the pending
                                // request.
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    pendingPermissionType = -1;
                                    pendingPermissionPosition = -1;
                                } break;

                                default: {
                                    pendingPermissionType = -1;
                                    pendingPermissionPosition = -1;
                                } break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                            }
                        });
            } else {

                String[] permissions = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        audioType);
            }
        } else {

            switch (audioType) {
            case 1: {
                final int type = RingtoneManager.TYPE_RINGTONE;
                setRingtoneForTrack(position, type);
            } break;

            case 2: {
                final int type = RingtoneManager.TYPE_NOTIFICATION;
                setRingtoneForTrack(position, type);
            } break;

            case 3: {
                final int type = RingtoneManager.TYPE_ALARM;
                setRingtoneForTrack(position, type);
            } break;
            }
            pendingPermissionType = -1;
            pendingPermissionPosition = -1;
        }
    }

    /**
     * Setting a null action view brings the refresh icon back; the deferred-start flag is cleared
     * so a later menu build does not restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Checks, in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * telephony when the type is a ringtone; each failure shows a toast. On success the item, the
     * playlist folder and the RingtoneManager type go to SetRingtoneService.
     */
    private void setRingtoneForTrack(int position, int type) {

        if (!isExternalStorageReady()) {
            String text = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type));
            Toast.makeText(
                    this,
                    text,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = playlist.isValidIndex(position) ?
                    playlist.getItem(position) : null;
            if (audioItem != null) {

                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(
                            Audioplayer_1591962481_ed76d0699c.this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasPhoneService()
                        && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(
                            Audioplayer_1591962481_ed76d0699c.this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent setRingtoneIntent = new Intent(
                        Audioplayer_1591962481_ed76d0699c.this,
                        SetRingtoneService.class);
                setRingtoneIntent.putExtra(
                        "com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_ITEM",
                        audioItem);
                setRingtoneIntent.putExtra(
                        "com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_FOLDER",
                        playlist.folder);
                setRingtoneIntent.putExtra(
                        "com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_TYPE",
                        type);
                startService(setRingtoneIntent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void showToast(String text) {
        // Null or empty text is ignored.
        if (text == null
                || text.length() <= 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Called from task callbacks. Task state is cleared at once, and the dialog switch is posted
     * to the handler. A status of LoadResult.empty() is compared by reference and means no stream
     * metadata.
     */
    void showTrackInfo(final AudioItem audioItem,
            final LoadResult status) {

        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    Audioplayer_1591962481_ed76d0699c.this.removeDialog(3);

                    // Only a real stream status builds the status block; otherwise the title is
                    // just the item title and the status section stays empty.
                    String shoutcast = "";
                    if (status != null
                            && status != LoadResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        String title = status.getSongTitle();
                        if (title.length() > 0) {
                            // With a song title from the stream, the title reads the item title,
                            // two line separators, then the song title.
                            trackInfoTitle = audioItem.title + lineSeparator
                                    + lineSeparator
                                    + status.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // A non-zero status selects the online text; the block then lists current
                        // and unique listeners, peak listeners, maximum listeners and bitrate, one
                        // per line.
                        shoutcast = Audioplayer_1591962481_ed76d0699c.this.getString(
                                status.status != 0 ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline)
                                + lineSeparator
                                + Audioplayer_1591962481_ed76d0699c.this.getString(
                                        R.string.metadata_current_listeners,
                                        status.currentListeners,
                                        status.uniqueListeners)
                                + lineSeparator
                                + Audioplayer_1591962481_ed76d0699c.this.getString(
                                        R.string.metadata_peak_listeners,
                                        status.peakListeners)
                                + lineSeparator
                                + Audioplayer_1591962481_ed76d0699c.this.getString(
                                        R.string.metadata_max_listeners,
                                        status.maxListeners)
                                + lineSeparator
                                + Audioplayer_1591962481_ed76d0699c.this.getString(
                                        R.string.metadata_bitrate,
                                        status.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are cleared, so those sections are hidden in the
                    // dialog; the description comes from the item and the scroll starts at the
                    // top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Showing dialog 2 goes through onPrepareDialog, which fills the view from the
                    // fields set above.
                    showDialog(2);
                    Audioplayer_1591962481_ed76d0699c.this.isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Playing counts only when the service holds this playlist; then pause is shown and play
        // hidden, otherwise the reverse.
        isPlaying = isPlaying
                && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true for any non-null value that differs from lastBadHtml and false for null or an
     * equal value.
     */
    private boolean isNewBadHtml(String html) {
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                return true;
            }
        }
        return false;
    }

    /**
     * First step of the sound flow when writing settings is not yet allowed: explains the need,
     * then opens the system write-settings screen for this package under request code 50;
     * declining or cancelling drops the pending request.
     */
    private void requestWriteSettingsPermission(int audioType, int position) {
        pendingPermissionType = audioType;
        pendingPermissionPosition = position;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev6517.app784465"));
                            startActivityForResult(intent, 50);
                        } break;

                        case DialogInterface.BUTTON_NEGATIVE: {
                            pendingPermissionType = -1;
                            pendingPermissionPosition = -1;
                        } break;

                        default: {
                            pendingPermissionType = -1;
                            pendingPermissionPosition = -1;
                        } break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionPosition = -1;
                    }
                });
    }

    private void showPermissionDialog(String message,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument; back or
        // outside touches go to the cancel listener.
        Dialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * -1 means take the text colour of the toolbar theme; with no toolbar theme tintColor keeps
     * its previous value. activeTintColor is then a dimmed form from that theme, or equal to
     * tintColor without one.
     */
    private void applyColorTheme(int primaryColor) {
        if (primaryColor == -1) {
            int toolbarStyle = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarStyle != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarStyle));
                tintColor = primaryColor;
            }
        } else {
            tintColor = primaryColor;
        }
        activeTintColor = tintColor;

        int toolbarStyle = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            activeTintColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarStyle), tintColor);
        }
        // Play, pause, previous, next and the time and title labels use the full tint; the shuffle
        // and repeat indicators use the dimmed one.
        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(
                    tintColor,
                    PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(
                    tintColor,
                    PorterDuff.Mode.SRC_IN);
        }
        TextView titleTextView = findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(tintColor);
        }
        TextView timeCurrentTextView = findViewById(R.id.time_current);
        if (timeCurrentTextView != null) {
            timeCurrentTextView.setTextColor(tintColor);
        }
        imageView = findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(
                    tintColor,
                    PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(
                    tintColor,
                    PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(
                    activeTintColor,
                    PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(
                    activeTintColor,
                    PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotalTextView = findViewById(R.id.time_total);
        if (timeTotalTextView != null) {
            timeTotalTextView.setTextColor(tintColor);
        }
    }

    /**
     * Builds "title (artist, album, year)" leaving out empty parts, appends the URI for a remote
     * item, falls back to the bare URI without a title, and wraps the result in the listening_to
     * string. Example: title "Song", artist "Band", album "Live" gives "Song (Band, Live)". A null
     * item is formatted with an empty string.
     */
    private String describeNowPlaying(AudioItem audioItem) {
        String message = "";
        if (audioItem != null) {
            String title = audioItem.title;
            String file = audioItem.uri;
            String artist = audioItem.artist;
            String album = audioItem.album;
            String year = audioItem.year;
            if (title != null
                    && title.length() > 0) {
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }
                message = title;
            } else {
                if (file != null
                        && file.length() > 0) {
                    message = audioItem.uri;
                }
            }
        }
        message = getString(
                R.string.listening_to,
                message);
        return message;
    }

    private void restoreListPosition() {
        // Reads the row saved by saveListPosition from this activity's private preferences,
        // defaulting to row 0.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt(
                    "listIndex",
                    0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, so row 0 is stored instead.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // The playback state name and current index are stored with the row whenever a
                    // playlist exists; commit writes synchronously.
                    if (playlist != null) {
                        editor.putString("playerState",
                                playlist.playbackState.name());
                        editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private SharedPreferences getAppPrefs() {
        // Mode preferences live in a named file, separate from the activity-private file that
        // getPreferences uses for the list position.
        SharedPreferences pref = getSharedPreferences(
                "com.ixlerel.dev6517.app784465.AudioActivity",
                MODE_PRIVATE);
        return pref;
    }

    /**
     * Applies the mode to the local list, shuffling it when turned on, then to the service's list,
     * which is shuffled only when hasSameOrder does not report a match with the local one. The
     * icon is updated, the mode stored under PLAYLIST_MODE, and a toast shown only for a non-empty
     * message; the options-menu callers pass null.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
            String toastMessage) {

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode =
                    shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean samePlaylist = playlist != null ?
                        servicePlaylist.hasSameOrder(playlist) : false;
                if (!samePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                        "PLAYLIST_MODE",
                        shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null
                && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        // Shuffle on shows the icon in full tint; sequential or any other mode shows it dimmed.
        // The SHUFFLE case keeps whichever drawable is already set.
        ImageButton imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
            default: {
                imageButton.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(
                        activeTintColor,
                        PorterDuff.Mode.SRC_IN);
            } break;

            case SEQUENTIAL: {
                imageButton.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(
                        activeTintColor,
                        PorterDuff.Mode.SRC_IN);
            } break;

            case SHUFFLE: {
                imageButton.setColorFilter(
                        tintColor,
                        PorterDuff.Mode.SRC_IN);
            } break;
            }
        }
    }

    /**
     * Applies the mode to the service and the local list, updates the icon, stores the mode under
     * REPEAT_MODE and shows a toast only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode,
            String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                        "REPEAT_MODE",
                        repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null
                && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        // ONE_TRACK swaps in the repeat-one icon with full tint; ALL_TRACKS uses the plain icon
        // with full tint; OFF and any other mode use the plain icon dimmed.
        ImageView imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
            default: {
                imageView.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(
                        activeTintColor,
                        PorterDuff.Mode.SRC_IN);
            } break;

            case ONE_TRACK: {
                imageView.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_one_black_24dp));
                imageView.setColorFilter(
                        tintColor,
                        PorterDuff.Mode.SRC_IN);
            } break;

            case ALL_TRACKS: {
                imageView.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                imageView.setColorFilter(
                        tintColor,
                        PorterDuff.Mode.SRC_IN);
            } break;

            case OFF: {
                imageView.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(
                        activeTintColor,
                        PorterDuff.Mode.SRC_IN);
            } break;
            }
        }
    }

    /**
     * Defaults to OFF when nothing is stored, and returns null only when the preferences object is
     * null. valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
     * constant.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            String modeName = prefs.getString(
                    "REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(modeName);
        }
        return repeatMode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // The stored preference wins; the playlist, then the service, then OFF are used only when
        // that lookup returns null.
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The stored preference wins; the playlist, then the service, then SEQUENTIAL are used
        // only when that lookup returns null.
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Defaults to SEQUENTIAL when nothing is stored, and returns null only when the preferences
     * object is null; valueOf throws for a stored name that is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            String modeName = prefs.getString(
                    "PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return shuffleMode;
    }

    private boolean canWriteSettings() {
        // Before API 23 (M) there is no runtime write-settings grant, so it returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private String getRingtoneTypeLabel(int type) {
        // Only the three RingtoneManager types used by the sound flow have labels; any other value
        // throws.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static boolean isExternalStorageReady() {
        // Only the MEDIA_MOUNTED state counts as ready; read-only or absent storage does not.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private boolean hasPhoneService() {
        // Returns true when no telephony manager exists or when the device reports a phone type
        // other than PHONE_TYPE_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() !=
                        TelephonyManager.PHONE_TYPE_NONE;
    }

    private void savePlaylistFile() {
        // Places the current playlist in the manager's shared slot and sends SAVE with the file
        // name; a PLAYLIST_SAVED broadcast leads to no further action here.
        Intent saveIntent = new Intent(
                "com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.action.SAVE",
                null,
                Audioplayer_1591962481_ed76d0699c.this,
                Audioplayer_1591962481_ed76d0699c_PlaylistManager.class);
        saveIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591962481_ed76d0699c_playlist.json");
        Audioplayer_1591962481_ed76d0699c_PlaylistManager.setSharedPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands a freshly loaded playlist to the service, carrying over the current track and player state.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // A service holding another playlist keeps it: the method returns without handing
                // over the new one.
                if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                } else {
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service's index is unset or no longer matches the item it is
                    // playing, that item is looked up in the new list, first as an item and then
                    // by URI; if nothing valid is found the new list keeps its own current index.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state, and the resume position is
                // cleared after the handover.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    private void refreshPlayerControls() {
        // The seek bar is looked up afresh on each call; without it no control is updated.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null
                && isPlayingThisPlaylist()) {

            String labelText;
            int labelMillis;
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                // The seek bar range is the track duration from the service, so progress values
                // and seekTo share that unit.
                seekBar.setMax(audioService.getDuration());
                // The service's now-playing text replaces the title when the view was not looked
                // up yet, nothing was shown, or the no-track placeholder is shown.
                if (titleView == null
                        || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentMillis = audioService.getCurrentPosition();
                if (currentMillis != -1) {
                    seekBar.setProgress(currentMillis);
                    labelText = TimeFormatter.format(currentMillis);
                } else {
                    seekBar.setProgress(0);
                    labelText = "0:00";
                }
                setCurrentTimeText(labelText);
                labelMillis = audioService.getDuration();
                setTotalTimeText(labelMillis != -1 ?
                        TimeFormatter.format(labelMillis) : "0:00");
                // Polling starts only while the service plays; the runnable stops itself when
                // playback stops.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar seekBar,
                        int progress, boolean fromUser) {
                    // Only user drags seek the service, and only while it holds this playlist;
                    // progress set by the polling loop arrives with fromUser false.
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            boolean updateButtons = audioService.isPlaying();
            updatePlayPauseButtons(updateButtons);
        } else {
            // Without the service on this playlist everything is reset to zero and no-track,
            // blinking stops and the rows are redrawn.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            boolean updateButtons = false;
            updatePlayPauseButtons(updateButtons);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            showTimeLabel();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // True when the service's playlist passes isSamePlaylist against this screen's, whether or
        // not audio is actually playing; false when either side is missing.
        boolean isPlaying = false;
        if (audioService != null
                && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(servicePlaylist);
        }
        return isPlaying;
    }

    //</editor-fold>

    /** Starts the pass that reconciles the rows' cache entries; onStop cancels it. */
    private void startCacheSync() {
        cacheTask = new PlaylistCacheSyncTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    //<editor-fold desc="Inner classes">

    final class PlaylistCacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set by startCacheSync before execute; doInBackground reads the activity's playlist and
         * service fields from the worker thread.
         */
        Audioplayer_1591962481_ed76d0699c activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            // Returns whether any cache entry changed, which decides in onPostExecute whether the
            // rows are redrawn. Cancellation is checked before each item.
            Playlist syncPlaylist = activity.playlist;
            boolean stateChanged = false;
            if (syncPlaylist != null
                    && activity.audioCacheService != null) {
                // alterStopped holds whether caching is enabled and alterQueued whether automatic
                // download is enabled.
                boolean alterStopped = CacheSettings.isCacheEnabled();
                boolean alterQueued = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {

                    // isCurrentTrack is only acted on together with isServicePlaylist, so another
                    // playlist's rows are never marked as the playing track.
                    boolean isServicePlaylist = syncPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentTrack = isServicePlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = syncPlaylist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = syncPlaylist.getItem(i);
                        if (audioItem != null) {
                            String key = audioItem.uri;

                            boolean isCurrentTrack = audioItem.matches(currentTrack);
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                // Pinned entries lose their flag when caching is off or the cached
                                // file is missing from the cache directory.
                                if (cacheItem.pinned) {

                                    boolean canPlayOffline = alterStopped
                                            && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.audioCacheService.getCacheDirectory(),
                                                    cacheItem.fileName).exists();
                                    if (!canPlayOffline) {
                                        activity.audioCacheService.setItemFlag(key, false);
                                        stateChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    boolean canPlayOffline = alterStopped
                                            && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.audioCacheService.getCacheDirectory(),
                                                    cacheItem.fileName).exists();
                                    if (canPlayOffline) {
                                        activity.audioCacheService.setItemFlag(key, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(key,
                                                CacheItem.CacheItemState.NONE);
                                    }
                                    stateChanged = true;
                                }
                                final CacheItem.CacheItemState itemState = cacheItem.state;

                                // Queued entries are downloaded when auto-download is on; entries
                                // marked playing or streaming that are not the service's current
                                // track are set to STOPPED.
                                if (alterQueued && itemState == CacheItem.CacheItemState.QUEUED) {
                                    if (audioItem.isDownloadable()
                                            && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(audioItem.uri);
                                    }
                                } else if ((itemState == CacheItem.CacheItemState.PLAYING
                                        || itemState == CacheItem.CacheItemState.STREAMING)
                                        && (!isServicePlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setItemStatus(key,
                                            CacheItem.CacheItemState.STOPPED);
                                    stateChanged = true;
                                }
                            }
                            // The service's current track gets STREAMING, PLAYING or PAUSED from
                            // the live service state; a stopped service leaves the entry
                            // untouched.
                            if (isServicePlaylist && isCurrentTrack) {
                                CacheItem.CacheItemState state = null;
                                if (activity.audioService.isPlaying()) {
                                    state =
                                            activity.audioService.isStreaming() ?
                                                    CacheItem.CacheItemState.STREAMING :
                                                    CacheItem.CacheItemState.PLAYING;
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheItemState.PAUSED;
                                }
                                if (state != null) {
                                    activity.audioCacheService.setItemStatus(key, state);
                                    stateChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the playback service only the pinned and downloaded checks run.
                    int size = syncPlaylist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = syncPlaylist.getItem(i);
                        if (audioItem != null) {
                            String key = audioItem.uri;
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                if (cacheItem.pinned) {
                                    boolean canPlayOffline = alterStopped
                                            && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.audioCacheService.getCacheDirectory(),
                                                    cacheItem.fileName).exists();
                                    if (!canPlayOffline) {
                                        activity.audioCacheService.setItemFlag(key, false);
                                        stateChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    boolean canPlayOffline = alterStopped
                                            && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.audioCacheService.getCacheDirectory(),
                                                    cacheItem.fileName).exists();
                                    if (canPlayOffline) {
                                        activity.audioCacheService.setItemFlag(key, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(key,
                                                CacheItem.CacheItemState.NONE);
                                    }
                                    stateChanged = true;
                                }
                            }
                        }
                    }
                }
            } else if (syncPlaylist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return stateChanged;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A cancelled pass does not touch the rows; otherwise the adapter is redrawn only when
            // some entry changed.
            if (!isCancelled()) {
                if (result) {

                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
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

    /**
     * Receives the ringtone-set and error broadcasts while the activity is started; onStart
     * registers it and onStop removes it.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playback broadcasts to the controls; every broadcast is ignored while the service
     * holds a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must be the name of a PlaybackState constant; after any state
                // the rows are redrawn so row indicators follow the service.
                String stateName = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.STATE");
                intent.getIntExtra(
                        "com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE",
                        0);

                switch (AudioService.PlaybackState.valueOf(stateName)) {
                default: {
                } break;

                // Stopped clears progress and the time label, stops blinking and blanks the title
                // unless it already shows the no-track text.
                case Stopped: {
                    if (seekBar == null) {
                        seekBar = findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText("0:00");
                    updatePlayPauseButtons(false);
                    showTimeLabel();
                    if (statusText != null
                            && !statusText
                                    .equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                } break;

                // Playing performs a full control refresh, which also restarts the one-second
                // progress polling.
                case Playing: {
                    refreshPlayerControls();
                    updatePlayPauseButtons(true);
                    showTimeLabel();
                } break;

                // Paused shows the play button and blinks the current time.
                case Paused: {
                    updatePlayPauseButtons(false);
                    if (timeLabelBlinker != null) {
                        timeLabelBlinker.start();
                    }
                } break;

                // Preparing already shows the pause button, takes the new title from the service
                // and resets the time to 0:00.
                case Preparing: {
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(
                            true);
                    showTimeLabel();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText("0:00");
                } break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek broadcasts move the bar and label only while the seek bar is still held.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String status = intent.getStringExtra(
                        "com.ixlerel.dev6517.app784465.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string; for a stopped service with a real title
                // on screen the title is blanked instead.
                if (status == null
                        || status.length() == 0) {
                    status = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null
                                && !statusText
                                        .equals(getString(R.string.no_track))) {
                            status = "";
                        }
                    }
                }
                setTrackTitle(status);
            } else if ("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6517.app784465.broadcast.ERROR".equals(action)) {
                // Error messages are shown in the title line; a missing message changes nothing.
                String errorMessage = intent.getStringExtra(
                        "com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Takes playlist manager results: a loaded or expanded list replaces the screen's list and is
     * handed to the service, a failed load starts an expansion, and an expansion error stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // replacePlaylist is decided against the old playlist before it is overwritten:
                // true when the service has no playlist or holds this screen's previous one.
                boolean replacePlaylist = audioService != null
                        && (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded list gets the stored repeat and shuffle modes in place of its own.
                Playlist loadedPlaylist =
                        Audioplayer_1591962481_ed76d0699c_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // The loaded list is written back to the file, handed to the service when
                    // replacePlaylist holds, and a cache pass starts over its rows.
                    savePlaylistFile();
                    if (replacePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    startCacheSync();
                    refreshPlayerControls();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (timeLabelBlinker != null) {
                                timeLabelBlinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the load reports PLAYLIST_NOT_LOADED, an expansion from the resource arrays
                // is requested instead.
                requestPlaylistExpand();
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expanded results get the same handover as a load but no save, since the expand
                // request already asked the manager to save; the spinner stops whether or not a
                // playlist arrived.
                boolean replacePlaylist = audioService != null
                        && (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist =
                        Audioplayer_1591962481_ed76d0699c_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (replacePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    startCacheSync();
                }
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962481_ed76d0699c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra(
                        "com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The status extra must be the name of a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect, stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                    case ERROR_EXPANDING: {
                        stopRefreshSpinner();
                    } break;

                    default: {
                    } break;
                    }
                }
            }
        }
    }

    //</editor-fold>
}
