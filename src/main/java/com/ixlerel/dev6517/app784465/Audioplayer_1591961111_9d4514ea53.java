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

public class Audioplayer_1591961111_9d4514ea53 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextListener {

    /**
     * -1 means not yet set; onCreate fills it from AppIdentity.getNameResId, and both share paths
     * pass it to AppIdentity.getName to build the fallback text.
     */
    int accentColor = -1;
    /**
     * Context menu group (1 ringtone, 2 notification, 3 alarm) waiting for a settings or storage
     * grant, or -1 when none is waiting. The same value is passed as the permission request code,
     * so onRequestPermissionsResult can switch on it.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Playlist position that the pending sound action applies to; it is set and reset to -1
     * together with pendingPermissionRequest.
     */
    private int pendingPermissionTrack = -1;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast that showToast reuses, so quick shuffle or repeat toggles replace the shown
     * text instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Full-strength tint for the transport icons and time texts; applyToolbarColors replaces this
     * start value with the toolbar theme's text color or the swatch icon color.
     */
    private int defaultIconColor = -536870913;
    /**
     * Dimmed tint that applyToolbarColors derives from defaultIconColor; the shuffle and repeat
     * indicators use it when their mode is off.
     */
    private int activeIconColor = -536870913;
    /**
     * Window color from the toolbar swatch, reused as the background of the music controls bar.
     */
    private int toolbarColor;
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected; playTrackAt and
     * onStart check it before binding again.
     */
    private boolean serviceBound = false;
    /**
     * Holds the result of bindService, so a bind that is waiting for its connection is not
     * requested twice, and onStop still unbinds it before the connection callback arrives.
     */
    private boolean bindRequested = false;
    /**
     * Set from the bindService result in onStart and again on connection, so onStop unbinds
     * whenever the bind was accepted.
     */
    private boolean cacheServiceBound;
    /**
     * Local broadcast manager used to register and unregister all three receivers.
     */
    private LocalBroadcastManager broadcastManager;
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * The CacheSyncTask currently running, replaced by each startCacheSync call and cancelled in
     * onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheController trackInfoTask;
    /**
     * The view fields below are looked up lazily with findViewById; onStop clears seekBar and
     * trackTitleView so they are looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Flipped by each blinkTask tick to alternate the elapsed-time text between visible and
     * invisible while paused.
     */
    private boolean timeBlinkOn = false;
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * Track info dialog state. All of it is written to the saved-instance Bundle and read back in
     * onCreate, so an open info dialog survives recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info the progress dialog (id 3) is fetching, or null once showTrackInfo or a
     * cancel clears it.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URL that isNewBadHtml compares against; when a live item's URL equals it,
     * onPrepareDialog skips the HTML fetch and shows the dialog with an empty result.
     */
    volatile String lastBadHtml;
    /**
     * Last text passed to setTrackTitle; it is saved across recreation and compared with the
     * no_track placeholder to decide whether a title may be overwritten.
     */
    private String statusText;
    /**
     * Created on the main thread with the activity, so the Runnables posted from the fetch
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Playlist position from the launching intent's "AutoPlayTrack" extra, or -1; it is played
     * once the service and playlist are both ready and then reset to -1.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    /**
     * True when the playlist comes from the playlist manager (load or expand) instead of being
     * built directly from resources.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * The refresh item from the current menu, or null when the menu has not been built or the item
     * was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshAction runs before the menu exists, so onCreateOptionsMenu shows the
     * spinner once the item is available.
     */
    private boolean startProgressWhenReady;
    private static boolean initialFlag = true;
    private static ParentChecker parentReachability = new ParentChecker();
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * The list shown in the RecyclerView. It is replaced by the manager's broadcasts, or by the
     * service's own instance in onServiceConnected when both hold the same playlist.
     */
    private Playlist playlist;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy; every use is guarded
     * by a null check.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private static String getEventName() {
        // Lower-cases the literal, giving "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker, passing "material" as the second argument.
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591961111_9d4514ea53_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The share and refresh items are inflated first and then kept or removed below according
        // to the flags.
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                // Forces share into the action bar with its own icon instead of the overflow.
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Keeps a reference to refresh for show/hideRefreshAction; when an expand started before
        // the menu existed (startProgressWhenReady), the spinner is attached now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            // Cleared so that showRefreshAction and hideRefreshAction do not touch an item that is
            // no longer in the menu.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Uses the base class overload that takes the inflater and a false flag.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current mode, so the menu reflects the
        // preference even after a change through the on-screen indicators.
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                // Any mode other than SEQUENTIAL checks the "on" entry.
                int itemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                // OFF, and any value not listed in the switch, leaves repeat_mode_off checked.
                int itemId = R.id.repeat_mode_off;
                Playlist.RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When false, the item is passed on to the base class in the return statement.
        boolean wasHandled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                wasHandled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                wasHandled = true;
                // Stores the scroll position first, so refreshPlaylistView can scroll back to it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.repeat_mode_all:
                // The repeat entries count as handled only when a playlist exists; otherwise the
                // base class gets them.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    wasHandled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    wasHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    wasHandled = true;
                }
                break;
            case R.id.share:
                wasHandled = true;
                String listeningText = "";
                // The text comes from the service's now-playing text when it has a track, with the
                // URI of a remote item appended after a space; otherwise it comes from the
                // playlist's current item; if both are empty, a listening_to text built from the
                // app name is used.
                if (audioService != null && audioService.hasTrack()) {
                    String titleText = audioService.getNowPlayingText();
                    if (titleText != null && titleText.length() > 0
                            && !titleText.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, titleText);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.isRemote()) {
                        if (listeningText.length() > 0) {
                            listeningText += " ";
                        }
                        listeningText += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item2 = playlist.getCurrentItem();
                    listeningText = buildListeningText(item2);
                }
                if (listeningText.length() == 0) {
                    String brandImageUrl = AppIdentity.getName(this, accentColor);
                    listeningText = getString(R.string.listening_to, brandImageUrl);
                }
                // Plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                wasHandled = true;
                if (audioService != null) {
                    // Built as an explicit intent for the service's own class carrying its stop
                    // action; the service receives it through startService.
                    Intent audioPlayIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(audioPlayIntent);
                }
                break;
        }
        return wasHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemClick(int position) {
        // A negative position, such as RecyclerView's -1 for no position, is ignored.
        if (position < 0) return;
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    private void playTrackAt(int position) {
        // The playlist index is moved even when the service is not bound, so the rows show the
        // chosen track as current.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        // The track is started only when the adapter has an item at this position and the service
        // is bound.
        AudioItem nextItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (nextItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // Resume position 0 and auto-resume off make the chosen track start from its
            // beginning, not from a remembered offset.
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent audioPlayIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            // The service reads the track index from this extra to pick the item in the playlist
            // it was just given.
            audioPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", position);
            startService(audioPlayIntent);
            // Cleared so that the next setTrackTitle looks up the title view again.
            trackTitleView = null;

            // If not yet bound, the play intent is also used to bind; onServiceConnected then
            // refreshes the UI. When already bound, the UI is refreshed at once.
            if (!serviceBound) {
                bindRequested = bindService(audioPlayIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // An invalid position or a missing playlist leaves the menu empty.
        if (playlist == null || !playlist.isValidIndex(position)) return;
        AudioItem clickedItem = playlist.getItem(position);
        if (clickedItem != null) {
            menu.setHeaderTitle(clickedItem.title);
            // The group id encodes the action and the item id carries the row position, which
            // onContextItemSelected reads back. Example: a long press on row 3 with every option
            // on adds (6,3), (1,3), (2,3), (3,3) and (4,3).
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // Ringtone is offered only on devices that hasTelephony reports as phones.
        if (showRingtoneOption && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationOption) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmOption) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareOption) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the row position stored by onCreateItemContextMenu; -1 marks an item this
        // activity did not add.
        int menuPosition = menuItem.getItemId();
        if (menuPosition == -1) {
            return super.onContextItemSelected(menuItem);
        }
        Intent intent;
        // The group id selects the action: 1 to 4 and 6 come from this activity's menu; the higher
        // numbers handle cache and playback actions.
        int itemId = menuItem.getGroupId();
        switch (itemId) {
            case 1:
                // The three sound actions first need WRITE_SETTINGS; if it is already granted, the
                // flow goes straight to the storage permission step, otherwise the system settings
                // screen is opened first.
                if (showRingtoneOption) {
                    if (canWriteSettings())
                        requestPermissionThenSet(1, menuPosition);
                    else
                        requestWriteSettingsThenSet(1, menuPosition);
                }
                break;
            case 2:
                if (showNotificationOption) {
                    if (canWriteSettings())
                        requestPermissionThenSet(2, menuPosition);
                    else
                        requestWriteSettingsThenSet(2, menuPosition);
                }
                break;
            case 3:
                if (showAlarmOption) {
                    if (canWriteSettings())
                        requestPermissionThenSet(3, menuPosition);
                    else
                        requestWriteSettingsThenSet(3, menuPosition);
                }
                break;
            case 4:
                intent = null;
                if (showShareOption) {
                    // errorId stays 0 on success; otherwise it names the toast explaining why
                    // nothing was shared.
                    int errorId = 0;
                    if (playlist != null) {
                        AudioItem clickedItem = playlist.getItem(menuPosition);
                        if (clickedItem != null) {
                            String listeningText = buildListeningText(clickedItem);
                            // Fallback text built from the app name, as in the toolbar share
                            // action.
                            if (listeningText.length() == 0) {
                                String brandImageUrl = AppIdentity.getName(this, accentColor);
                                listeningText = getString(R.string.listening_to, brandImageUrl);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                        } else {
                            errorId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorId = R.string.error_no_playlist;
                    }
                    if (errorId != 0) {
                        Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(menuPosition);
                    if (clickedItem != null) {
                        // Stored for onPrepareDialog(3), which starts the fetch; the progress
                        // dialog stays up until showTrackInfo removes it.
                        pendingItem = clickedItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(menuPosition);
                    // Only downloadable items that are not live streams can be cached and then
                    // played.
                    if (clickedItem != null && clickedItem.isDownloadable() && !clickedItem.type.isLiveStream()) {
                        // Taken before the second RequestCodes.next() call, so the play and load
                        // PendingIntents get different request codes and are not treated as the
                        // same PendingIntent.
                        int requestId = RequestCodes.next();
                        Playlist activePlaylist = playlist;
                        String titleText = clickedItem.title;

                        // Play request that the cache service fires once the download ends; it
                        // carries the track index, playlist id and manager prefix so the audio
                        // service can locate the track.
                        Intent playRequestIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.PLAY", null,
                                this, AudioService.class);
                        playRequestIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", menuPosition);
                        playRequestIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                        if (activePlaylist != null) {
                            playRequestIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_ID",
                                    activePlaylist.id);
                        }
                        playRequestIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1591961111_9d4514ea53_PlaylistManager.getActionPrefix());
                        if (titleText != null && !titleText.isEmpty()) {
                            playRequestIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TITLE", titleText);
                        }

                        // Lets the audio service reload this activity's saved playlist file if it
                        // has no playlist when the play request arrives.
                        Intent loadPlaylistIntent = Audioplayer_1591961111_9d4514ea53_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1591961111_9d4514ea53_playlist.json");
                        PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(this, RequestCodes.next(),
                                loadPlaylistIntent, 0);
                        playRequestIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_LOAD_INTENT",
                                loadPlaylistPendingIntent);

                        PendingIntent playRequestPendingIntent = PendingIntent.getService(this, requestId,
                                playRequestIntent, 0);
                        // PendingIntent.getService can return null, and that case is reported with
                        // a toast.
                        if (playRequestPendingIntent != null) {
                            if (audioCacheService != null) {
                                // A bound cache service is called directly; otherwise a DOWNLOAD
                                // intent with the same extras starts the service.
                                audioCacheService.startDownload(clickedItem.uri, false, true, playRequestPendingIntent);
                            } else {
                                Intent playIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", clickedItem.uri);
                                playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", true);
                                playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT",
                                        playRequestPendingIntent);
                                startService(playIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(menuPosition);
                    if (clickedItem != null) {
                        // Download only, with no autoplay; the same downloadable and not-live rule
                        // as group 11 applies.
                        if (clickedItem.isDownloadable() && !clickedItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(clickedItem.uri);
                            } else {
                                intent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", clickedItem.uri);
                                intent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; nothing is sent by intent.
                if (playlist != null && audioCacheService != null) {
                    AudioItem clickedItem = playlist.getItem(menuPosition);
                    if (clickedItem != null) {
                        audioCacheService.cancelDownload(clickedItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrackAt(menuPosition);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pauses only when the service holds this playlist and this row is its current
                // track, so pausing another row does not affect playback.
                if (audioService != null && playlist != null) {
                    boolean isTrackPaused = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(menuPosition);
                    if (isTrackPaused) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        Intent audioPauseIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(audioPauseIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isTrackStopped = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(menuPosition);
                    if (isTrackStopped) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        Intent audioStopIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(audioStopIntent);
                    }
                }
                break;
            // Restarts the track from 0 when it is the service's current one, and resets the cache
            // entry size to 0 by the playlist's item key; the rows are redrawn if anything
            // changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean isSessionActive = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(menuPosition);
                    boolean flushed = false;
                    if (isSessionActive) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemKey(menuPosition), 0);
                        }
                        flushed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemKey(menuPosition), 0);
                        flushed = true;
                    }
                    if (flushed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(menuPosition);
                    if (clickedItem != null) {
                        if (audioCacheService != null) {
                            // Deletes the cached copy through the bound service, or through a
                            // DELETE intent when the service is not bound.
                            audioCacheService.deleteCachedFile(clickedItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", clickedItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every group listed in the switch counts as consumed, even when its guard did nothing.
        return true;
    }

    private String buildListeningText(AudioItem item) {
        // Returns listening_to(text), where text is the title plus any details, or the URI when
        // there is no title. Example: title "Song", artist "A", no album, year "1999", local item
        // gives listening_to("Song (A, 1999)").
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // Non-empty details are joined with ", " inside parentheses
                    StringBuilder details = new StringBuilder();
                    if (hasArtist) {
                        details.append(artist);
                    }
                    if (hasAlbum) {
                        if (details.length() > 0) {
                            details.append(", ");
                        }
                        details.append(album);
                    }
                    if (hasYear) {
                        if (details.length() > 0) {
                            details.append(", ");
                        }
                        details.append(year);
                    }
                    title = title + " (" + details + ")";
                }
                // A remote item gets its URI appended after a space, so the shared text can be
                // followed to the stream.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                // With no title, the URI alone is used; with neither, the text stays empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    private void requestPermissionThenSet(int type, int position) {
        // Stored first, because a rationale dialog or a permission dialog resumes the flow through
        // these fields.
        pendingPermissionRequest = type;
        pendingPermissionTrack = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // When the system advises a rationale, the request waits until the user confirms the
            // explanation dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // pendingPermissionRequest still equals type here and becomes
                                    // the request code seen by onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(Audioplayer_1591961111_9d4514ea53.this,
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                            pendingPermissionRequest);
                                } else {
                                    pendingPermissionRequest = -1;
                                    pendingPermissionTrack = -1;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
                return;
            }
            // The menu type (1 to 3) is the request code, matching the cases in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Menu types map to sound types 1, 2 and 4; alarm is menu type 3 but sound type 4, the
        // value getSoundTypeName expects.
        switch (type) {
            case 1:
                setSoundFromTrack(position, 1);
                break;
            case 2:
                setSoundFromTrack(position, 2);
                break;
            case 3:
                setSoundFromTrack(position, 4);
                break;
            default:
                break;
        }
        // Cleared after a direct set, since nothing is pending any more.
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    private void requestWriteSettingsThenSet(int type, int position) {
        pendingPermissionRequest = type;
        pendingPermissionTrack = position;
        // Asks first, then opens the system write-settings screen for this package with request
        // code 50; onActivityResult resumes the flow from the pending fields.
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.ixlerel.dev6517.app784465"));
                            startActivityForResult(intent, 50);
                        } else {
                            pendingPermissionRequest = -1;
                            pendingPermissionTrack = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    private void setSoundFromTrack(int position, int soundType) {
        // Checked in order: storage mounted, playlist present, valid item, not a live stream, and
        // telephony for ringtones. Each failure shows its own toast and returns.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService does the work from the item, the playlist folder and the
                    // sound type; its result comes back as a local broadcast to
                    // SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                Toast.LENGTH_LONG).show();
    }

    private String getSoundTypeName(int soundType) {
        int resId;
        // Only 1, 2 and 4 are valid, the values setSoundFromTrack receives; any other value throws
        // IllegalArgumentException.
        switch (soundType) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
        }
        return getString(resId);
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime grant for system settings, so writing counts as
        // allowed.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE marks a device
        // without it.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private void showToast(String message) {
        // Null or empty messages show nothing; the toast is created once and then given new text.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code of the write settings screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Resumes only if a sound action was really waiting, continuing with the storage
                // permission step now that settings may be written.
                if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
                    requestPermissionThenSet(pendingPermissionRequest, pendingPermissionTrack);
                }
            } else {
                // The user came back without granting the setting, so the pending action is
                // dropped.
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults means the request was interrupted, so nothing is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromTrack(pendingPermissionTrack, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromTrack(pendingPermissionTrack, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Request code 3 (alarm) maps to sound type 4, as in requestPermissionThenSet.
                    setSoundFromTrack(pendingPermissionTrack, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every result, including codes passed to the base class.
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            int toastId = 0;

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service and starts from the playlist's
                    // current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    Intent audioPlayIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int position = playlist != null ? playlist.getCurrentIndex() : 0;
                    audioPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", position);
                    audioPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                    startService(audioPlayIntent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent audioPauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(audioPauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent audioStopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(audioStopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it moves the track; otherwise only the
                // local index moves and the rows are redrawn, with nothing played.
                if (isCurrentPlaylistLoaded()) {
                    Intent audioPrevIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(audioPrevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    toastId = R.string.error_no_playlist;
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistLoaded()) {
                    Intent audioNextIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(audioNextIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceCause.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    toastId = R.string.error_no_playlist;
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two shuffle modes and shows a toast naming the new one.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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
                }
            }

            // Only prev and next without a playlist set a toast id.
            if (toastId != 0) {
                Toast.makeText(this, toastId, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setCurrentTimeText(String text) {
        // The view is looked up lazily and cached; a missing view just skips the update.
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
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

    private void resetTimeDisplay() {
        // Resets the seek bar to 0 and the elapsed time to "0:00"; the total time is left
        // unchanged.
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void loadPlaylist(long maxAgeMillis) {
        // The manager loads the named file if it is no older than maxAgeMillis and answers with a
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        Intent loadIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1591961111_9d4514ea53_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591961111_9d4514ea53_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1591961111_9d4514ea53_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591961111_9d4514ea53_playlist.json");
        // The playlist is handed over through the manager's static slot before the SAVE intent,
        // which names only the file.
        Audioplayer_1591961111_9d4514ea53_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1591961111_9d4514ea53_PlaylistManager.class);
        // A placeholder playlist carrying the id, current modes and owner class is published
        // first; the manager then fills it from the resource arrays below.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1591961111_9d4514ea53/playlist_1";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1591961111_9d4514ea53_PlaylistManager.setCurrentPlaylist(expander.build());

        int resId;
        resId = R.array.Audioplayer_1591961111_9d4514ea53_track_files;
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", resId);
        resId = R.array.Audioplayer_1591961111_9d4514ea53_track_titles;
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", resId);
        resId = R.array.Audioplayer_1591961111_9d4514ea53_track_descriptions;
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", resId);
        resId = R.array.Audioplayer_1591961111_9d4514ea53_track_types;
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", resId);
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591961111_9d4514ea53_playlist.json");
        // The manager saves after expanding and then broadcasts PLAYLIST_EXPANDED, whose handler
        // hides the spinner shown below.
        expandIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        showRefreshAction();
    }

    private void refreshPlaylistView() {
        if (recyclerView == null) return;
        // The adapter is created on the first call and later only given the new playlist, so the
        // RecyclerView keeps its adapter instance.
        if (recyclerView.getAdapter() == null) {
            int listLayout = R.layout.audio_list_row_audioplayer_1591961111_9d4514ea53;
            AudioListAdapter adapter = new AudioListAdapter(this, this,
                    this, playlist, listLayout);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls back to the row saved by saveListPosition.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // An explicit autoplay track wins over autoPlayPending. It plays only when the service
            // is stopped, or paused on another playlist, so a track already playing from this list
            // is not restarted; the request is used up either way.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isStopped = audioService.isStopped();
                if (isStopped || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isStopped = audioService.isStopped();
                if (isStopped || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(0);
                }
            } else {
                // With no autoplay request, autoPlayPending is left as it is.
                return;
            }
            autoPlayPending = false;
        }
    }

    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.prepare() runs before the two playlists are compared.
                Playlist.prepare();
                if (servicePlaylist != newPlaylist) {
                    // A different playlist leaves the service's playlist in place and returns.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item; otherwise the item is searched for in the new list, first by item and
                    // then by URI. Example: the service is on item X at index 4 and the reloaded
                    // list has X at index 2, so index becomes 2.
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
                    // An index of -1 (not found) keeps the new playlist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state, so rows drawn from the new list show the
                // right state.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    private SharedPreferences getPrefs() {
        // Private preferences shared by all audio activities that use this name; they hold the
        // shuffle and repeat modes.
        return getSharedPreferences("com.ixlerel.dev6517.app784465.AudioActivity",
                Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // A stored preference wins; since loadShuffleMode supplies a default, the fallbacks
        // (playlist, service, SEQUENTIAL) are reached only when getPrefs returns null.
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Same order as getShuffleMode: the preference, then the playlist, then the service, then
        // OFF.
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode mode = prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
        return mode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode mode = prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
        return mode;
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // Turning shuffle on reshuffles the local playlist; turning it off only changes the mode
        // field.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            // The service's copy is reshuffled only when its order differs from the local
            // playlist, or when there is no local playlist.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true)) {
                audioPlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is stored before the toast shows.
                e.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // The service gets the repeat mode through its setter, and the local playlist gets its
        // field set directly.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", mode.name());
                e.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            // The dimmed activeIconColor marks shuffle as off and defaultIconColor marks it as on;
            // SHUFFLE keeps whatever drawable is already set.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            // OFF shows the plain icon dimmed, ONE_TRACK shows the repeat-one icon and ALL_TRACKS
            // the plain icon, both at full color; the last setColorFilter call sets the final
            // tint.
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void restoreListPosition() {
        // getPreferences uses this activity's own preference file, separate from getPrefs.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is saved; -1, meaning no row is fully visible, becomes
            // 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor e = prefs.edit();
                if (e != null) {
                    e.putInt("listIndex", index);
                    if (playlist != null) {
                        // The playback state and current track index are saved alongside the
                        // scroll position.
                        e.putString("playerState", playlist.playbackState.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers the receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1591961111_9d4514ea53_activity_title);

        ViewStub bottomView = findViewById(R.id.music_controls);
        if (bottomView != null) {
            int layoutId = R.layout.music_controls;
            bottomView.setLayoutResource(layoutId);
            // NO_ID lets the inflated controls keep the id from their own layout, which
            // onToolbarSwatchReady looks up as R.id.music_controls.
            bottomView.setInflatedId(View.NO_ID);
            if (bottomView.inflate() == null) {
                bottomView.setVisibility(View.GONE);
            }
        }
        // The transport buttons and indicators all route to onClick, which branches on the view
        // id.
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

        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        // Fixed size lets RecyclerView skip relayout when adapter contents change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = AppIdentity.getNameResId(this);
        }

        boolean isPlaylistSourceChanged = false;
        // Everything restored here was written by onSaveInstanceState under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // An open info dialog, or an info fetch in progress, counts as a changed source, so
            // the playlist is loaded with a maximum age of 0.
            isPlaylistSourceChanged = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                isPlaylistSourceChanged = true;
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
                // Restores the title text before the service connects.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no autoplay was requested.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the manager is already loading or expanding, as after a rotation, no new request is
        // sent and the broadcast still on its way delivers the playlist.
        if (!Audioplayer_1591961111_9d4514ea53_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591961111_9d4514ea53_track_types,
                    R.array.Audioplayer_1591961111_9d4514ea53_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours, so a saved playlist up to a day old is accepted; with a
                // track info dialog involved, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !isPlaylistSourceChanged ? 86400000L : 0L);
            } else {
                // A list that cannot be expanded is built at once from the four resource arrays
                // and shown without the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1591961111_9d4514ea53/playlist_1";
                expander = expander.fromResources(this,
                        R.array.Audioplayer_1591961111_9d4514ea53_track_files,
                        R.array.Audioplayer_1591961111_9d4514ea53_track_titles,
                        R.array.Audioplayer_1591961111_9d4514ea53_track_descriptions,
                        R.array.Audioplayer_1591961111_9d4514ea53_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // On a first launch while the manager is busy, expandability is still computed, so the
            // refresh action is shown.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591961111_9d4514ea53_track_types,
                        R.array.Audioplayer_1591961111_9d4514ea53_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1591961111_9d4514ea53_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdHelper.load();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the icon color from the toolbar theme.
        applyToolbarColors(-1);
    }

    private void applyToolbarColors(int iconColor) {
        // With -1, the toolbar theme's text color becomes the default tint; if no toolbar theme is
        // set, defaultIconColor keeps its current value.
        if (iconColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                iconColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
                defaultIconColor = iconColor;
            }
        } else {
            defaultIconColor = iconColor;
        }
        activeIconColor = defaultIconColor;

        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            // activeIconColor is a dimmed form of the default, used for the off state of the
            // indicators.
            activeIconColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarTheme), defaultIconColor);
        }
        ImageView view = findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(defaultIconColor);
        }
        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(defaultIconColor);
        }
        view = findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(defaultIconColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int windowColor, int iconColor) {
        // -1 means the swatch has no window color, so the bar background is left as it is.
        if (windowColor != -1) {
            toolbarColor = windowColor;
            LinearLayout bottomLayout = findViewById(R.id.music_controls);
            if (bottomLayout != null) {
                bottomLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(iconColor);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 2 is the track info dialog and 3 is the progress dialog shown while info
        // loads.
        switch (id) {
            case 2:
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops the fetch and calls removeDialog, so the next
                        // showDialog(3) builds a new dialog and runs onPrepareDialog again.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons; callers tell them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each section (artist, album, year, stream stats, description) shows its heading,
                // divider and text only when its value is non-empty, and is hidden otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View trackInfoLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView trackInfoText = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoArtist);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.album_line);
                    trackInfoText = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoAlbum);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.year_line);
                    trackInfoText = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoYear);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    trackInfoText = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoShoutcast);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.description_line);
                    trackInfoText = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoDescription);
                            trackInfoText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView2 = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView2 != null) {
                                // Posted so the scroll runs after the text has been laid out;
                                // trackInfoScrollY comes from the saved state.
                                scrollView2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView2.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    // Live streams fetch HTML stats unless the URL equals lastBadHtml, in which
                    // case the dialog opens with an empty result.
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            HtmlFetchTask task = new HtmlFetchTask(new Audioplayer_1591961111_9d4514ea53$LoadListener(this, item));
                            infoTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, LoadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        DialogCallback listener = new Audioplayer_1591961111_9d4514ea53$TrackInfoHandler(this, item);
                        // Assets are opened under the playlist folder when it is set. Example:
                        // folder "audio" and uri "a.mp3" open "audio/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoLoader task = new AssetInfoLoader(listener);
                            infoTask = task;
                            try {
                                String uri = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String fileName = folder != null && !"".equals(folder) ?
                                        folder + "/" + uri : uri;
                                AssetFileDescriptor afd = getAssets().openFd(fileName);
                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Audioplayer_1591961111_9d4514ea53$ShowTrackWithoutInfo(this, item));
                                }
                            }
                        } else {
                            // Other items go to CacheStatusTask with their URI.
                            CacheStatusTask task = new CacheStatusTask(listener);
                            infoTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(2);
                        }
                    });
                }
                break;
        }
    }

    private boolean isNewBadHtml(String url) {
        // A null URL counts as not new, so no fetch is started for it.
        return url != null && !url.equals(lastBadHtml);
    }

    void showTrackInfo(final AudioItem item, final LoadResult result) {
        // Cleared at once, before the posted UI work runs.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcastText = "";
                    // LoadResult.empty() is compared by identity; an empty result shows only the
                    // item title and no stats.
                    if (result != null && result != LoadResult.empty()) {
                        String lineSep = System.getProperty("line.separator");
                        // The song title goes below the item title after a blank line. Example:
                        // "Radio" and "Tune" give "Radio", an empty line, then "Tune".
                        trackInfoTitle = result.getSongTitle().length() > 0
                                ? item.title + lineSep + lineSep + result.getSongTitle()
                                : item.title;
                        // Stats lines are the status (online when status is non-zero), current and
                        // unique listeners, peak, maximum and bitrate, each on its own line.
                        shoutcastText = getString(result.status != 0
                                ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastText += lineSep + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners) + lineSep
                                + getString(R.string.metadata_peak_listeners, result.peakListeners);
                        shoutcastText += lineSep + getString(R.string.metadata_max_listeners, result.maxListeners);
                        shoutcastText += lineSep + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are cleared, so their sections are hidden in the
                    // dialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Dialog 2 reads the fields set above in onPrepareDialog.
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    private void stopTimeBlink() {
        // Stops the blink and makes the time visible again, since a tick may have left it
        // invisible.
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        // Each tick flips the elapsed-time view between visible and invisible; the timer is
        // started when playback pauses.
        public void run() {
            if (currentTimeView != null) {
                int visibility = timeBlinkOn ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // -1 means the service has no position; the seek bar takes that value and the
                    // time shows "0:00".
                    int nTimeElapsed = audioService.getCurrentPosition();
                    if (nTimeElapsed != -1) {
                        seekBar.setProgress(nTimeElapsed);
                        String elapsedStr = TimeFormatter.format(nTimeElapsed);
                        setCurrentTimeText(elapsedStr);
                    } else {
                        seekBar.setProgress(nTimeElapsed);
                        setCurrentTimeText("0:00");
                    }
                    boolean playing = audioService.isPlaying();
                    // Reposts itself every 1000 ms only while playing, so the loop ends on pause
                    // or stop; a null seekBar after onStop also ends it.
                    if (playing) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    private void setTrackTitle(String s) {
        // statusText is stored even when the view is missing, so the text is still saved and
        // restored.
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    private void refreshPlaybackUi() {
        // Looked up on every call because onStop clears the field.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The full UI shows only when the service holds this playlist; otherwise everything is
            // reset to the no-track state.
            if (audioService != null && isCurrentPlaylistLoaded()) {
                seekBar.setEnabled(true);
                boolean prepared = audioService.hasTrack();
                if (prepared) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is replaced only when none is set or it is the placeholder, so an
                    // error or stream title already shown is kept.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        String titleText = audioService.getNowPlayingText();
                        setTrackTitle(titleText);
                    }
                    String currentTime = "";
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        currentTime = TimeFormatter.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTimeText(currentTime);
                    String totalTime = "";
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        totalTime = TimeFormatter.format(duration);
                    } else {
                        totalTime = "0:00";
                    }
                    setTotalTimeText(totalTime);
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        // Starts the one-second progress loop when playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only when the service holds this playlist; the
                        // time text follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistLoaded()) {
                                audioService.seekTo(progress);
                            }
                            String seekTimeStr = TimeFormatter.format(progress);
                            setCurrentTimeText(seekTimeStr);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                // Rows are redrawn so none keeps a playing marker.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean isCurrentPlaylistLoaded() {
        // True only when the service is bound and holds a playlist that isSamePlaylist matches
        // with this one; most UI updates depend on it.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one of play and pause is visible; pause shows only while playing this activity's
        // playlist.
        boolean loaded = isPlaying && isCurrentPlaylistLoaded();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (loaded) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (loaded) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void showRefreshAction() {
        boolean shouldStart = true;
        // Without a menu item yet, the request is remembered and applied in onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            shouldStart = false;
        }
        startProgressWhenReady = shouldStart;
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        startProgressWhenReady = false;
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            // The binder exposes the service through serviceRef.get().
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            // Restarts the time blink if this playlist is loaded and paused when the activity
            // reconnects.
            if (audioService != null && isCurrentPlaylistLoaded()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                    blinkTask.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // If the service has no playlist or an empty one, it gets this activity's
                // playlist, with no resume.
                boolean needRefresh = audioPlaylist == null || audioPlaylist.size() == 0;
                if (needRefresh) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    boolean equalSize = playlist.isSamePlaylist(audioPlaylist);
                    // When both hold the same playlist, the activity adopts the service's
                    // instance, so its index and state follow the service.
                    if (equalSize) {
                        playlist = audioPlaylist;
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                // A pending autoplay runs here because playTrackAt needs the bound service.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Icons are updated after the playlist is settled, since the mode getters fall back to
            // the playlist or the service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            // Selects the shared cache file, then prefetches this activity's own cache file before
            // the first sync pass.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetchCache("Audioplayer_1591961111_9d4514ea53_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            cacheServiceBound = false;
            trackInfoTask = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only if no bind is active or waiting; the START action with player type 0 creates
        // the service if needed.
        if (!serviceBound && !bindRequested) {
            Intent audioStartIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.START", null,
                    this, AudioService.class);
            audioStartIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);

            bindRequested = bindService(audioStartIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, and onStop unregisters and
        // clears it, so every start and stop pair registers it once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter managerFilter = new IntentFilter("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, managerFilter);
            }
        }
        // Shows the no-track state until the service connects and refreshes again.
        refreshPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stop, an expandable playlist is expanded again if the manager last expanded it,
        // or reloaded with the one-day maximum age if it was saved.
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1591961111_9d4514ea53_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the scroll position on every pause, so it is kept when the activity is closed or
        // recreated.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set while the instance is retained across a configuration change and cleared in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset is read only while the info dialog is showing; otherwise the
        // earlier value is not written.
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
    public void onStop() {
        super.onStop();

        // Saves only when the manager is neither saving nor expanding.
        if (playlistExpandable && !Audioplayer_1591961111_9d4514ea53_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds a waiting bind as well as an active one.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        stopTimeBlink();
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cleared so these views are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdHelper.load();
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch so its callback no longer reaches this activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action against RINGTONE_SET and then ERROR; neither result changes the
            // UI.
            if (!"com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service holds this playlist, which also covers the
            // unbound case.
            boolean currentSessionActive = isCurrentPlaylistLoaded();
            if (!currentSessionActive) return;
            if ("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                // Enum.valueOf expects the STATE extra to hold the name of an
                // AudioService.PlaybackState value.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateStr);
                switch (playbackState) {
                    case Preparing:
                        // Preparing shows the new title and the pause button and resets the time
                        // before playback starts.
                        if (audioService != null) {
                            String titleText = audioService.getNowPlayingText();
                            setTrackTitle(titleText);
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // Playing refreshes the whole UI, which also restarts the progress loop.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // Paused blinks the elapsed time until playback resumes or stops.
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;
                    case Stopped:
                        resetTimeDisplay();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // Stopped clears a real title but keeps the placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }
                // Rows are redrawn after every state change so they show the current track's
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    String seekTimeStr = TimeFormatter.format(seekPosition);
                    setCurrentTimeText(seekTimeStr);
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nextText = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the placeholder; while stopped with a real title shown,
                // the new text is blanked instead.
                if (nextText == null || nextText.length() == 0) {
                    nextText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nextText = "";
                }
                setTrackTitle(nextText);
            } else if (!"com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6517.app784465.broadcast.ERROR".equals(action)) {
                // A service error is shown in the title line.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before `playlist` is replaced: true when the service has no playlist
                // or holds the old one, so it should follow the new one.
                boolean currentSessionActive = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1591961111_9d4514ea53_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // The stored shuffle and repeat preferences are applied, since a loaded file
                    // may carry other modes.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Saves the adopted playlist back through the manager.
                    savePlaylist();

                    if (currentSessionActive) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    // Starts a new cache sync over the new rows.
                    startCacheSync();

                    refreshPlaybackUi();

                    if (audioService != null && isCurrentPlaylistLoaded()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is expanded from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean currentSessionActive = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1591961111_9d4514ea53_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Same steps as the loaded case, without the save, since the manager already
                    // saved after expanding.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (currentSessionActive) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    startCacheSync();
                }
                // Hidden even when no playlist came back, so the spinner stops.
                hideRefreshAction();
            } else if (!"com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev6517.app784465.Audioplayer_1591961111_9d4514ea53.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // Enum.valueOf expects the STATUS extra to hold a PlaylistStatus name; only
                    // ERROR_EXPANDING changes the UI.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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

    /** Starts the pass that reconciles the rows' cache entries; onStop cancels it. */
    private void startCacheSync() {
        // A new task is made for each call, since an AsyncTask can be executed only once.
        cacheSyncTask = new CacheSyncTask(this);
        cacheSyncTask.execute();
    }

    final class CacheSyncTask extends AsyncTask {
        /**
         * Reads the activity's fields from the background thread.
         */
        Audioplayer_1591961111_9d4514ea53 activity;

        public CacheSyncTask(Audioplayer_1591961111_9d4514ea53 act) {
            super();
            activity = act;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            Playlist syncPlaylist = activity.playlist;
            boolean updated = false;
            // Runs only when there is a playlist and a bound cache service; otherwise it reports
            // no change.
            if (syncPlaylist != null && activity.audioCacheService != null) {
                boolean autoCache = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                boolean playlistActive = false;
                AudioItem itemForPlayback = null;
                if (activity.audioService != null) {
                    playlistActive = syncPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When this playlist is not the service's, an empty item stands in, and
                    // isPlaybackItem below also requires playlistActive.
                    itemForPlayback = playlistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                }
                int count = syncPlaylist.size();
                // Checks isCancelled on each row, so onStop's cancel ends the pass early.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = syncPlaylist.getItem(i);
                    if (item != null) {
                        boolean isPlaybackItem = playlistActive && item.matches(itemForPlayback);
                        String fromUri = item.uri;
                        if (activity.audioCacheService.contains(fromUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                            // A pinned entry keeps its flag only if caching is enabled, it has a
                            // file name and that file exists on disk; otherwise the flag is
                            // cleared.
                            if (cacheItem.pinned) {
                                boolean cached = false;
                                if (autoCache
                                        && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    String filePath = activity.audioCacheService.getPath(fromUri);
                                    File f = new File(filePath);
                                    cached = f.exists();
                                }
                                if (!cached) {
                                    activity.audioCacheService.setItemFlag(fromUri, false);
                                    updated = true;
                                }
                            } else {
                                CacheItem.CacheItemState itemState = cacheItem.state;
                                // An unpinned DOWNLOADED entry whose file exists is flagged; if
                                // the file is gone or caching is disabled, it is reset to NONE.
                                if (itemState == CacheItem.CacheItemState.DOWNLOADED) {
                                    boolean cached = false;
                                    if (autoCache
                                            && activity.audioCacheService != null
                                            && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String filePath = activity.audioCacheService.getPath(fromUri);
                                        File f = new File(filePath);
                                        cached = f.exists();
                                    }
                                    if (cached) {
                                        activity.audioCacheService.setItemFlag(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheItemState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                            if (activity.audioService != null) {
                                CacheItem.CacheItemState itemState = cacheItem.state;
                                // With auto-download on, QUEUED downloadable non-live items start
                                // downloading.
                                if (autoDownload && itemState == CacheItem.CacheItemState.QUEUED) {
                                    boolean isDownloadable = item.isDownloadable() && !item.type.isLiveStream();
                                    if (isDownloadable) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if (itemState == CacheItem.CacheItemState.PLAYING
                                        || itemState == CacheItem.CacheItemState.STREAMING) {
                                    // A PLAYING or STREAMING mark on a row that is not the current
                                    // item is reset to STOPPED.
                                    if (!playlistActive || !isPlaybackItem) {
                                        activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheItemState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                        }
                        // The current item gets STREAMING or PLAYING while playing, or PAUSED
                        // while paused; a stopped service changes nothing.
                        if (playlistActive && isPlaybackItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheItemState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheItemState.PLAYING);
                                }
                                updated = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheItemState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else if (syncPlaylist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // A Boolean telling onPostExecute whether any entry changed.
            return updated;
        }

        @Override
        protected void onPostExecute(Object result) {
            boolean updated = (Boolean) result;
            // A cancelled pass does not touch the UI.
            if (isCancelled()) {
                return;
            }
            // Rows are redrawn only when an entry changed.
            if (updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
