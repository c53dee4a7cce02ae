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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Audioplayer_1591962475_9a77f29a6a extends AndromoActivity implements
        View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ItemContextListener
{

    /**
     * Name of the SharedPreferences file that holds the shuffle and repeat modes; getPrefs opens
     * it. This is separate from getPreferences, which holds the list scroll position and the saved
     * player state.
     */
    private static final String PREFS_AUDIO_ACTIVITY_KEY = "com.ixlerel.dev6517.app784465.AudioActivity";

    /**
     * Both keys store an enum constant's name(); the load methods parse it back with valueOf, so
     * any other string stored here would make valueOf throw IllegalArgumentException.
     */
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * Request code for the system write-settings screen; onActivityResult only resumes the pending
     * ringtone request when it sees this code.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    private static boolean enabledByDefault = true;
    /**
     * Used by isParentReachable to decide whether a parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    /**
     * Last toolbar colour received in onToolbarSwatchReady; it is applied as the background of the
     * music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Several paths
     * compare it with the no_track string to decide whether the title may be overwritten, and it
     * is saved in the instance state as "StatusText".
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; it is not cleared on
     * disconnect, so most callers check for null instead of checking serviceBound.
     */
    private AudioService audioService;
    /**
     * Non-null only between onStart and onStop; the null check in onStart keeps the receiver from
     * being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Takes the return value of bindService in onStart and is set true again on connection; onStop
     * unbinds only when it is true.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The most recent cache sync pass; onStop cancels it so the background loop stops touching the
     * activity's fields.
     */
    private Audioplayer_1591962475_9a77f29a6a.CacheSyncTask cacheSyncTask;
    private View trackInfoView; // as set in onCreateDialog()
    /**
     * Scroll offset of the track info dialog, read from its ScrollView in onSaveInstanceState and
     * applied again when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the text the track info dialog (id 2) shows; setTrackInfo fills
     * them, and they survive configuration changes through the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched: set before showDialog(3), cleared when the result is
     * shown, the fetch fails or the progress dialog is cancelled, and saved under
     * "GettingTrackInfo".
     */
    AudioItem pendingAudioItem;
    /**
     * Background loader currently fetching track info; the progress dialog's cancel listener and
     * onDestroy cancel it.
     */
    TrackInfoTask pendingMetadataTask;
    /**
     * Marked volatile because background loaders may touch it; isNewHtml compares a live stream's
     * uri with it, and it is saved under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays have to be expanded by the playlist manager service; it
     * turns on saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or list refresh starts playback at track 0; onCreate
     * sets it false and each consumer clears it after use.
     */
    private boolean refreshOnResume;
    /**
     * Set while the system retains a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, or null when refresh is not shown or the menu has not been built
     * yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation was requested before refreshMenuItem existed;
     * onCreateOptionsMenu starts it once the item is there.
     */
    private boolean progressRunning;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean refreshNeeded;
    /**
     * True while the track info dialog should be shown; the dialog's OK and cancel handlers clear
     * it.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. onServiceConnected may replace it with the service's own
     * instance, after which both share one object.
     */
    private Playlist playlist;
    private CacheController pendingCacheItem;
    /**
     * These views are looked up lazily on first use; onStop nulls seekBar and trackTitleView so
     * they are found again after the activity returns.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means unset; onCreate stores the value from AppIdentity.getNameResId, which the share
     * paths pass to AppIdentity.getName.
     */
    int themeColor = -1;
    /**
     * Request pending across permission dialogs: 1 ringtone, 2 notification, 3 alarm, each with
     * the list index it applies to, and -1 in both fields when nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused so quick mode toggles replace its text instead of queuing new toasts.
     */
    private Toast toast = null;
    /**
     * ARGB colours with an alpha of 0xdf over white; applyThemeColors replaces both, and iconTint
     * becomes a dimmed form of toolbarIconColor used for inactive indicators.
     */
    private int toolbarIconColor = 0xdfffffff;
    private int iconTint = 0xdfffffff;
    /**
     * serviceBound turns true only on connection, while bindRequested turns true as soon as
     * bindService is called; checking both in onStart avoids a second bind while a connection is
     * still pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which entries the row context menu offers and which of its selections are
     * acted on.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareMenuShown = true;
    /**
     * Blink phase for the paused time display, flipped on each blink tick.
     */
    private boolean timeBlinkOn = false;
    /**
     * Created while the activity is constructed, so posted work runs on the main thread;
     * showTrackInfo relies on this to touch dialogs from loader callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int mScreenRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1; it is consumed once,
     * by whichever of onServiceConnected or refreshList gets to it first.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to the audio service; the connect callback reconciles the activity's playlist
     * with the service's and then starts any autoplay that was deferred.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes out of the binder's serviceRef; the result may be null, which the
            // checks below allow for.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Draws the playback bar from the service's state straight away, before any playlist
            // reconciliation.
            refreshPlaybackUi();
            // A service paused on this same playlist shows a blinking time, as the Paused
            // broadcast would.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            // keep the activity playlist and the service playlist in sync
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty playlist, the activity adopts that
                // instance when it is the same playlist; otherwise the activity's playlist is
                // handed to the service.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Sharing one object means index and mode changes made through either side
                        // are seen by the other.
                        playlist = servicePlaylist;
                        // resumePosition and auto-resume are reset on every hand-off in this
                        // class, not only here.
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist or an empty one, so the activity's playlist
                    // becomes the service's.
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }

                // The intent's autoplay track takes priority over refreshOnResume; both are reset
                // so each fires only once per start.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshOnResume = false;
                } else if (refreshOnResume) {
                    playTrackAt(0);
                    refreshOnResume = false;
                }
            }
            // Done last so the indicators reflect the playlist that was finally chosen.
            updateModeIndicators();
        }

        // Only the flag is cleared; audioService keeps its last reference and bindRequested stays
        // set, so onStop still unbinds.
        @Override public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service; on connect it selects the cache files and starts a sync
     * pass, which needs audioCacheService to be non-null.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetchCache("Audioplayer_1591962475_9a77f29a6a_cache.dat");
            // Started only after the files are selected, so the pass reads the selected cache.
            startCacheSync();
        }

        @Override public final void onServiceDisconnected(ComponentName name) {
            // Clears the pending cache item together with the bound flag.
            cacheBound = false;
            pendingCacheItem = null;
        }
    };

    // toggles the current time text while playback is paused
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        // Runs on each BlinkTimer tick; does nothing until the time view has been looked up.
        @Override public final void run() {
            if (currentTimeView != null) {
                // timeBlinkOn starts false, so the first tick hides the time and each later
                // tick flips it.
                currentTimeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Updates the seek bar and current time once a second and reposts itself only while the
     * service reports playing, so the loop ends on its own when playback stops or pauses;
     * refreshPlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPos = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, so the time reads 0:00.
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posted on the seek bar itself, so the loop also stops once onStop drops
                        // seekBar.
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Second step of setting a system sound: stores the request, then either applies it at once
     * when WRITE_EXTERNAL_STORAGE is already granted, or asks for the permission, first through a
     * rationale dialog if the system says one should be shown. A permission answer arrives in
     * onRequestPermissionsResult with the same request code and reads pendingItemIndex from here.
     */
    private void requestRingtonePermission(int requestCode, int itemIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The OK button asks for the permission; Cancel, other buttons and dismissal all drop
            // the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the field rather than the parameter; both hold the
                                        // same code unless another request started meanwhile.
                                        ActivityCompat.requestPermissions(Audioplayer_1591962475_9a77f29a6a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        return;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        return;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface di) {
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        });
                // Returns with the pending fields still set, because the permission callback needs
                // pendingItemIndex.
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }
        // Maps request codes to RingtoneManager types, for example context group 2 gives code 2
        // and TYPE_NOTIFICATION; any other code applies nothing.
        switch (requestCode) {
            case 1:
                setAsSystemSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSystemSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSystemSound(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Cleared only after applying, so a later permission callback cannot repeat this request.
        this.pendingRequestCode = -1;
        this.pendingItemIndex = -1;
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not a live stream and, for ringtones only, that the device has
     * telephony; each failure shows its own toast. On success SetRingtoneService receives the
     * item, the playlist folder and the sound type, and reports back by local broadcast.
     */
    private void setAsSystemSound(int index, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    // Live streams have no fixed file to install, so they are refused with the
                    // sound type's name in the message.
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Ringtones need telephony; notification and alarm sounds skip this check.
                    if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_ITEM", audioItem);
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

    /**
     * Turns a RingtoneManager type into its display name: TYPE_RINGTONE (1) gives ringtone,
     * TYPE_NOTIFICATION (2) gives notification_sound and TYPE_ALARM (4) gives alarm_sound; any
     * other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resourceId;
        if (soundType != 4) {
            switch (soundType) {
                case 1:
                    resourceId = R.string.ringtone;
                    break;
                case 2:
                    resourceId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
            }
        } else {
            resourceId = R.string.alarm_sound;
        }
        return getString(resourceId);
    }

    /**
     * True only in the MEDIA_MOUNTED state; read-only and other states count as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
     * milliseconds; callers pass 86400000, one day, or 0 to ask for a fresh load. The outcome
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent intent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.action.LOAD",
                null, Audioplayer_1591962475_9a77f29a6a.this, Audioplayer_1591962475_9a77f29a6a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591962475_9a77f29a6a_playlist.json");
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * True for any non-null string that differs from lastBadHtml; null always gives false.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Needs a bound cache service and a non-empty name, and then checks that the file exists in
     * the cache directory.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /**
     * Builds the share text: the title, then a parenthesised list of artist, album and year,
     * keeping only the ones present, joined by ", ". For example title "Song", artist "A", no
     * album and year "1999" gives "Song (A, 1999)". Remote items get a space and their uri
     * appended. With no title only the uri is used, or an empty string. The text is always wrapped
     * in the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String trackMsg = "";
        if (item != null) {
            String title = item.title;
            String msg;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean validArtist = artist != null && artist.length() > 0;
                boolean validAlbum = album != null && album.length() > 0;
                String separator = ", ";

                boolean validYear = year != null && year.length() > 0;
                // The parentheses appear only when at least one of artist, album or year is
                // present; otherwise the title stands alone.
                if (validArtist || validAlbum || validYear) {
                    msg = title + " (";
                    if (validArtist) {
                        msg += artist;
                        if (validAlbum) {
                            msg += separator + album;
                        }
                        if (validYear) {
                            msg += separator + year;
                        }
                    } else {
                        if (validAlbum) {
                            msg += album;
                            if (validYear) {
                                msg += separator + year;
                            }
                        } else if (validYear) {
                            msg += year;
                        }
                    }
                    msg += ")";
                } else {
                    msg = title;
                }
                // The uri is added after the title text only in the titled branch; an untitled
                // item already shows just its uri.
                if (item.isRemote()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.uri;
                }
            } else {
                // No title: the uri alone, with no parentheses, even when artist or year are set.
                String loc = item.uri;
                if (loc != null && loc.length() > 0) {
                    msg = item.uri;
                } else {
                    msg = "";
                }
            }
            trackMsg = msg;
        }
        // Formats listening_to even when trackMsg is still the empty string.
        return getString(R.string.listening_to, trackMsg);
    }

    /**
     * Only expandable playlists react, and the ad is refreshed only for them. The manager's stored
     * status picks the action: EXPANDED runs the expansion again, SAVED reloads the saved file
     * with a one-day age, and any other status does nothing here.
     */
    @Override protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1591962475_9a77f29a6a_PlaylistManager.readStatus(Audioplayer_1591962475_9a77f29a6a.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Saves the list position and player state every time the activity leaves the foreground.
     */
    @Override public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Marks that the system is keeping an instance across a configuration change; onPause clears
     * the mark.
     */
    @Override public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Every key written here has a matching read in onCreate, so renaming one side breaks the
     * restore.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view, and only while the dialog is
        // showing.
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
        // The pending refresh animation survives rotation, so onCreateOptionsMenu can start it on
        // the new menu item.
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio service with the START action and player type 0,
     * binds the cache service, and registers the local receivers for service state, ringtone
     * results and playlist manager results. Binding completes asynchronously, so the
     * refreshPlaybackUi at the end may still see no service and show the no-track state until
     * onServiceConnected runs.
     */
    @Override public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Skips binding when a connection exists or one is already pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev6517.app784465.audio.action.START", null,
                    Audioplayer_1591962475_9a77f29a6a.this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // The bindService return value is stored, so a bind that failed is not unbound in
            // onStop.
            cacheBound = bindService(new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // AudioServiceReceiver handles these five service broadcast actions.
        if (audioServiceReceiver == null) {
            IntentFilter stateFilter = new IntentFilter("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.ixlerel.dev6517.app784465.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, stateFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // PlaylistManagerReceiver handles the loaded, not-loaded, saved, expanded and error
        // results of loadPlaylist, expandPlaylist and savePlaylistToFile.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Shows whatever service state is already known; the connection callback repeats this once
        // the service is bound.
        refreshPlaybackUi();
    }

    /**
     * Reverses onStart: saves an expandable playlist, cancels the cache sync, unbinds both
     * services, unregisters the receivers and drops cached views, so no callback reaches a stopped
     * activity.
     */
    @Override public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // No save while the manager is already saving or expanding, so two writes of the
            // playlist file cannot overlap.
            if (!Audioplayer_1591962475_9a77f29a6a_PlaylistManager.isSavingOrExpanding(Audioplayer_1591962475_9a77f29a6a.this)) {
                savePlaylistToFile();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds even when only a bind was requested and the connection has not arrived yet.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        stopTimeBlink();
        // Nulling these makes the next setTrackTitle or refreshPlaybackUi look them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * SHUFFLE tints the current icon with the full toolbar colour; SEQUENTIAL and any other value
     * reset the shuffle drawable and use the dimmed iconTint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton indicator = findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's playlist and
     * shuffles them when the mode is SHUFFLE. The service copy is reshuffled only when
     * hasSameOrder says it differs from the activity's, or when the activity has no playlist. The
     * mode is then drawn on the indicator, stored in preferences and optionally announced in a
     * toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);

        // commit writes synchronously, so the getShuffleMode calls that follow read the new value.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        // The menu paths pass null, so only the indicator button shows a toast.
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Checks the radio entry that matches the current modes: SEQUENTIAL shows shuffle off and
     * anything else shows on; ONE_TRACK and ALL_TRACKS pick their own entries and any other mode
     * shows repeat off.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleGroup = menu.findItem(R.id.shuffle_mode);
        if (shuffleGroup != null) {
            SubMenu subMenu = shuffleGroup.getSubMenu();
            if (subMenu != null) {
                MenuItem shuffleItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatGroup = menu.findItem(R.id.repeat_mode);
        if (repeatGroup != null) {
            SubMenu subMenu = repeatGroup.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatItem = subMenu.findItem(id);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * OFF shows the plain repeat icon dimmed, ONE_TRACK the repeat-one icon in full colour, and
     * ALL_TRACKS the plain icon in full colour, since its second setColorFilter call replaces the
     * first.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator = findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and the playlist, redraws the indicator, stores it with a
     * synchronous commit and shows the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Redraws both indicators from the stored modes; used after a playlist is installed or the
     * service connects.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Dispatches row context menu selections: the item id is the track index and the group id the
     * action. Groups 1 to 3 set system sounds through the write-settings step and then the storage
     * permission step; 4 shares; 6 shows track info; 11 downloads then plays; 12 downloads; 13
     * cancels a download; 14 and 15 play; 16 pauses; 17 stops; 18 rewinds; 19 deletes the cached
     * file. Other groups, and an id of -1, go to the superclass.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: // group 1 is ringtone
                    if (ringtoneAllowed) {
                        // On versions before M canWriteSettings is always true, so only the
                        // storage permission step runs.
                        if (canWriteSettings()) {
                            requestRingtonePermission(1, index);
                        } else
                        {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2: // group 2 is notification sound
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(2, index);
                        } else
                        {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3: // group 3 is alarm sound
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(3, index);
                        } else
                        {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4: // group 4 is share
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String msg = buildNowPlayingText(audioItem);
                                // Falls back to a listening_to message with the app name when the
                                // built text is empty.
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to,
                                            AppIdentity.getName(Audioplayer_1591962475_9a77f29a6a.this, themeColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(Audioplayer_1591962475_9a77f29a6a.this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audioplayer_1591962475_9a77f29a6a.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // group 6 is track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            pendingAudioItem = audioItem;
                            // Shows the progress dialog; onPrepareDialog case 3 then starts
                            // loading metadata for pendingAudioItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // group 11 is download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams can be downloaded and
                        // played.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Separate request codes from RequestCodes.next keep the two
                            // PendingIntents distinct, because PendingIntents for the same service
                            // are otherwise matched without regard to their extras.
                            int autoPlayRequestCode = RequestCodes.next();
                            Playlist itemPlaylist = playlist;
                            String title = audioItem.title;
                            Intent autoPlayIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.PLAY", null,
                                    Audioplayer_1591962475_9a77f29a6a.this, AudioService.class);
                            autoPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", index);
                            autoPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                            if (itemPlaylist != null) {
                                autoPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_ID", itemPlaylist.id);
                            }
                            autoPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1591962475_9a77f29a6a_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                autoPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TITLE", title);
                            }
                            // A PendingIntent that asks the playlist manager to load the saved
                            // JSON playlist travels inside the play intent.
                            Intent loadIntent = Audioplayer_1591962475_9a77f29a6a_PlaylistManager.createLoadIntent(
                                    Audioplayer_1591962475_9a77f29a6a.this, "Audioplayer_1591962475_9a77f29a6a_playlist.json");
                            autoPlayIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(Audioplayer_1591962475_9a77f29a6a.this,
                                            RequestCodes.next(), loadIntent, 0));

                            // The play intent is wrapped as a PendingIntent and given to the cache
                            // service as the autoplay intent for when the download ends.
                            PendingIntent followUpIntent = PendingIntent.getService(Audioplayer_1591962475_9a77f29a6a.this,
                                    autoPlayRequestCode, autoPlayIntent, 0);
                            if (followUpIntent != null) {
                                // A bound cache service is called directly; otherwise the same
                                // request goes out as a DOWNLOAD intent with the uri, the autoplay
                                // flag and the follow-up intent.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, followUpIntent);
                                } else {
                                    Intent cacheServiceIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", audioItem.uri);
                                    cacheServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", true);
                                    cacheServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT", followUpIntent);
                                    startService(cacheServiceIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                return true;
                            }
                            // Reached only when PendingIntent.getService returned null.
                            Toast.makeText(Audioplayer_1591962475_9a77f29a6a.this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 12: // group 12 is download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Without a bound cache service the download is started by intent with
                            // autoplay off.
                            if (audioCacheService == null) {
                                Intent cacheDownloadIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheDownloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", audioItem.uri);
                                cacheDownloadIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false);
                                startService(cacheDownloadIntent);
                            } else {
                                audioCacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 13: // group 13 cancels a download
                    // Cancelling needs the bound cache service; there is no intent fallback here.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrackAt(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    return true;
                case 16:
                    // Pauses only when the selected row is the current track of the playlist the
                    // service is playing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18: // group 18 rewinds the item
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // The current track of the service's playlist also seeks to 0; for any
                        // other row only the cache service's stored size for that item key is
                        // reset to 0, and that needs a bound cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemKey(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemKey(index), 0);
                            changed = true;
                        }

                        // The list is redrawn only when something was reset.
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // group 19 deletes the cached file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Without a bound cache service the deletion is sent as a DELETE
                            // intent with the item's uri.
                            if (audioCacheService == null) {
                                Intent cacheClearIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheClearIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", audioItem.uri);
                                startService(cacheClearIntent);
                            } else {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the long-press menu for one row, using the row index as the item id and the group ids
     * that onContextItemSelected dispatches on. An invalid index adds nothing; track info needs a
     * non-null item, and the ringtone entry also needs telephony.
     */
    @Override public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null) {
            if (!playlist.isValidIndex(index)) {
                return;
            }
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (hasTelephony()) {
                    menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * From M on, writing system sounds needs Settings.System.canWrite; earlier versions always
     * allow it.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * First step of setting a system sound: stores the request and, after the user confirms, opens
     * the system write-settings screen for this package with REQUEST_WRITE_SETTINGS. Cancel, other
     * buttons and dismissal drop the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int itemIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingItemIndex = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:com.ixlerel.dev6517.app784465"));
                                startActivityForResult(settingsIntent, REQUEST_WRITE_SETTINGS);
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                return;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * After the settings screen returns, the permission is checked again instead of relying on
     * resultCode; if granted and a request is pending, it continues with the storage permission
     * step, otherwise the pending request is dropped.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    requestRingtonePermission(pendingRequestCode, pendingItemIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Permission results for request codes 1 to 3 apply the matching sound type to
     * pendingItemIndex, since the result does not carry the item. A denied or empty result applies
     * nothing. The pending fields are cleared for every code, including ones passed to the
     * superclass.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * statusText is updated even when the title view cannot be found.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks up the time view once and caches it; the blink timer and stopTimeBlink act on the same
     * cached view.
     */
    private void setCurrentTimeText(String text) {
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

    /**
     * Looks up the seek bar if onStop dropped it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Makes index the playlist's current track, hands the playlist to the service and sends a play
     * intent with the index. The item comes from the adapter, so without an adapter or item
     * nothing plays even though the current index has already moved.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                    Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Dropping the title view makes the next title update look it up again.
            trackTitleView = null;
            // With no connection yet the same intent is used to bind; the playback bar is then
            // drawn in onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * Handles the music control buttons and the two mode indicators; play, pause and stop need the
     * service, while prev and next fall back to moving the list's current track.
     */
    @Override public void onClick(View view) {
        if (view != null) {
            Intent serviceIntent;
            switch (view.getId()) {
                case R.id.play:
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                        serviceIntent = new Intent(audioService.getPlayAction(), null,
                                Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", playlist != null
                                ? playlist.getCurrentIndex() : 0);
                        serviceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                        startService(serviceIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        serviceIntent = new Intent(audioService.getPauseAction(), null,
                                Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        serviceIntent = new Intent(audioService.getStopAction(), null,
                                Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case R.id.prev:
                    // When the service is on this playlist the service changes track; otherwise
                    // only the list's current index moves and the list is redrawn.
                    if (isPlayingThisPlaylist()) {
                        serviceIntent = new Intent(audioService.getPreviousAction(), null,
                                Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                        startService(serviceIntent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Audioplayer_1591962475_9a77f29a6a.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        serviceIntent = new Intent(audioService.getNextAction(), null,
                                Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                        startService(serviceIntent);
                    } else {
                        if (playlist != null) {
                            // A manual advance, as opposed to the end of a track.
                            playlist.next(Playlist.AdvanceCause.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Audioplayer_1591962475_9a77f29a6a.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                    // switches to SEQUENTIAL.
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new
                    // mode.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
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
                    break;
            }
        }
    }

    /**
     * Only compares playlists with isSamePlaylist; it says nothing about whether audio is actually
     * playing.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_AUDIO_ACTIVITY_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored name, defaulting to OFF; valueOf throws IllegalArgumentException for a
     * stored name that is not a RepeatMode constant.
     */
    private Playlist.RepeatMode loadRepeatModePref() {
        Playlist.RepeatMode ordinal = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String aOrdinal = prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            ordinal = Playlist.RepeatMode.valueOf(aOrdinal);
        }
        return ordinal;
    }

    /**
     * Stored preference first; the playlist, the service and finally OFF are used only when no
     * preference object is available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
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

    /**
     * Same scheme as the repeat preference, defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode loadShuffleModePref() {
        Playlist.ShuffleMode ordinal = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String aOrdinal = prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            ordinal = Playlist.ShuffleMode.valueOf(aOrdinal);
        }
        return ordinal;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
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
     * Scrolls back to the first row saved by saveListPosition, or to row 0 if none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int currentPosition = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(currentPosition);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible (-1), along with the
     * playlist's playback state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentPosition == -1) {
                currentPosition = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", currentPosition);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item is always shown as an action with the share icon, or removed when sharing is
     * off. The refresh item stays only when refreshNeeded is set, and any animation requested
     * before the menu existed starts now. Control then goes to the superclass overload with the
     * inflater.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuShown) {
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

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Loads the ad after the superclass's delayed-load step.
     */
    @Override public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdHelper.load();
    }

    /**
     * A toolbar colour of -1 leaves the controls background unchanged; the text colour goes to
     * applyThemeColors, which also treats -1 as none.
     */
    @Override protected void onToolbarSwatchReady(int toolbarColor,
            int toolbarTextColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(toolbarTextColor);
    }

    /**
     * Asks the playlist manager to build the playlist from the four track resource arrays and save
     * it to the JSON file afterwards. An empty playlist carrying the fixed id, the current modes
     * and this class name is published first through setCurrentPlaylist. The outcome arrives as
     * PLAYLIST_EXPANDED or an ERROR broadcast, and both stop the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1591962475_9a77f29a6a_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        expander.id = "Audioplayer_1591962475_9a77f29a6a/playlist_16";

        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        Audioplayer_1591962475_9a77f29a6a_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1591962475_9a77f29a6a_track_files);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1591962475_9a77f29a6a_track_titles);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1591962475_9a77f29a6a_track_descriptions);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1591962475_9a77f29a6a_track_types);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591962475_9a77f29a6a_playlist.json");
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Exactly one of play and pause is visible; pause shows only when playing is true and the
     * service is on this playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playingThis = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Starts the pass that reconciles the rows' cache entries; onStop cancels it. */
    private void startCacheSync() {
        // Each call creates a new task and replaces the field, so only the latest pass is
        // cancelled in onStop.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Background pass over the playlist that brings each row's cache record in line with the files
     * on disk, the cache settings and the service's current playback. It reads the activity's
     * playlist and services directly and returns a Boolean that tells onPostExecute whether any
     * row changed and the list needs redrawing.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1591962475_9a77f29a6a activity;

        @Override protected final Object doInBackground(Object[] params) {
            boolean result = false;
            // Reads the playlist once, so a playlist installed during the pass is only handled by
            // the next pass.
            Playlist syncPlaylist = activity.playlist;
            if (syncPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // playing means the service is on this playlist, not that audio is sounding.
                    boolean playing = syncPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service is on another playlist, each item is matched against
                    // AudioItem.empty() instead of the service's item.
                    AudioItem servicePlayingItem = playing ?
                            activity.audioService.getCurrentItem() :
                            AudioItem.empty();

                    int count = syncPlaylist.size();
                    for (int i = 0; i < count; i++) {
                        // Cancellation is checked before each item, so onStop stops the loop
                        // part-way.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = syncPlaylist.getItem(i);
                        if (audioItem != null) {
                            String locationUriString = audioItem.uri;
                            boolean inService = audioItem.matches(servicePlayingItem);
                            if (activity.audioCacheService.contains(locationUriString)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(locationUriString);
                                // bring the saved flag in line with the cached file
                                if (cacheItem.pinned) {
                                    // For example a pinned item whose file was deleted, or with
                                    // caching switched off, is unpinned.
                                    if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(locationUriString, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(locationUriString, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(locationUriString, CacheItem.CacheItemState.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheItemState state = cacheItem.state;
                                // Queued items start downloading only with auto-download on, and
                                // only when downloadable and not live.
                                if (autoDownload && state == CacheItem.CacheItemState.QUEUED) {
                                    if (audioItem.isDownloadable()) {
                                        if (!audioItem.type.isLiveStream()) {
                                            activity.audioCacheService.downloadFile(audioItem.uri);
                                        }
                                    }
                                } else if (state == CacheItem.CacheItemState.PLAYING || state == CacheItem.CacheItemState.STREAMING) {
                                    // only items the service is no longer playing are marked stopped
                                    if (!(playing && inService)) {
                                        activity.audioCacheService.setItemStatus(locationUriString, CacheItem.CacheItemState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The service's current item gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; these writes happen whether or not the item
                            // was already in the cache.
                            if (playing && inService) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(locationUriString, CacheItem.CacheItemState.STREAMING);
                                        result = true;
                                    } else {
                                        activity.audioCacheService.setItemStatus(locationUriString, CacheItem.CacheItemState.PLAYING);
                                        result = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(locationUriString, CacheItem.CacheItemState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                }
                // with no service only the saved state is checked
                else {
                    int count = syncPlaylist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = syncPlaylist.getItem(i);
                        if (audioItem != null) {
                            String locationUriString = audioItem.uri;
                            if (activity.audioCacheService.contains(locationUriString)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(locationUriString);
                                if (cacheItem.pinned) {
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        // A pinned item with its file present is left alone and
                                        // does not count as a change.
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(locationUriString, false);
                                } else {
                                    // Records in any state other than DOWNLOADED are skipped
                                    // without counting as a change.
                                    if (cacheItem.state != CacheItem.CacheItemState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(locationUriString, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(locationUriString, CacheItem.CacheItemState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override protected final void onCancelled() {

        }

        /**
         * Redraws only when the pass completed without cancellation and changed something.
         */
        @Override protected final void onPostExecute(Object param) {
            Boolean result = (Boolean) param;
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Creates the adapter on first use, with this activity as both item click and context
     * listener, or gives the existing adapter the current playlist, and then restores the scroll
     * position. With a playlist and a service, a pending autoplay track or refreshOnResume starts
     * playback, but only when the service is stopped or is paused on a different playlist.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(Audioplayer_1591962475_9a77f29a6a.this,
                    Audioplayer_1591962475_9a77f29a6a.this, Audioplayer_1591962475_9a77f29a6a.this, playlist,
                    R.layout.audio_list_row_audioplayer_1591962475_9a77f29a6a));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isRepeatPlayback = playlist.isSamePlaylist(audioService.getPlaylist());
                // For example a service paused on this same playlist is left alone, so the paused
                // track is not replaced.
                if (audioService.isStopped() || (audioService.isPaused() && !isRepeatPlayback)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!refreshOnResume) {
                    // Nothing to start; refreshOnResume is already false here.
                    return;
                }
                boolean isRepeatPlayback = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isRepeatPlayback)) {
                    playTrackAt(0);
                }
            }
            refreshOnResume = false;
        }
    }

    /**
     * Removes the progress view from the refresh item and clears any pending request for it.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        progressRunning = false;
    }

    // starts the refresh progress now, or once the menu item exists
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            // Clears the flag because the animation is now showing and no later start is needed.
            progressRunning = false;
        } else {
            progressRunning = true;
        }
    }

    /**
     * With the service on this playlist, enables the seek bar and fills maximum, position, total
     * time and, if needed, the title, then starts the progress loop while playing and installs the
     * drag listener. Otherwise everything is reset to the no-track state, blinking stops and the
     * list is redrawn so rows lose their playing state.
     */
    private void refreshPlaybackUi() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when none is shown or it reads no_track, so a
                    // title set by a broadcast, such as an error message, stays.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    String timeText;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTimeText(timeText);

                    int duration = audioService.getDuration();
                    // A duration of -1 shows 0:00.
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is set again on each call; only user drags seek, and only while the
                // service is on this playlist.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                if (fromUser && audioService != null) {
                                    if (isPlayingThisPlaylist()) {
                                        audioService.seekTo(progress);
                                    }
                                    setCurrentTimeText(TimeFormatter.format(progress));
                                }
                            }

                            @Override
                            public final void onStartTrackingTouch(SeekBar bar) {
                            }

                            @Override
                            public final void onStopTrackingTouch(SeekBar bar) {
                            }
                        });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The playlist is handed to the manager through setCurrentPlaylist before the SAVE intent is
     * sent for the manager to write.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.action.SAVE",
                null, Audioplayer_1591962475_9a77f29a6a.this, Audioplayer_1591962475_9a77f29a6a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591962475_9a77f29a6a_playlist.json");
        Audioplayer_1591962475_9a77f29a6a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // hands a newly loaded playlist to the service, carrying over the current track when possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Only a playlist that isSamePlaylist reports as the service's own is handed over; a
        // different playlist returns early without being given to the service. The new list takes
        // the service's current track and playback state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The same instance needs no index transfer, but still takes the state and is set
                // again on the service.
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // If the service's playlist index does not point at the service's current
                    // item, that item is looked up in the new list by equality and then by uri.
                    // For example an item with uri X playing at index 3 of the old list and at
                    // index 5 of the new list gives index 5.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            index = newPlaylist.indexOf(serviceItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * Always returns "audio_event"; callers discard the value.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Class names from a string array resource, used by the base activity for parent lookup.
     */
    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591962475_9a77f29a6a_activity_title);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Uses the shared ParentChecker with the "material" key.
     */
    @Override protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A text colour of -1 means none was given, so the icon colour comes from the toolbar theme if
     * one is set, otherwise the current value stays. iconTint is a dimmed form from the same
     * theme, used by the shuffle and repeat indicators to show an inactive mode. The buttons and
     * texts of the controls bar are then tinted.
     */
    private void applyThemeColors(int toolbarTextColor) {
        if (toolbarTextColor == -1) {
            int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                toolbarIconColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeAttr));
            }
        } else {
            toolbarIconColor = toolbarTextColor;
        }
        iconTint = toolbarIconColor;

        int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            iconTint = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, resId), toolbarIconColor);
        }

        ImageView playIcon = findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon = findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleText = findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(toolbarIconColor);
        }

        TextView currentTimeText = findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(toolbarIconColor);
        }

        ImageView prevIcon = findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextIcon = findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIndicator = findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeText = findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(toolbarIconColor);
        }
    }

    @Override protected void onUserLeaveHint() {
    }

    /**
     * Sets up the controls, list and playlist. The broadcast manager is created first because
     * onStart registers receivers with it. Saved state is restored before the playlist path is
     * chosen, since a restored track info dialog forces a fresh load.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(Audioplayer_1591962475_9a77f29a6a.this);

        setToolbarTitle(R.string.Audioplayer_1591962475_9a77f29a6a_activity_title);

        // setInflatedId(-1) leaves the inflated layout's own id in place; if inflation yields no
        // view the stub is hidden.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Audioplayer_1591962475_9a77f29a6a.this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Audioplayer_1591962475_9a77f29a6a.this);
        }
        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(Audioplayer_1591962475_9a77f29a6a.this);
        }
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(Audioplayer_1591962475_9a77f29a6a.this);
        }

        ImageButton indicator = findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            indicator.setOnClickListener(Audioplayer_1591962475_9a77f29a6a.this);
        }
        indicator = findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            indicator.setOnClickListener(Audioplayer_1591962475_9a77f29a6a.this);
        }

        recyclerView = findViewById(R.id.recycler);

        // changes in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Only set once; the field starts at -1.
        if (themeColor == -1) {
            themeColor = AppIdentity.getNameResId(Audioplayer_1591962475_9a77f29a6a.this);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // An interrupted info fetch also counts as restoring track info.
            if (pendingAudioItem != null) {
                restoringTrackInfo = true;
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
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track should start automatically.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        refreshOnResume = false;
        // With the manager idle: an expandable playlist is loaded from the saved file, and any
        // other playlist is built right here from the resource arrays. With the manager busy, only
        // the flags are worked out on a fresh start and the animation is shown while expanding;
        // the result then arrives by broadcast once onStart registers the receiver.
        if (!Audioplayer_1591962475_9a77f29a6a_PlaylistManager.isLoadingOrExpanding(Audioplayer_1591962475_9a77f29a6a.this)) {
            playlistExpandable = Playlist.isExpandable(Audioplayer_1591962475_9a77f29a6a.this,
                    R.array.Audioplayer_1591962475_9a77f29a6a_track_types,
                    R.array.Audioplayer_1591962475_9a77f29a6a_track_files);
            if (playlistExpandable) {
                // Keeps the refresh item in the options menu.
                refreshNeeded = true;
                // a restored track info dialog forces a fresh load
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1591962475_9a77f29a6a/playlist_16";
                expander = expander.fromResources(Audioplayer_1591962475_9a77f29a6a.this,
                        R.array.Audioplayer_1591962475_9a77f29a6a_track_files,
                        R.array.Audioplayer_1591962475_9a77f29a6a_track_titles,
                        R.array.Audioplayer_1591962475_9a77f29a6a_track_descriptions,
                        R.array.Audioplayer_1591962475_9a77f29a6a_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();

                // The service is usually not connected yet, so refreshList starts no playback here
                // and onServiceConnected handles autoplay.
                playlist = expander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(Audioplayer_1591962475_9a77f29a6a.this,
                        R.array.Audioplayer_1591962475_9a77f29a6a_track_types,
                        R.array.Audioplayer_1591962475_9a77f29a6a_track_files);
            }
            if (Audioplayer_1591962475_9a77f29a6a_PlaylistManager.isExpanding(Audioplayer_1591962475_9a77f29a6a.this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdHelper.load();

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            mScreenRotation = d.getRotation();
        }

        // Applies the theme's colours until onToolbarSwatchReady supplies actual ones.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 is the track info dialog; its inflated view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog whose
     * cancel stops the metadata task and removes the dialog so it is rebuilt next time.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // Track Info
                trackInfoView = LayoutInflater.from(Audioplayer_1591962475_9a77f29a6a.this)
                        .inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Audioplayer_1591962475_9a77f29a6a.this);
                builder.setTitle(R.string.audio_context_menu_track_info);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog infoProgress = new ProgressDialog(Audioplayer_1591962475_9a77f29a6a.this);
                dialog = infoProgress;
                infoProgress.setMessage(getString(R.string.getting_track_info));
                infoProgress.setIndeterminate(true);
                infoProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public final void onCancel(DialogInterface dialog) {
                        if (pendingMetadataTask != null) {
                            pendingMetadataTask.cancel(true);
                            pendingMetadataTask = null;
                            pendingAudioItem = null;
                            // Only runs when a task was pending; otherwise the dialog is dismissed
                            // but not removed.
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields each time it is shown, hiding the heading,
     * divider and text of any empty section. Dialog 3 starts the metadata load for
     * pendingAudioItem.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Track Info
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            // An empty title shows the track_has_no_title text instead.
                            titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                                    trackInfoTitle : getString(R.string.track_has_no_title));
                        }
                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.VISIBLE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.VISIBLE);
                            }
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.GONE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.GONE);
                            }
                            if (artistText != null) {
                                artistText.setVisibility(View.GONE);
                            }
                        }
                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.VISIBLE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.VISIBLE);
                            }
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.GONE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.GONE);
                            }
                            if (albumText != null) {
                                albumText.setVisibility(View.GONE);
                            }
                        }
                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.VISIBLE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.VISIBLE);
                            }
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.GONE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.GONE);
                            }
                            if (yearText != null) {
                                yearText.setVisibility(View.GONE);
                            }
                        }
                        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.GONE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.GONE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setVisibility(View.GONE);
                            }
                        }
                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);

                                // The scroll is posted so it runs after the dialog is laid out;
                                // scrolling earlier would have no effect. Only the description
                                // section restores it.
                                final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public final void run() {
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
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case 3:
                // Track Metadata
                final AudioItem audioItem = pendingAudioItem;
                // Live streams: a uri equal to lastBadHtml skips the fetch and shows the info with
                // an empty result. Assets are read from the APK, and any other item goes through
                // CacheStatusTask by uri.
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // Fetches the stream's page by uri; the listener is built from this
                        // activity and the item.
                        if (isNewHtml(audioItem.uri)) {
                            pendingAudioItem = audioItem;
                            HtmlFetchTask task = new HtmlFetchTask(new Audioplayer_1591962475_9a77f29a6a$LoadListener(this, audioItem));
                            pendingMetadataTask = task;
                            task.execute(new String[]{audioItem.uri});
                            return;
                        }
                        showTrackInfo(audioItem, LoadResult.empty());
                        return;
                    }
                    pendingAudioItem = audioItem;
                    // Both loaders below report to this listener, built from this activity and the
                    // item.
                    DialogCallback listener = new Audioplayer_1591962475_9a77f29a6a$TrackInfoHandler(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoLoader assetLoader = new AssetInfoLoader(listener);
                        pendingMetadataTask = assetLoader;
                        try {
                            String locationUriString = audioItem.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            // For example folder "audio" and uri "a.mp3" open "audio/a.mp3"; a
                            // null or empty folder opens the uri as is.
                            String fileName = audioFolder != null && !"".equals(audioFolder)
                                    ? audioFolder + "/" + locationUriString : locationUriString;
                            assetLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingMetadataTask = null;
                            pendingAudioItem = null;

                            if (handler != null) {
                                handler.post(new Audioplayer_1591962475_9a77f29a6a$ShowTrackWithoutInfo(this, audioItem));
                            }
                            return;
                        }
                    }
                    CacheStatusTask cacheTask = new CacheStatusTask(listener);
                    pendingMetadataTask = cacheTask;
                    cacheTask.execute(new String[]{audioItem.uri});
                    return;
                }
                // No item to fetch for, so an error display is posted instead.
                if (handler != null) {
                    handler.post(new Audioplayer_1591962475_9a77f29a6a$ShowTrackInfoError(this));
                }
                break;
        }
    }

    /**
     * A non-empty result puts the stream's song title under the item title, separated by a blank
     * line, and lists online or offline (status not 0 means online), listeners, peak, maximum and
     * bitrate, one per line. Otherwise the plain title and no stream text are used. Artist, album
     * and year are always cleared; the description comes from the item.
     */
    private void setTrackInfo(AudioItem audioItem, LoadResult result) {
        String shoutcastText;
        // Compares by reference with LoadResult.empty().
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + result.getSongTitle()
                    : audioItem.title;
            shoutcastText = getString(result.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + lineSeparator
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + lineSeparator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Called from the metadata loaders; the pending fields are cleared at once, and the dialog
     * swap is posted to the main-thread handler so it never runs on a loader's thread. Removing
     * dialog 3 before showing dialog 2 replaces the progress dialog with the results.
     */
    void showTrackInfo(final AudioItem audioItem, final LoadResult result) {
        pendingMetadataTask = null;
        pendingAudioItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(audioItem, result);
                    // Each new result starts at the top of the scroll view.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Cancels any metadata fetch so it cannot show a dialog on a destroyed activity.
     */
    @Override public void onDestroy() {
        if (pendingMetadataTask != null) {
            pendingMetadataTask.cancel(true);
            pendingMetadataTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Empty or null messages are ignored; otherwise the one shared toast gets the new text and is
     * shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Audioplayer_1591962475_9a77f29a6a.this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share: {
                // construct a shareable message from the currently playing track or the current list track
                String msg = "";
                // A track in the service gives its now-playing text (unless it reads no_track)
                // plus the uri for remote items; otherwise the list's current item is described;
                // an empty result falls back to the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to,
                            AppIdentity.getName(Audioplayer_1591962475_9a77f29a6a.this, themeColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.refresh:
                // The scroll position is saved before the playlist is rebuilt.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(Audioplayer_1591962475_9a77f29a6a.this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat entries act only when a playlist exists; without one the item goes to
                // the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // Reported as handled even when no service is bound.
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            Audioplayer_1591962475_9a77f29a6a.this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Negative ids are ignored; any other id is played as a list index.
     */
    @Override public final void onItemClick(int id) {
        if (id < 0) {
            return;
        }
        playTrackAt(id);
        getEventName();
        getActivityTitleForAnalytics();
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Needs the cached time view; afterwards the time is made visible again, since a blink may
     * have left it hidden.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by button; the cancel
     * listener covers back and outside touches.
     */
    private void showConfirmDialog(String message, DialogInterface
            .OnClickListener listener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Audioplayer_1591962475_9a77f29a6a.this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(onCancelListener);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // results of setting a sound are not shown
            if ("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies the playlist manager's results: loaded or expanded playlists are installed, a
     * missing saved playlist starts an expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out against the old playlist before it is replaced; a service with no
                // playlist also counts.
                boolean playingThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read from preferences before the new playlist arrives and put onto it,
                // so the stored choice wins over whatever was saved with the playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1591962475_9a77f29a6a_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Hands the playlist to the service only if the service already has the same
                    // playlist, carrying over its current track.
                    syncServicePlaylist(playlist);
                    refreshList();
                    // refresh indicator state after setting the playlist
                    updateModeIndicators();
                    // A loaded playlist is saved straight back to the file.
                    savePlaylistToFile();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    // Every newly installed playlist gets a new cache sync pass.
                    startCacheSync();
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing could be loaded, so the playlist is built anew from resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The expanded branch repeats the loaded one except that it does not save, since
                // the expand request asked the manager to save, and it does not redraw the
                // playback bar.
                boolean playingThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1591962475_9a77f29a6a_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // refresh indicator state after setting the playlist
                    updateModeIndicators();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    startCacheSync();
                }
                // Stops the animation even when no playlist came back.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962475_9a77f29a6a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Ignores every broadcast unless the service is on this playlist. STATE_CHANGED updates the
     * bar for each playback state and redraws the list; POSITION_CHANGED moves the seek bar;
     * NOW_PLAYING_TEXT_CHANGED and ERROR change the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateName = intent
                        .getStringExtra("com.ixlerel.dev6517.app784465.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);

                // The state extra must hold the name of a PlaybackState constant.
                switch (AudioService.PlaybackState.valueOf(playbackStateName)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // The pause button already shows while the track is still preparing.
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // A title other than no_track is blanked; a no_track title is left as it
                        // is.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Redraws the whole bar, which also sets the maximum and starts the
                        // once-a-second progress loop.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // Paused only switches the buttons and starts blinking; the position stays
                        // as it was.
                        startTimeBlink();
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra moves the seek bar to 0.
                    int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev6517.app784465.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text = intent
                        .getStringExtra("com.ixlerel.dev6517.app784465.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; when the service is stopped and a real title is
                // showing, the text is blanked instead of updated.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev6517.app784465.broadcast.ERROR".equals(action)) {
                // The error message replaces the track title; a missing message changes nothing.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
}
