/*
 * Runs an audio playlist screen: it builds or loads a Playlist, shows it in a RecyclerView, and
 * sends play, pause, seek, shuffle and repeat choices to a bound AudioService, while a bound
 * AudioCacheService tracks downloaded copies. Service connections and three local broadcast
 * receivers are set up in onStart and torn down in onStop, and their callbacks feed state back
 * into the seek bar, title, buttons and list rows. Playlists that need expanding go through the
 * PlaylistManager service, whose LOADED or EXPANDED broadcasts swap in the new list and sync it to
 * the player. Shuffle and repeat modes persist in shared preferences, and dialog state survives
 * recreation through the saved Bundle.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.AdapterView;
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
 * The activity is the click listener for every player button and both the item click and context
 * listener for the list adapter, so row taps, long-press menus and control taps all route back
 * into this class.
 */
public class Audioplayer_1591961554_0db9990da4 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextListener {

    /**
     * Filled from the binder's service reference in onServiceConnected and cleared in onDestroy.
     * It is null until binding completes, which is why nearly every use is guarded.
     */
    private AudioService audioService;
    private ServiceConnection playerConnection;
    private AudioServiceReceiver audioReceiver;

    /**
     * Set when cacheConnection connects. When it is null, the download and delete actions fall
     * back to sending startService intents to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;

    /**
     * Each receiver field doubles as a "registered" flag: onStart creates and registers a receiver
     * only when its field is null, and onStop unregisters it and nulls the field again.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * -1 marks "not yet set". onCreate replaces it with AppIdentity.getNameResId, and the share
     * paths pass it to AppIdentity.getName to build the default share message.
     */
    int accentColor = -1;
    private int swatchColor;

    /**
     * Latest cache reconciliation task; onStop cancels it with interruption and drops the
     * reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Together with pendingTrackIndex, records which sound type (1 ringtone, 2 notification, 3
     * alarm) and which row a permission prompt is for. The result callbacks can then finish the
     * job after the system screens return. -1 in both means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;
    private boolean retainingConfig;

    private static boolean enabledFlag = true;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Ids for the managed showDialog, onCreateDialog and onPrepareDialog flow. Showing the
     * progress dialog starts a track-info lookup in onPrepareDialog, and that lookup's result
     * later opens the track info dialog through showTrackInfo.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PROGRESS = 3;

    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * "Audio".toLowerCase() is "audio", so this always yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591961554_0db9990da4_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the share and now-playing line for one item: the title plus any non-empty artist,
     * album and genre in parentheses, then the URI for remote items. When the title is empty, the
     * URI alone is used. The result is always passed through the listening_to format string, so it
     * is never empty even for a null item.
     */
    private String getNowPlayingText(AudioItem item) {

        String nowPlaying = "";

        if (item != null) {

            String name = item.title;

            if (name != null && name.length() > 0) {

                String artist = item.artist;
                String album = item.album;
                String genre = item.genre;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;

                // The bracket is added only when at least one of the three details is non-empty,
                // and the details are joined by ", " in the order artist, album, genre. For
                // example, title "Song" with no artist, album "B" and genre "Pop" gives "Song (B,
                // Pop)", and artist "A" alone gives "Song (A)".
                if (hasArtist || hasAlbum || hasGenre) {

                    name += " (";

                    if (hasArtist) {

                        name += artist;

                        if (hasAlbum) {

                            name += ", " + album;
                        }

                        if (hasGenre) {

                            name += ", " + genre;
                        }
                    } else {

                        if (hasAlbum) {
                            name += album;

                            if (hasGenre) {
                                name += ", " + genre;
                            }
                        } else {

                            if (hasGenre) {
                                name += genre;
                            }
                        }
                    }

                    name += ")";
                }

                nowPlaying = name;

                // For a remote item, the URI follows the title after a single space, for example
                // "Song (A) http-uri".
                if (item.isRemote()) {

                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.uri;
                }
            } else {

                // With no title, the item's URI becomes the whole text; if the URI is also null or
                // empty, nowPlaying stays "" and only the format string's own text remains.
                String source = item.uri;

                if (source != null && source.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * The pending pair is stored before the permission check, so the dialog callbacks and
     * onRequestPermissionsResult can read it later. When storage write permission is missing, the
     * method either shows an explanation dialog (when the platform says a rationale is due) or
     * requests the permission directly, then returns. The sound is then set from
     * onRequestPermissionsResult. When the permission is already held, the sound is applied right
     * away and the pending pair is cleared.
     */
    private void requestSoundPermission(int requestCode, final int trackIndex) {

        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {

                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Requests with the stored pendingRequestCode, so the
                                        // answer arrives in onRequestPermissionsResult under the
                                        // same 1, 2 or 3 code that selects the sound type there.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1591961554_0db9990da4.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    // Declining, any other button and cancelling the dialog all
                                    // forget the pending request, so a later permission result
                                    // cannot apply a stale row.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;

                                    case DialogInterface.BUTTON_NEUTRAL:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }

            return;
        }

        // Maps the request code to a RingtoneManager type: 1 is ringtone, 2 is notification and 3
        // is alarm. Any other code sets nothing, but the pending pair is still cleared below.
        switch (requestCode) {

            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist file, no older than maxAge
     * milliseconds. The answer arrives in PlaylistManagerReceiver as PLAYLIST_LOADED, which
     * installs the list, or as PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
     */
    private void startPlaylistLoad(long maxAge) {

        Intent manageIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1591961554_0db9990da4_PlaylistManager.class);

        manageIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591961554_0db9990da4_playlist.json");

        manageIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(manageIntent);
    }

    /**
     * Item whose information is being looked up. It is non-null while a lookup is running, is
     * saved as the "GettingTrackInfo" parcelable, and on restore makes onCreate reload the
     * playlist with a zero max age.
     */
    AudioItem trackInfoItem;
    /**
     * True while the track info dialog should be visible. The dialog's OK button and cancel reset
     * it, and onSaveInstanceState and onCreate carry it across recreation.
     */
    boolean showingTrackInfo;

    /**
     * These strings are the text that onPrepareDialog puts into the info dialog's sections; a null
     * or empty value hides that section's heading, divider line and text. showTrackInfo sets
     * artist, album and year to "", so those sections show only when restored values differ.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view. It is captured in onSaveInstanceState,
     * reapplied after the description text is set, and reset to 0 for each new dialog.
     */
    int trackInfoScrollY;

    /**
     * The running lookup task. Cancelling the progress dialog and onDestroy both cancel it, and
     * showTrackInfo clears it when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Source URI that isNewBadHtml compares against: a live stream whose URI equals this value
     * skips the HTML fetch and shows plain info. It is restored from the Bundle, and the volatile
     * modifier makes writes visible across threads.
     */
    volatile String lastBadHtml;

    /**
     * Called with a lookup's result. It clears the task and item first, because the lookup is
     * over, then posts the UI work through handler. The handler is created with the activity, so
     * the Runnable runs on the activity's thread, where it removes the progress dialog and opens
     * the info dialog.
     */
    void showTrackInfo(final AudioItem item, final LoadResult result) {

        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {

                removeDialog(DIALOG_PROGRESS);

                String shoutcastInfo;

                // LoadResult.empty() is compared by identity and means "no stream data". In that
                // case only the item's title and description are shown.
                if (result != null && result != LoadResult.empty()) {

                    // Uses the platform line separator rather than a fixed "\n" to join the lines
                    // shown in the dialog.
                    String crlf = System.getProperty("line.separator");

                    // When the stream reports a song title, it goes under the item title after a
                    // blank line; for example, title "Radio" and song "Tune" become "Radio", an
                    // empty line, then "Tune". An empty song title leaves just "Radio".
                    trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + crlf + crlf + result.getSongTitle() : item.title;

                    // Any non-zero status counts as online; only 0 reads as offline.
                    String status = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                    String current = getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                    String peak = getString(R.string.metadata_peak_listeners, result.peakListeners);
                    String max = getString(R.string.metadata_max_listeners, result.maxListeners);
                    String bitrate = getString(R.string.metadata_bitrate, result.bitrate);

                    // The stream section is five lines in fixed order: online state, current and
                    // unique listeners, peak, maximum and bitrate.
                    shoutcastInfo = status + crlf + current + crlf + peak + crlf + max + crlf + bitrate;

                } else {

                    trackInfoTitle = item.title;
                    shoutcastInfo = "";
                }

                // Artist, album and year are cleared here, so a previous item's values cannot leak
                // into this dialog.
                trackInfoShoutcast = shoutcastInfo;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;

                // Each newly shown info dialog starts scrolled to the top.
                trackInfoScrollY = 0;

                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);

                isNewBadHtml(item.uri);
            }
        });
    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        // On connect, it takes the service from the binder, refreshes the player views, and
        // reconciles playlists. An empty service list receives this screen's list; an equal list
        // replaces this screen's instance with the service's, so both share the current index and
        // state. Any pending autoplay then starts.
        this.playerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder serviceBinder) {

                ServiceBinder binder = (ServiceBinder) serviceBinder;
                audioService = (AudioService) binder.serviceRef.get();
                serviceBound = true;

                updateServiceState();

                if (audioService != null) {

                    if (isPlayingCurrentPlaylist()) {

                        // When the service is paused on this list, the blinker that toggles the
                        // current-time view is stopped.
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {

                            if (statusBlinker != null) {
                                statusBlinker.stop();
                            }
                        }
                    }
                }

                if (playlist != null && audioService != null) {

                    Playlist servicePlaylist = audioService.getPlaylist();

                    // A service with no list, or an empty one, takes this screen's playlist and
                    // starts from position 0 without auto-resume.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {

                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                    } else if (playlist.isSamePlaylist(servicePlaylist)) {

                        // Adopting the service's own instance keeps the highlighted row and the
                        // playing track in step, and the adapter is pointed at that same instance.
                        playlist = servicePlaylist;

                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }

                    // An explicit AutoPlayTrack index from the launching intent wins and is
                    // consumed once; otherwise a pending autoplay starts the first track. Both are
                    // cleared so a reconnect does not play again.
                    if (autoPlayTrack >= 0) {

                        playTrackAt(autoPlayTrack);

                        autoPlayTrack = -1;
                        autoPlayPending = false;

                    } else if (autoPlayPending) {

                        playTrackAt(0);

                        autoPlayPending = false;
                    }
                }

                // The icons are refreshed here because getShuffleMode and getRepeatMode can fall
                // back to the service's modes.
                updateShuffleIcon(getShuffleMode());
                updateRepeatIcon(getRepeatMode());
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {

                serviceBound = false;
            }
        };

        // On connect, it selects the cache data file, prefetches this screen's cache file, and
        // starts reconciling rows against the cache. The sync runs only after this point because
        // CacheSyncTask does nothing while audioCacheService is null.
        this.cacheConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder serviceBinder) {

                ServiceBinder binder = (ServiceBinder) serviceBinder;
                audioCacheService = (AudioCacheService) binder.serviceRef.get();
                cacheBound = true;

                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService.prefetchCache("Audioplayer_1591961554_0db9990da4_cache.dat");
                startCacheSync();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {

                // Losing the cache service also drops cacheHelper, and onStart will bind again
                // because cacheBound is false.
                cacheBound = false;
                cacheHelper = null;
            }
        };

        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1591961554_0db9990da4_activity_title);

        // The player controls live in a ViewStub. With the inflated id set to NO_ID, the inflated
        // layout keeps its own root id, and the stub is hidden if inflation yields nothing.
        ViewStub removableControls = findViewById(R.id.music_controls);

        if (removableControls != null) {

            removableControls.setLayoutResource(R.layout.music_controls);
            removableControls.setInflatedId(ViewStub.NO_ID);
            View inflatedView = removableControls.inflate();

            if (inflatedView == null) {

                removableControls.setVisibility(View.GONE);
            }
        }

        // The button fields may already hold views, so each is looked up only when null and wired
        // only when found, which lets layouts omit any control.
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

        ImageButton previousButton = findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }

        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleModeButton = findViewById(R.id.indicator_shuffle);
        if (shuffleModeButton != null) {
            shuffleModeButton.setOnClickListener(this);
        }

        ImageButton repeatModeButton = findViewById(R.id.indicator_repeat);
        if (repeatModeButton != null) {
            repeatModeButton.setOnClickListener(this);
        }

        // The layout must contain the recycler view, because it is used without a null check.
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = AppIdentity.getNameResId(this);
        }

        // True when a track-info lookup was in progress before recreation; it forces the playlist
        // load below to accept only a fresh file.
        boolean refreshPlaylist = false;

        if (state != null) {

            // The Bundle keys read here match those written in onSaveInstanceState, including the
            // "LastBad7Html" key.
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            lastBadHtml = state.getString("LastBad7Html");

            trackInfoItem = state.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                refreshPlaylist = true;
            }
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

            // A restored status line is shown right away, so the title does not flash the no-track
            // text before the service connects.
            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These restore whether the refresh spinner was pending and whether the menu needs a
            // refresh item; onCreateOptionsMenu reads both.
            refreshSpinning = state.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = state.getBoolean("NeedRefreshAction");

            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        if (intent != null) {

            // -1 means no track was requested; any index of 0 or more is played once the service
            // connects or the adapter is refreshed.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared so that only an explicit AutoPlayTrack extra starts playback from this screen.
        autoPlayPending = false;

        // When the manager is not already loading: an expandable list is loaded from its saved
        // file; otherwise it is built directly from the four resource arrays.
        if (!Audioplayer_1591961554_0db9990da4_PlaylistManager.isLoading(this)) {

            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1591961554_0db9990da4_track_types,
                    R.array.Audioplayer_1591961554_0db9990da4_track_files
            );

            if (playlistExpandable) {

                refreshNeeded = true;

                // 86400000 ms is 24 hours. A saved file up to a day old is accepted normally, but
                // when the info dialog is showing or a lookup was in progress the limit is 0,
                // which asks for a fresh load.
                long maxAge = !showingTrackInfo && !refreshPlaylist ? 86400000L : 0L;

                startPlaylistLoad(maxAge);

            } else {

                // A fixed list is built locally with the saved shuffle and repeat modes and this
                // class's name as owner, then handed to the adapter right away, with no manager
                // round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1591961554_0db9990da4/playlist_11";

                Playlist.PlaylistExpander resourceExpander = expander.fromResources(
                        this,
                        R.array.Audioplayer_1591961554_0db9990da4_track_files,
                        R.array.Audioplayer_1591961554_0db9990da4_track_titles,
                        R.array.Audioplayer_1591961554_0db9990da4_track_descriptions,
                        R.array.Audioplayer_1591961554_0db9990da4_track_types
                );
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();

                playlist = resourceExpander.build();

                refreshPlaylistAdapter();
            }

        } else {

            // While the manager is still loading, only a fresh start recomputes refreshNeeded and
            // playlistExpandable; a recreated activity keeps the values restored from the Bundle.
            if (state == null) {
                refreshNeeded = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1591961554_0db9990da4_track_types,
                        R.array.Audioplayer_1591961554_0db9990da4_track_files
                );
                playlistExpandable = refreshNeeded;
            }

            // If the manager is mid-expansion, the spinner is requested; when the menu does not
            // exist yet, showRefreshProgress defers it through refreshSpinning.
            if (Audioplayer_1591961554_0db9990da4_PlaylistManager.isExpanding(this)) {

                showRefreshProgress();
            }
        }

        // Hardware volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdHelper.load();

        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the tints from the toolbar theme, because no toolbar
        // swatch colour is known yet.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdHelper.load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share action is pinned to the toolbar with its icon when enabled, and removed from
        // the menu otherwise.
        if (showShareAction) {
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

        // The refresh item is kept only for expandable playlists. If a spinner was requested
        // before the menu existed, it is shown now that refreshMenuItem is available.
        if (refreshNeeded) {

            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {

            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Ticks the submenu entries that match the current modes. Any shuffle mode other than
     * SEQUENTIAL ticks "on", and any repeat mode outside the three known ones ticks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);

        if (shuffleMode != null) {

            SubMenu shuffleModes = shuffleMode.getSubMenu();

            if (shuffleModes != null) {

                int shuffleId;

                switch (getShuffleMode()) {

                    case SEQUENTIAL:
                        shuffleId = R.id.shuffle_mode_off;
                        break;

                    case SHUFFLE:
                    default:
                        shuffleId = R.id.shuffle_mode_on;
                        break;
                }

                MenuItem selectedMode = shuffleModes.findItem(shuffleId);

                if (selectedMode != null) {
                    selectedMode.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);

        if (repeatMode != null) {

            SubMenu repeatModes = repeatMode.getSubMenu();

            if (repeatModes != null) {

                int repeatId;

                switch (getRepeatMode()) {

                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;

                    case OFF:
                    default:
                        repeatId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem selectedRepeat = repeatModes.findItem(repeatId);

                if (selectedRepeat != null) {
                    selectedRepeat.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.refresh:

                // The scroll position is saved first, so the list returns to the same row once the
                // expanded playlist replaces the adapter's data.
                saveListIndex();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;

            case R.id.goto_current_track:
                String noCurrentTrackMessage = getString(R.string.no_current_track);
                Toast.makeText(this, noCurrentTrackMessage, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The share text comes from the service when it has a track: its now-playing text
            // (skipped when it is the no-track placeholder), plus the URI for remote items.
            // Without a service track, it comes from the playlist's current item; if both give
            // nothing, it names the app instead.
            case R.id.share:

                String title = "";

                if (audioService != null && audioService.hasTrack()) {

                    String trackTitle = audioService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        title += getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.isRemote()) {

                        if (title.length() > 0) {
                            title += " ";
                        }

                        title += currentItem.uri;
                    }

                } else if (playlist != null && playlist.getCurrentIndex() != -1) {

                    title = getNowPlayingText(playlist.getCurrentItem());
                }
                if (title.length() == 0) { // provide a default message
                    String appName = AppIdentity.getName(this, accentColor);
                    title = getString(R.string.listening_to, appName);
                }
                String message = title;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;

            // Repeat options need a playlist and count as handled only then. The shuffle options
            // leave handled false, so super also receives those ids.
            case R.id.repeat_mode_off:

                if (playlist != null) {

                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }

                break;
            case R.id.repeat_mode_single:

                if (playlist != null) {

                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_all:

                if (playlist != null) {

                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;

            case R.id.shuffle_mode_off:

                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);

                break;

            case R.id.shuffle_mode_on:

                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);

                break;

            // Stopping is requested through the service's stop action intent rather than a direct
            // call; the id still counts as handled when no service is bound.
            case R.id.stop:
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Routes the player buttons. Play and pause go to the service as action intents. Previous and
     * next go to the service only when it is playing this screen's list, and otherwise move the
     * local list's cursor and redraw. The shuffle and repeat indicators step through their modes.
     */
    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        int id = view.getId();

        // Play always hands this screen's list to the service and starts from position 0 at the
        // list's current index, or at 0 when there is no list.
        if (id == R.id.play) {

            if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
            }

        } else if (id == R.id.pause) {

            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }

        } else if (id == R.id.stop) {

            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }

        } else if (id == R.id.prev) {

            // When the service plays this list, it moves the track itself. Otherwise only the
            // local cursor moves, with no playback, and the rows are redrawn to show the new
            // current row.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }

            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

        } else if (id == R.id.next) {

            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }

            if (playlist != null) {
                playlist.next(Playlist.AdvanceCause.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

        } else if (id == R.id.indicator_shuffle) {

            // The shuffle indicator toggles between the two modes and toasts the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

        } else if (id == R.id.indicator_repeat) {

            // The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
            // with a toast at each step.
            switch (getRepeatMode()) {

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

    /**
     * SEQUENTIAL resets the shuffle drawable and uses the dimmed tint; SHUFFLE keeps the drawable
     * and uses the active tint. An unknown mode gets the dimmed tint and returns early.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {

        ImageButton button = findViewById(R.id.indicator_shuffle);

        if (button == null) {
            return;
        }

        int tint;

        switch (mode) {

            case SEQUENTIAL:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                tint = inactiveTint;
                break;

            case SHUFFLE:
                tint = activeTint;
                break;

            default:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                return;
        }

        button.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable, while OFF and ALL_TRACKS use the plain repeat
     * drawable. Only OFF is dimmed; both repeating modes end with the active tint applied through
     * SRC_IN.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {

        ImageView view = findViewById(R.id.indicator_repeat);

        if (view == null) {
            return;
        }

        int tint;

        switch (mode) {

            case OFF:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                tint = inactiveTint;
                break;

            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                tint = activeTint;
                break;

            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                tint = activeTint;
                break;

            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                return;
        }

        view.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Applies the mode to both the local and the service playlist. The service list is reshuffled
     * only when its order differs from the freshly shuffled local list, which keeps the two orders
     * matched when they are the same list. The mode is then persisted and optionally toasted.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {

        if (playlist != null) {

            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {

            servicePlaylist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE && !(playlist != null && servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {

                // commit writes synchronously, so the saved mode is on disk before any later
                // getShuffleMode reads it.
                editor.putString(KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {

            showToast(message);
        }
    }

    /**
     * The saved preference wins. Because getSavedShuffleMode substitutes SEQUENTIAL for a missing
     * key, the playlist and service fallbacks apply only when getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {

        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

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
     * Same lookup order as getShuffleMode: saved value first (OFF when the key is missing), then
     * the playlist, then the service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {

        Playlist.RepeatMode repeatMode = getSavedRepeatMode();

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
     * The stored string is written by setShuffleMode through mode.name(), so valueOf reads it back
     * as the same constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {

        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(KEY_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {

        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    /**
     * Repeat mode goes to the service first and then to the local list, then is persisted under
     * KEY_REPEAT_MODE and optionally toasted.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {

            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {

                editor.putString(KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {

            showToast(message);
        }
    }

    /**
     * A single Toast is reused and only its text changes, so quick repeated taps replace the
     * message instead of queueing several toasts.
     */
    private void showToast(String message) {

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

    /**
     * A fixed, named preferences file holds shuffle and repeat modes. The list scroll position
     * uses getPreferences(0) instead, which is this activity's own file.
     */
    private SharedPreferences getPrefs() {

        return getSharedPreferences("com.ixlerel.dev6517.app784465.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Scrolls to the saved first row, or to row 0 when nothing was saved.
     */
    private void restoreListIndex() {

        SharedPreferences prefs = getPreferences(0);

        if (prefs != null) {

            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row; -1, meaning no row is fully visible, is stored as 0. The
     * playlist's playback state name and current index are saved alongside it.
     */
    private void saveListIndex() {

        if (layoutManager != null) {

            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(0);

            if (prefs != null) {

                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {

                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // bindPending blocks a second bind while the first is still connecting; onServiceConnected
        // then sets serviceBound.
        if (!this.serviceBound && !this.bindPending) {

            this.bindPending = true;

            Intent intent = new Intent("com.ixlerel.dev6517.app784465.audio.action.START", null, this, AudioService.class);

            intent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);

            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            // cacheBound takes bindService's return value, so a failed bind leaves it false and
            // the next onStart tries again.
            this.cacheBound = bindService(new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.START", null, this, AudioCacheService.class),
                    this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioReceiver == null) {

            // Registers for the player's state, text, position, track and error broadcasts through
            // the local broadcast manager, so only this app's broadcasts arrive.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6517.app784465.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {

            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {

            // All five PlaylistManager outcomes are routed to PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // The views are synced with whatever state exists now; if the service is not bound yet,
        // this shows the stopped, no-track layout until onServiceConnected runs.
        updateServiceState();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

        // The list position is saved on every pause, so restoreListIndex can return to it when the
        // adapter is rebuilt.
        saveListIndex();

        retainingConfig = false;
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Only expandable playlists refresh on return. A list left EXPANDED by the manager is
        // expanded again; a SAVED one is reloaded if its file is under 24 hours old.
        if (playlistExpandable) {

            AdHelper.refresh();

            PlaylistStatus playlistStatus =
                    Audioplayer_1591961554_0db9990da4_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {

                expandPlaylist();

            } else if (playlistStatus == PlaylistStatus.SAVED) {

                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        // The current playlist is handed to the manager for saving, unless a save is already
        // running.
        if (playlistExpandable && !Audioplayer_1591961554_0db9990da4_PlaylistManager.isSaving(this)) {

            savePlaylist();
        }

        // The teardown order matters: the sync task is cancelled before unbinding, because it
        // reads audioCacheService and audioService from another thread.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // The player connection is unbound even while its bind is only pending, because
        // bindService registered the connection in both cases.
        if (this.serviceBound || this.bindPending) {

            this.unbindService(playerConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.cacheBound) {
            this.unbindService(cacheConnection);
            this.cacheBound = false;
        }
        // The blinker is stopped so it does not keep toggling the time view while the screen is
        // hidden.
        if (statusBlinker != null) {
            statusBlinker.stop();
        }

        if (this.audioReceiver != null) {

            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {

            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {

            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // The cached views are dropped so the next updateServiceState or setTrackTitle looks them
        // up again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    @Override
    public void onDestroy() {

        // Any running info lookup is cancelled before super.onDestroy, so its callback does not
        // reach a destroyed activity.
        if (trackInfoTask != null) {

            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * The sound is applied only when the first result is a grant, using the row index stored when
     * the request began. Every code, including declined ones, clears the pending pair afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the system write-settings screen: once the setting is allowed, the same
        // sound request continues into the storage permission step; if it is still refused, the
        // pending pair is dropped.
        if (requestCode == REQUEST_CODE_WITE_SETTINGS_PERMISSION) {

            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestSoundPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retainingConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog and status state under the keys that onCreate reads back. The scroll position
     * is captured only while the info dialog is showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {

        super.onSaveInstanceState(state);

        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        state.putBoolean("NeedRefreshAction", refreshNeeded);

        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {

        super.onRestoreInstanceState(state);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * -1 means no swatch colour; otherwise the player bar takes the swatch as its background. The
     * value colour is passed on as the active tint.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int valueColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout playerBar = findViewById(R.id.music_controls);
            if (playerBar != null) {
                playerBar.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(valueColor);
    }

    /**
     * The active tint comes from the toolbar theme's text colour when valueColor is -1, and from
     * valueColor otherwise. The inactive tint is a dimmed version of it when a toolbar theme
     * exists. Shuffle and repeat start dimmed here, and updateShuffleIcon and updateRepeatIcon
     * later set their tint from the current mode.
     */
    private void applyThemeColors(int valueColor) {
        if (valueColor == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                activeTint = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
            }
        } else {
            activeTint = valueColor;
        }
        inactiveTint = activeTint;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            inactiveTint = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, themeResId), activeTint);
        }
        // playback controls
        ImageView playButton = findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeTint);
        }
        TextView currentTime = findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeTint);
        }
        ImageView previous = findViewById(R.id.prev);
        if (previous != null) {
            previous.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTotalTime = findViewById(R.id.time_total);
        if (trackTotalTime != null) {
            trackTotalTime.setTextColor(activeTint);
        }
    }

    // DIALOGS

    @Override
    protected Dialog onCreateDialog(int id) {

        // Managed dialogs are created once per id and reused, so the info view inflated here is
        // also kept in trackInfoView for onPrepareDialog and onSaveInstanceState to reach.
        Dialog dialog;

        switch (id) {

            case DIALOG_TRACK_INFO:

                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {

                                // Both OK and cancel mark the dialog as closed, so a recreated
                                // activity does not show it again.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dlg) {

                                showingTrackInfo = false;
                            }
                        })
                        .create();

                break;

            case DIALOG_PROGRESS:

                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                // Cancelling the progress dialog stops the lookup and removes the dialog, so the
                // next showDialog creates a fresh one.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        if (trackInfoTask != null) {

                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;

                            removeDialog(DIALOG_PROGRESS);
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
     * Runs on every showDialog. For the info dialog it fills the title, or a no-title text, and
     * then five sections. Each section's heading, divider line and text are visible only when its
     * string is non-empty. For the progress dialog it starts the lookup.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {

            case DIALOG_TRACK_INFO:

                if (this.showingTrackInfo && this.trackInfoView != null) {

                    TextView title = this.trackInfoView.findViewById(R.id.title_text);

                    if (title != null) {
                        title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View heading;
                    View line;
                    TextView text;

                    heading = this.trackInfoView.findViewById(R.id.artist_heading);
                    line = this.trackInfoView.findViewById(R.id.artist_line);
                    text = this.trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (text != null) {

                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = this.trackInfoView.findViewById(R.id.album_heading);
                    line = this.trackInfoView.findViewById(R.id.album_line);
                    text = this.trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (text != null) {

                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = this.trackInfoView.findViewById(R.id.year_heading);
                    line = this.trackInfoView.findViewById(R.id.year_line);
                    text = this.trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {

                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (text != null) {

                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    text = this.trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (text != null) {

                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = this.trackInfoView.findViewById(R.id.description_heading);
                    line = this.trackInfoView.findViewById(R.id.description_line);
                    text = this.trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);

                        if (text != null) {

                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            // The scroll is restored in a posted Runnable so it runs after the new
                            // description has been laid out; scrolling earlier could be clamped to
                            // the old height.
                            final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);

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

                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }
                }

                break;

            case DIALOG_PROGRESS:

                // Three lookup paths: a live stream fetches HTML from its URI unless that URI
                // equals lastBadHtml; an asset reads tags from its file descriptor; anything else
                // asks for cache status. Each path reports back through a listener that ends in
                // showTrackInfo.
                final AudioItem item = trackInfoItem;

                if (item != null) {

                    boolean useScraper = item.type.isLiveStream();

                    if (useScraper) {

                        if (isNewBadHtml(item.uri)) {

                            trackInfoItem = item;

                            HtmlFetchTask htmlTask = new HtmlFetchTask(new Audioplayer_1591961554_0db9990da4$LoadListener(this, item));
                            trackInfoTask = htmlTask;
                            htmlTask.execute(new String[]{item.uri});

                        } else {

                            // When the HTML fetch is skipped, LoadResult.empty() makes
                            // showTrackInfo show only the title and description.
                            showTrackInfo(item, LoadResult.empty());
                        }

                    } else {

                        trackInfoItem = item;

                        DialogCallback listener = new Audioplayer_1591961554_0db9990da4$TrackInfoHandler(this, item);

                        if (item.isAsset()) {

                            AssetInfoLoader assetLoader = new AssetInfoLoader(listener);
                            trackInfoTask = assetLoader;

                            try {

                                String fileName = item.uri;
                                String assetFolder = playlist != null ? playlist.folder : null;

                                // The asset path joins the playlist folder and the file name. For
                                // example, folder "audio" and uri "a.mp3" give "audio/a.mp3",
                                // while a null or empty folder leaves just "a.mp3".
                                String assetPath = assetFolder != null && !"".equals(assetFolder)
                                        ? assetFolder + "/" + fileName : fileName;

                                AssetFileDescriptor fd = getAssets().openFd(assetPath);
                                assetLoader.execute(new AssetFileDescriptor[]{fd});

                            } catch (IOException e) {
                                e.printStackTrace();

                                trackInfoTask = null;
                                trackInfoItem = null;

                                if (handler != null) handler.post(new Audioplayer_1591961554_0db9990da4$ShowTrackWithoutInfo(this, item));
                            }

                        } else {

                            CacheStatusTask statusTask = new CacheStatusTask(listener);
                            trackInfoTask = statusTask;
                            statusTask.execute(new String[]{item.uri});
                        }
                    }

                } else {

                    // With no item to look up, an error Runnable is posted instead.
                    if (handler != null) handler.post(new Audioplayer_1591961554_0db9990da4$ShowTrackInfoError(this));
                }

                break;
            default:
        }
    }

    /**
     * A null source is never "new", so it cannot trigger a fetch.
     */
    private boolean isNewBadHtml(String source) {

        return source != null && !source.equals(this.lastBadHtml);
    }

    /**
     * True only when the cache service is bound, the name is non-empty, and a file with that name
     * exists in the cache directory.
     */
    private boolean isCachedFileAvailable(String fileName) {

        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /** Starts the pass that reconciles the rows' cache entries; onStop cancels it. */
    private void startCacheSync() {
        // The task reads the activity's fields directly through this reference, which is set
        // before execute starts the background work.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Reconciles each playlist row's cache entry with the files on disk and the player's state,
     * off the main thread. doInBackground returns whether any entry changed, and onPostExecute
     * redraws the rows only then and only if the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1591961554_0db9990da4 activity;

        @Override
        protected Object doInBackground(Object[] items) {

            boolean changed = false;
            Playlist syncPlaylist = activity.playlist;

            if (syncPlaylist != null && activity.audioCacheService != null) {

                // When caching is disabled, "exists" below is always false, so pinned entries lose
                // their flag and downloaded entries reset to NONE.
                boolean cleanupEnabled = CacheSettings.isCacheEnabled();
                boolean prefetchEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {

                    // When the service plays a different list, AudioItem.empty() becomes the
                    // comparison item, so no row matches and every PLAYING or STREAMING row is
                    // marked STOPPED.
                    boolean playingThis = syncPlaylist.isSamePlaylist(activity.audioService.getPlaylist());

                    AudioItem current = playingThis ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    // The loop checks isCancelled on each pass, so onStop's cancel ends it between
                    // rows.
                    for (int i = 0, size = syncPlaylist.size(); i < size && !isCancelled(); i++) {

                        AudioItem item = syncPlaylist.getItem(i);

                        if (item != null) {

                            String uri = item.uri;
                            boolean same = item.matches(current);

                            if (activity.audioCacheService.contains(uri)) {

                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                // A pinned entry whose file is gone, or whose caching is off,
                                // loses its flag.
                                if (cacheItem.pinned) {

                                    boolean exists = cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName);

                                    if (!exists) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }

                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {

                                    boolean exists = cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName);

                                    if (exists) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheItemState state = cacheItem.state;

                                // With auto-download on, queued remote entries start downloading.
                                // Live streams are skipped because they have no fixed file.
                                if (prefetchEnabled && state == CacheItem.CacheItemState.QUEUED) {

                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }

                                } else if (state == CacheItem.CacheItemState.PLAYING || state == CacheItem.CacheItemState.STREAMING) {

                                    if (!playingThis || !same) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The row the service is on gets STREAMING, PLAYING or PAUSED from the
                            // live player state. Any other state continues without marking a
                            // change.
                            if (playingThis && same) {

                                if (activity.audioService.isPlaying()) {

                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.PLAYING);
                                    }

                                } else if (activity.audioService.isPaused()) {

                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.PAUSED);

                                } else {

                                    continue;
                                }

                                changed = true;
                            }
                        }
                    }

                } else {

                    // With no player bound, only pinned and downloaded entries are reconciled. The
                    // continue statements skip rows that need no update, so changed is set only
                    // when an entry was written.
                    for (int i = 0, size = syncPlaylist.size(); i < size && !isCancelled(); i++) {

                        AudioItem item = syncPlaylist.getItem(i);

                        if (item != null) {

                            String uri = item.uri;

                            if (activity.audioCacheService.contains(uri)) {

                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                if (cacheItem.pinned) {

                                    boolean exists = cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!exists) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                    } else {
                                        continue;
                                    }

                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {

                                    boolean exists = cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!exists) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.NONE);
                                    } else {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    }

                                } else {

                                    continue;
                                }

                                changed = true;
                            }
                        }
                    }
                }

            } else if (syncPlaylist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The Boolean from doInBackground is unboxed here.
            Boolean changed = (Boolean) result;

            if (!isCancelled() && changed && activity.recyclerView != null) {

                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * The parameter means "playing". It is forced false unless the service plays this list, so
     * pause shows only for this list's active playback and play shows otherwise.
     */
    private void updatePlayPauseButtons(boolean visible) {

        visible = visible && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restarts the blinker and makes the time view visible, so each new state begins with the time
     * shown.
     */
    private void resetStatusBlink() {

        if (statusBlinker != null && currentTimeView != null) {

            statusBlinker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also records the text in statusText, which onSaveInstanceState saves and updateServiceState
     * and the receiver compare against the no-track string.
     */
    private void setTrackTitle(String text) {

        statusText = text;

        if (trackTitleView == null) {

            trackTitleView = findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The view is looked up lazily and cached; onStop does not clear totalTimeView or
     * currentTimeView, unlike trackTitleView and seekBar.
     */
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
     * Moves the local cursor, then plays only when the adapter has an item at that index and a
     * service is bound. The whole list goes to the service with a restart from 0 and no
     * auto-resume. Nulling trackTitleView lets updateServiceState rewrite the title.
     */
    private void playTrackAt(int selectedIndex) {

        if (playlist != null) {

            playlist.setCurrentIndex(selectedIndex);
        }

        AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
        AudioItem selectedItem = adapter != null ? (AudioItem) adapter.getItem(selectedIndex) : null;

        if (selectedItem != null) {

            if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                intent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", selectedIndex);

                startService(intent);

                trackTitleView = null;

                // If the service is not bound yet, the play intent is also used to bind, and
                // onServiceConnected refreshes the views instead of updateServiceState.
                if (!serviceBound) {

                    bindPending = true;

                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);

                } else {

                    updateServiceState();
                }
            }
        }
    }

    /**
     * Expansion runs in the PlaylistManager service. A freshly built playlist, with saved modes
     * and this class as owner, is set as the manager's current playlist, and the intent carries
     * the four resource array ids, the JSON file name, and a flag to save after expanding. The
     * spinner then shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives.
     */
    private void expandPlaylist() {

        Intent manageIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1591961554_0db9990da4_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1591961554_0db9990da4/playlist_11";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        Audioplayer_1591961554_0db9990da4_PlaylistManager.setCurrentPlaylist(expander.build());

        manageIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1591961554_0db9990da4_track_files);

        manageIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1591961554_0db9990da4_track_titles);

        manageIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1591961554_0db9990da4_track_descriptions);

        manageIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1591961554_0db9990da4_track_types);

        manageIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591961554_0db9990da4_playlist.json");

        manageIntent.putExtra(
                "com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(manageIntent);

        showRefreshProgress();
    }

    /**
     * When the service plays this list, the seek bar is enabled with the track duration as its
     * max, the times and title are filled, the ticker starts if playing, and touch seeking is
     * wired. In every other case, including no service, the controls reset to 0:00 and the
     * no-track title, and the rows are redrawn.
     */
    private void updateServiceState() {

        seekBar = findViewById(R.id.seekbar);

        if (seekBar != null) {

            if (audioService != null) {

                if (isPlayingCurrentPlaylist()) {

                    seekBar.setEnabled(true);

                    if (audioService.hasTrack()) {

                        int duration = audioService.getDuration();

                        seekBar.setMax(duration);

                        // The title is rewritten only when the view has not been fetched yet, no
                        // text is set, or the placeholder is showing, so an error or status line
                        // set elsewhere is kept.
                        if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {

                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }

                        int position = audioService.getCurrentPosition();

                        String currentTime;

                        // The service returns -1 when no position is known, which shows as
                        // progress 0 and "0:00"; a missing duration likewise shows "0:00".
                        if (position != -1) {

                            seekBar.setProgress(position);
                            currentTime = TimeFormatter.format(position);

                        } else {

                            seekBar.setProgress(0);
                            currentTime = "0:00";
                        }

                        setCurrentTimeText(currentTime);

                        duration = audioService.getDuration();
                        String totalTime;

                        if (duration != -1) {
                            totalTime = TimeFormatter.format(duration);
                        } else {
                            totalTime = "0:00";
                        }

                        setTotalTimeText(totalTime);

                        if (audioService.isPlaying()) {

                            // The ticker is posted to the seek bar after 1000 ms and reposts
                            // itself each second while playback continues.
                            seekBar.postDelayed(progressTicker, 1000L);
                        }

                    } else {

                        seekBar.setProgress(0);
                    }

                    // Only user drags seek, and only while the service still plays this list;
                    // programmatic setProgress calls have fromTouch false and are ignored here.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

                            if (fromTouch && audioService != null) {

                                if (isPlayingCurrentPlaylist()) {

                                    audioService.seekTo(progress);
                                }

                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                        }
                    });

                    updatePlayPauseButtons(audioService.isPlaying());

                    return;
                }
            }

            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);

            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");

            setTrackTitle(getString(R.string.no_track));

            resetStatusBlink();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates the adapter on first use or points the existing one at the new list, then restores
     * the scroll position. A pending autoplay starts only when the service is stopped, or paused
     * on another list, so it never interrupts this list's own paused track. For example,
     * AutoPlayTrack 2 with the service stopped plays row 2, and the index is consumed either way.
     */
    private void refreshPlaylistAdapter() {

        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {

            RecyclerView.Adapter adapter = new AudioListAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1591961554_0db9990da4);

            recyclerView.setAdapter(adapter);

        } else {

            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

            if (adapter != null) {

                adapter.setPlaylist(playlist);
            }
        }

        restoreListIndex();

        if (playlist != null && audioService != null) {

            if (autoPlayTrack >= 0) {

                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {

                    playTrackAt(autoPlayTrack);
                }

                autoPlayTrack = -1;

            } else {

                if (!autoPlayPending) {
                    return;
                }

                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {

                    playTrackAt(0);
                }
            }

            autoPlayPending = false;
        }
    }

    @Override
    public void onItemClick(int index) {

        // Negative indexes, which the adapter may report for positions no longer in the list, are
        // ignored.
        if (index < 0) return;

        playTrackAt(index);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The menu group id selects the action in onContextItemSelected, and the item id carries the
     * row index. Groups are 6 for track info, 1 ringtone (only on devices with telephony), 2
     * notification, 3 alarm and 4 share, each behind its enabled flag.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {

        if (playlist != null && playlist.isValidIndex(index)) {

            AudioItem selectedItem = playlist.getItem(index);

            if (selectedItem != null) {

                String title = selectedItem.title;

                menu.setHeaderTitle(title);

                menu.add(6, index, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The row index travels as the menu item id, set in onCreateItemContextMenu.
        int index = item.getItemId();

        if (index != AdapterView.INVALID_POSITION) {

            switch (item.getGroupId()) {

                case 6:

                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {

                            // trackInfoItem must be set before showDialog, because onPrepareDialog
                            // for the progress dialog reads it to start the lookup.
                            trackInfoItem = selectedItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }

                    break;

                // Group 11 downloads a remote, non-live track and then plays it. The play intent
                // names the track, playlist and manager, and carries a PendingIntent that reloads
                // the saved playlist file, so the service can rebuild the list before playing.
                case 11:

                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {

                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(). PendingIntents that differ only in extras are
                            // treated as the same, so the distinct codes keep the reload and play
                            // intents separate.
                            int requestCode = RequestCodes.next();

                            Playlist currentPlaylist = playlist;
                            String title = selectedItem.title;

                            Intent playIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);

                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_ID", currentPlaylist.id);
                            }

                            playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1591961554_0db9990da4_PlaylistManager.getActionPrefix());

                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TITLE", title);
                            }

                            Intent loadIntent = Audioplayer_1591961554_0db9990da4_PlaylistManager.createLoadIntent(
                                    this, "Audioplayer_1591961554_0db9990da4_playlist.json");

                            playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                            if (autoPlayIntent != null) {

                                if (audioCacheService != null) {

                                    audioCacheService.startDownload(selectedItem.uri, false, true, autoPlayIntent);

                                } else {

                                    // Without a bound cache service, the download is requested
                                    // through a DOWNLOAD intent carrying the URI, the autoplay
                                    // flag and the PendingIntent.
                                    Intent intent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", selectedItem.uri);
                                    intent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT", autoPlayIntent);

                                    startService(intent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();

                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Group 12 downloads a remote, non-live track without playing it, directly when
                // the cache service is bound and by intent otherwise.
                case 12:

                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {

                            if (audioCacheService == null) {

                                Intent service = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", selectedItem.uri);
                                service.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false);
                                startService(service);

                            } else {

                                audioCacheService.downloadFile(selectedItem.uri);
                            }
                        }
                    }
                    break;

                // Group 13 cancels a download, and only through a bound cache service.
                case 13:

                    if (playlist != null && audioCacheService != null) {

                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {

                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15:

                    playTrackAt(index);

                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Groups 16 and 17 pause or stop only when the row is the current track of the
                // list the service is playing; other rows are ignored.
                case 16:

                    if (audioService != null && playlist != null) {

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {

                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);

                            Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;

                case 17:

                    if (audioService != null && playlist != null) {

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {

                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);

                            Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;

                // Group 18 restarts the current track from 0 and resets the row's stored cache
                // size to 0; for any other row only the size is reset. The rows are redrawn when
                // something changed.
                case 18:

                    if (audioService != null && playlist != null) {

                        boolean didChange = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {

                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemKey(index), 0);
                            }

                            didChange = true;

                        } else if (audioCacheService != null) {

                            audioCacheService.setItemSize(playlist.getItemKey(index), 0);
                            didChange = true;
                        }

                        if (didChange) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Group 19 deletes the cached file for the row, directly or through a DELETE
                // intent.
                case 19:

                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {

                            if (audioCacheService == null) {

                                Intent service = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", selectedItem.uri);
                                startService(service);

                            } else {

                                audioCacheService.deleteCachedFile(selectedItem.uri);
                            }
                        }
                    }
                    break;

                // Groups 1 to 3 first secure the system write-settings permission, then the
                // storage permission; the pending pair carries the request through both system
                // screens.
                case 1:

                    if (ringtoneEnabled) {

                        if (!canWriteSettings()) {
                            requestWriteSettingsPermission(1, index);
                        } else {
                            requestSoundPermission(1, index);
                        }
                    }

                    break;

                case 2:

                    if (notificationEnabled) {

                        if (!canWriteSettings()) {
                            requestWriteSettingsPermission(2, index);
                        } else {
                            requestSoundPermission(2, index);
                        }
                    }

                    break;

                case 3:

                    if (alarmEnabled) {

                        if (!canWriteSettings()) {
                            requestWriteSettingsPermission(3, index);
                        } else {
                            requestSoundPermission(3, index);
                        }
                    }

                    break;

                // Group 4 shares the row's now-playing text as plain text, with toasts when there
                // is no list or no item at the index.
                case 4:

                    if (shareEnabled) {

                        Intent intent = null;

                        if (playlist != null) {

                            AudioItem selectedItem = playlist.getItem(index);

                            if (selectedItem != null) {

                                String title = getNowPlayingText(selectedItem);

                                if (title.length() == 0) { // provide a default message
                                    String appName = AppIdentity.getName(this, accentColor);
                                    title = getString(R.string.listening_to, appName);
                                }

                                String message = title;

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);

                            } else {

                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }

                        } else {

                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {

                            startActivity(intent);
                        }
                    }

                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;

        } else {

            return super.onContextItemSelected(item);
        }
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, a non-live track, and
     * telephony when the type is a ringtone, with a toast for each failure. It then asks
     * SetRingtoneService to do the work with the item, the playlist folder and the sound type;
     * that service's replies arrive at SetRingtoneReceiver.
     */
    private void setAsSound(int selectedIndex, int type) {

        if (hasExternalStorage()) {

            if (playlist != null) {

                AudioItem selectedItem = playlist.isValidIndex(selectedIndex) ? playlist.getItem(selectedIndex) : null;

                if (selectedItem != null) {

                    boolean isStreaming = selectedItem.type.isLiveStream();

                    if (isStreaming) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {

                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {

                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {

            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when a service is bound and its list is the same playlist as this screen's.
     */
    private boolean isPlayingCurrentPlaylist() {

        if (audioService != null) {

            return playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return false;
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so it reports true.
     */
    private boolean canWriteSettings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * Stores the pending pair, then offers to open the system screen that lets this package change
     * settings. The answer comes back in onActivityResult under
     * REQUEST_CODE_WITE_SETTINGS_PERMISSION.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {

        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev6517.app784465"));
                                startActivityForResult(intent, REQUEST_CODE_WITE_SETTINGS_PERMISSION);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * The same click listener serves OK and Cancel, and the which argument tells them apart;
     * dismissing the dialog goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * A missing TelephonyManager counts as telephony being present; only a phone type of NONE
     * reports false.
     */
    private boolean hasTelephony() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean hasExternalStorage() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Callers pass only the three RingtoneManager types used in this class; any other value
     * throws.
     */
    private String getSoundTypeName(int type) {

        int nameRes;

        switch (type) {

            case RingtoneManager.TYPE_ALARM:
                nameRes = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                nameRes = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                nameRes = R.string.ringtone;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(nameRes);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The spinner replaces the refresh item's icon as its action view, and refreshSpinning is
     * cleared because the request has been met.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            refreshSpinning = false;
        } else {
            // remembered until the options menu exists
            refreshSpinning = true;
        }
    }

    /**
     * Restores the refresh icon and drops any deferred spinner request.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        refreshSpinning = false;
    }

    /**
     * The list is handed to the manager through its static current-playlist slot before the SAVE
     * intent starts, because the intent carries only the file name.
     */
    private void savePlaylist() {

        Intent savePlaylistIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1591961554_0db9990da4_PlaylistManager.class);

        savePlaylistIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591961554_0db9990da4_playlist.json");

        Audioplayer_1591961554_0db9990da4_PlaylistManager.setCurrentPlaylist(playlist);

        startService(savePlaylistIntent);
    }

    /**
     * Carries the player's position into a replacement list and then gives that list to the
     * service. A different list returns early, as the existing comment explains. When the
     * service's current index still holds its current item, that index is kept; otherwise the item
     * is searched by identity, then by URI. For example, with service index 3 holding the playing
     * item, the new list becomes current at 3.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {

        if (audioService != null && newPlaylist != null) {

            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {

                Playlist.prepare();

                // When the service holds a different list than this screen and the new list is not
                // the same one either, the method returns without calling setPlaylist, so the
                // service keeps its own list. When the service already holds the new list itself,
                // the index search is skipped and only the playback state carries over.
                if (servicePlaylist != newPlaylist) {

                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // keep the track the service is on as the current one in the new list
                    int trackIndex = servicePlaylist.getCurrentIndex();

                    // -1 from both searches leaves the new list's own current index unchanged,
                    // because isValidIndex rejects it below.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {

                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The playback state is copied whenever the service had a list, so rows render the
                // same play or pause state after the swap.
                newPlaylist.playbackState = audioService.getState();
            }

            // The service receives the new list even when it had none before, with a restart
            // position of 0.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Updates the player views from service broadcasts. Every broadcast is ignored unless the
     * service plays this screen's list, so another list's events never change this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {

                return;
            }

            if ("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED".equals(action)) {

                String value = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);

                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(value);

                switch (state) {

                    // Preparing shows the new title and the pause button, restarts the blink, and
                    // zeroes the seek bar and time.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        resetStatusBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        break;

                    // Stopped zeroes the seek bar and time, shows play, and blanks the title
                    // unless it is already the no-track text. The seek bar is looked up again
                    // because onStop may have cleared it.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        resetStatusBlink();

                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {

                            setTrackTitle("");
                        }

                        break;

                    // Playing runs a full updateServiceState, which also starts the one-second
                    // progress ticker.
                    case Playing:

                        updateServiceState();

                        updatePlayPauseButtons(true);

                        resetStatusBlink();

                        break;

                    // Paused shows play and stops the blinker, so the time view stays as it was.
                    case Paused:

                        updatePlayPauseButtons(false);

                        if (statusBlinker != null) {
                            statusBlinker.stop();
                        }

                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so the current row's status indicator
                // follows playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED".equals(action)) {

                if (seekBar != null) {

                    int position = intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);

                    setCurrentTimeText(TimeFormatter.format(position));
                }

            } else if ("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String title = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.NOW_PLAYING_TEXT");

                if (title != null && title.length() != 0) {

                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {

                        title = "";
                    }

                } else {

                    title = getString(R.string.no_track);
                }

                setTrackTitle(title);

            } else if ("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6517.app784465.broadcast.ERROR".equals(action)) {

                // Error messages replace the track title; a missing message changes nothing.
                String error = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE");

                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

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
     * Installs playlists that the manager loaded or expanded, falls back to expanding when loading
     * failed, and hides the spinner when expansion ends or fails.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            PlaylistStatus status;

            boolean samePlaylist;

            if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before the playlist field is replaced: true when a service is bound and
                // has no list, or holds the same list as the one being replaced.
                samePlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                // The modes are read before the swap, so the loaded list takes the saved modes
                // rather than whatever its file stored.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1591961554_0db9990da4_PlaylistManager.getCurrentPlaylist();

                boolean playlistPrepared = loadedPlaylist != null;

                if (playlistPrepared) {

                    playlist = loadedPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // syncServicePlaylist runs first so the new list carries the service's current
                    // index and state before the adapter shows it.
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // A loaded list is saved back to its file through the manager; an expanded
                    // list is not saved here, because expandPlaylist already asked the manager to
                    // save after expanding.
                    savePlaylist();

                    // The service is given the new instance directly, so both sides share one
                    // object after the swap.
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }

                    startCacheSync();

                    updateServiceState();

                    if (audioService != null) {

                        if (isPlayingCurrentPlaylist()) {

                            if (audioService.getState() == AudioService.PlaybackState.Paused) {

                                if (statusBlinker != null) {
                                    statusBlinker.stop();
                                }
                            }
                        }
                    }
                }

            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // A missing or too-old saved file falls back to expanding the playlist from its
                // resource arrays.
                expandPlaylist();

            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                samePlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expandedPlaylist = Audioplayer_1591961554_0db9990da4_PlaylistManager.getCurrentPlaylist();

                boolean playlistPrepared = expandedPlaylist != null;

                if (playlistPrepared) {

                    playlist = expandedPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }

                    startCacheSync();
                }

                // The spinner is hidden even when the manager had no playlist to hand over.
                hideRefreshProgress();

            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591961554_0db9990da4.PlaylistManager.broadcast.ERROR".equals(action)) {

                // Only ERROR_EXPANDING acts, by hiding the spinner; other status values are read
                // and ignored.
                String statusString = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS");

                if (statusString != null) {
                    status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Preference keys used by setShuffleMode and setRepeatMode and read back by the saved-mode
     * getters; they live in the file named in getPrefs.
     */
    private final static String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private final static String KEY_REPEAT_MODE = "REPEAT_MODE";
    protected static final int REQUEST_CODE_WITE_SETTINGS_PERMISSION = 50;

    private int lastRotation = -1;

    /**
     * Track index from the launching intent, or -1 for none; it is consumed by the first autoplay
     * that fires.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;

    private boolean playlistExpandable;

    /**
     * serviceBound is true after onServiceConnected; bindPending is true between bindService and
     * that callback. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    private boolean cacheBound;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private CacheController cacheHelper;

    /**
     * Starting tints used until applyThemeColors replaces them from the theme or the toolbar
     * swatch.
     */
    private int activeTint = -0x20000001;
    private int inactiveTint = -0x20000001;

    /**
     * The refresh item is null when the menu has no refresh action or has not been created yet.
     * refreshSpinning remembers a spinner request for that case, and refreshNeeded decides whether
     * the refresh action is kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    private boolean refreshNeeded;

    /**
     * This screen's playlist. It may be replaced by the service's instance in onServiceConnected
     * or by a manager broadcast, so code reads it at the time of each call.
     */
    private Playlist playlist;

    /**
     * Created with the activity, so Runnables posted to it run on the activity's thread;
     * showTrackInfo and the lookup paths use it to return from background work.
     */
    private final Handler handler = new Handler();
    /**
     * Moves the seek bar and time text once per second. It stops rescheduling itself when the
     * service is gone, the seek bar is null (as after onStop), or playback is no longer playing.
     */
    private Runnable progressTicker = new Runnable() {

        @Override
        public void run() {

            if (audioService == null) {

                return;
            }

            if (seekBar != null) {

                int position = audioService.getCurrentPosition();

                if (position != -1) {

                    seekBar.setProgress(position);

                    setCurrentTimeText(TimeFormatter.format(position));

                } else {

                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {

                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Last text given to setTrackTitle; it survives recreation through the Bundle and is compared
     * against the no-track string.
     */
    private String statusText;
    private boolean statusVisible = false;

    /**
     * Each blinker tick flips the current-time view between visible and invisible; statusVisible
     * holds the value for the next tick.
     */
    private BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {

            if (currentTimeView != null) {

                currentTimeView.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);

                statusVisible = !statusVisible;
            }
        }
    });

    /**
     * Created lazily by showToast and reused for every later message.
     */
    private Toast toast = null;

}
