/*
 * Runs a playlist screen: it builds or loads a Playlist, shows it in a RecyclerView, and sends
 * play, pause, stop, next and previous commands to a bound AudioService as start-service intents.
 * A second bound service, AudioCacheService, tracks the download and cache state of each track.
 * CacheSyncTask reconciles that state in the background. onStart binds both services and registers
 * three local broadcast receivers, and onStop undoes all of it, so the service fields are usable
 * only between those two calls. The playlist field is shared with the audio service: when the
 * service already holds an equal playlist the activity adopts the service's object, otherwise it
 * hands its own over. Expandable playlists are loaded, expanded and saved by a separate
 * PlaylistManager service whose broadcasts replace the playlist. Shuffle and repeat choices
 * persist in SharedPreferences and take precedence over the values held by the playlist or the
 * service.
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

import com.ixlerel.dev6517.app784465.AudioService.PlaybackState;
import com.ixlerel.dev6517.app784465.CacheItem.CacheItemState;
import com.ixlerel.dev6517.app784465.Playlist.AdvanceCause;
import com.ixlerel.dev6517.app784465.Playlist.RepeatMode;
import com.ixlerel.dev6517.app784465.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the transport and indicator buttons. It is also the
 * adapter's row-click and row-context-menu listener, so the adapter calls back into onItemClick
 * and onCreateItemContextMenu.
 */
public class Audioplayer_1591962469_94f2fe7b43 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextListener {

	private static boolean debugEnabled = true;
	
	/**
	 * Named preferences file holding REPEAT_MODE and PLAYLIST_MODE. The list scroll position is
	 * kept separately, in the activity-private file returned by getPreferences.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev6517.app784465.AudioActivity";
	/**
	 * File name handed to PlaylistManager for load, save and expand requests, and to
	 * buildLoadIntent for the download-and-play flow.
	 */
	private static final String PLAYLIST_FILE_NAME = "Audioplayer_1591962469_94f2fe7b43_playlist.json";
	/**
	 * Id given to every PlaylistExpander this class builds, so playlists from resources and from
	 * expansion carry the same id.
	 */
	private static final String PLAYLIST_CACHE_KEY = "Audioplayer_1591962469_94f2fe7b43/playlist_15";
	
	/**
	 * Selected in the cache service as soon as the cache connection is established.
	 */
	private static final String AUDIO_CACHE_FILE_NAME = "audio_cache.dat";

	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * queries it.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	protected RecyclerView recyclerView;
	
	protected LinearLayoutManager layoutManager;
	
	private Playlist playlist;

	private SeekBar seekBar;
	
	private TextView timeCurrentView;
	
	private TextView timeTotalView;
	
	private TextView trackTitleView;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	private BroadcastReceiver audioServiceReceiver;

	private BroadcastReceiver ringtoneReceiver;
	
	private BroadcastReceiver playlistReceiver;
	
	/**
	 * Runs when the bind from onStart or playTrack completes. It reconciles the activity's
	 * playlist with the service's, then consumes any pending auto-play request.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is expected to be a ServiceBinder; whatever serviceRef yields is stored
			// as is, and later steps null-check audioService.
			audioService = (AudioService) ((ServiceBinder)binder).serviceRef.get();
			serviceBound = true;
			
			// Controls are refreshed before the playlist reconciliation, so they first reflect
			// whatever the service was already playing.
			updatePlayerControls();

			// A service found paused on this playlist resumes the blinking time label that marks
			// the paused state.
			if (audioService != null && isActivePlaylist() && audioService.getState() == PlaybackState.Paused) {
				startTimeBlink();
			}

			if (playlist != null && audioService != null) {
				// if the service has no playlist then give it this one, otherwise if it
				// already plays this playlist then adopt the service's copy.
				Playlist servicePlaylist = audioService.getPlaylist();
				// A service playlist with zero items is treated like having none, so the
				// activity's playlist is handed over instead.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// Adopting the service's object keeps the current index, shuffle order and
						// playback state in step with what is actually playing; both sides then
						// mutate one instance.
						playlist = servicePlaylist;

						// resumePosition 0 and autoResume false stop the service from jumping to a
						// remembered offset on the next play request.
						audioService.resumePosition = 0;
						audioService.setAutoResume(false);

						AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(
									servicePlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.resumePosition = 0;
					audioService.setAutoResume(false);
				}
				
				// An explicit AutoPlayTrack index from the launching intent wins over
				// autoPlayPending. Both flags are cleared after use so a later reconnect does not
				// start playback again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else {
					if (autoPlayPending) {
						playTrack(0);
						autoPlayPending = false;
					}
				}
			}
			
			// The stored preference normally wins here; the playlist or service value is only used
			// when no preferences object is available.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};
	
	/**
	 * Binds the cache service; its connect callback starts the first cache sync, which needs
	 * audioCacheService to be set.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder)binder).serviceRef.get();
			cacheBound = true;
			
			// File selection and prefetch come before startCacheSync so the sync pass reads
			// entries from the selected cache.
			audioCacheService.selectFile(AUDIO_CACHE_FILE_NAME);
			audioCacheService.prefetchCache("Audioplayer_1591962469_94f2fe7b43_cache.dat");
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// Dropped so nothing keeps using a controller of a disconnected cache service.
			cacheController = null;
		}
	};
	
	/**
	 * Each tick toggles the current-time label. timeBlinkVisible flips after it is
	 * applied, so visible and hidden alternate.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				if (timeBlinkVisible) timeCurrentView.setVisibility(View.VISIBLE);
				else timeCurrentView.setVisibility(View.INVISIBLE);
				timeBlinkVisible = !timeBlinkVisible;
			}
		}
	});
	
	private LocalBroadcastManager localBroadcastManager;
	
	private AudioService audioService;
	
	private AudioCacheService audioCacheService;

	private CacheController cacheController;
	
	private CacheSyncTask cacheTask;

	private MenuItem refreshMenuItem;
	
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and applied by
	 * onPrepareDialog after recreation.
	 */
	int trackInfoScrollY;
	
	/**
	 * The trackInfo strings are filled by populateTrackInfo, survive recreation through the saved
	 * bundle, and drive which sections onPrepareDialog shows; an empty or null string hides its
	 * section.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched while the progress dialog (id 3) is up. It is saved under
	 * GettingTrackInfo so a recreated activity resumes the fetch, and it is cleared when the
	 * result is shown.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * The running info loader, cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Uri for which no track info should be fetched again; isNewHtml compares against it. It is
	 * volatile so a write from another thread is visible to the UI thread.
	 */
	volatile String lastBadHtml;

	private boolean cacheBound;

	/**
	 * Request to play track 0 once both the playlist and the service are available; it is checked
	 * in onServiceConnected and refreshList.
	 */
	private boolean autoPlayPending;

	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Set when the refresh spinner was requested before the menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean refreshPending;

	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog (id 2) is open; its OK and cancel handlers reset it.
	 */
	boolean showingTrackInfo;

	/**
	 * True when the track types and files mark the playlist as expandable. The playlist then comes
	 * from PlaylistManager rather than from the resource arrays, and onStop saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	
	/**
	 * Track index from the AutoPlayTrack extra; -1 means no auto-play.
	 */
	private int autoPlayTrack = -1;
	
	/**
	 * Last text shown as the track title. It is saved across recreation and compared against the
	 * no_track string to decide whether the title may be overwritten.
	 */
	private String statusText;

	/**
	 * Both colours are replaced by applyThemeColors in onCreate. accentColor is the dimmed tint
	 * used for inactive shuffle and repeat indicators.
	 */
	private int accentColor = 0xdfffffff;

	private int textColor = 0xdfffffff;

	/**
	 * Name resource id resolved once in onCreate, used for the share text fallback.
	 */
	int appIdentity = -1;

	/**
	 * serviceBinding blocks a second bindService while one is pending. onStop unbinds when either
	 * flag is set, so a bind that never connected is still released.
	 */
	private boolean serviceBound = false;

	private boolean serviceBinding = false;

	/**
	 * One Toast is reused so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private Toast toast = null;
	
	/**
	 * Flags that decide which context menu entries are added and whether the matching selections
	 * act.
	 */
	private boolean showRingtoneMenu = true;
	
	private boolean showNotificationMenu = true;
	
	private boolean showAlarmMenu = true;

	private boolean showShareMenu = true;

	private boolean showShareAction = true;

	/**
	 * Toggled by each blinkTimer tick; stopTimeBlink forces the label visible regardless of this
	 * value.
	 */
	private boolean timeBlinkVisible = false;
	
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Ringtone request (codes 1 to 3) and track index carried across the permission dialogs and
	 * system screens; -1 means nothing pending.
	 */
	private int pendingRingtoneType = -1;
	
	private int pendingTrackIndex = -1;

	private int toolbarColor;
	
	/**
	 * Refreshes the seek bar and time label, then reposts itself every 1000 ms only while the
	 * service reports playing, so the loop ends by itself on pause or stop. A position of -1 shows
	 * 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) return;
			if (seekBar != null) {
				int currentTime = audioService.getCurrentPosition();
				if (currentTime != -1) {
					seekBar.setProgress(currentTime);
					setCurrentTime(
							TimeFormatter.format(currentTime));
				}
				else {
					seekBar.setProgress(currentTime);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The controls are inflated from a stub, and listeners are attached only to the buttons
		// the layout actually provides.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		// set the title displayed in the action bar
		setToolbarTitle(R.string.Audioplayer_1591962469_94f2fe7b43_activity_title);

		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the id declared in its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) playButton.setOnClickListener(this);
		
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) pauseButton.setOnClickListener(this);
	
		ImageButton prevButton = findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);

		ImageButton nextButton = findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);

		ImageButton shuffleIndicator = findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) shuffleIndicator.setOnClickListener(this);
		
		ImageButton repeatIndicator = findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) repeatIndicator.setOnClickListener(this);

		// Becomes true when track info was showing or being fetched before recreation; it then
		// selects a max age of 0 for the playlist load.
		boolean scrolled = false;

		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		if (appIdentity == -1) appIdentity = AppIdentity.getNameResId(this);

		// Restores the track info dialog state, the title text and the refresh flags written by
		// onSaveInstanceState; the keys must match there.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			scrolled = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) scrolled = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		final Intent intent = getIntent();
		if (intent != null) {
			// Track to start once the service connects; consumed by onServiceConnected or
			// refreshList.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		
		autoPlayPending = false;
		
		// When PlaylistManager is already loading, no new load is started: only the expandability
		// flags are set and the result arrives through PlaylistManagerReceiver.
		if (!Audioplayer_1591962469_94f2fe7b43_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1591962469_94f2fe7b43_track_types, R.array.Audioplayer_1591962469_94f2fe7b43_track_files);
			if (playlistExpandable) {
				// An expandable playlist is requested from PlaylistManager. The max age is 0 when
				// restoring track info and 86,400,000 ms (24 hours) otherwise, and the loaded list
				// arrives as a PLAYLIST_LOADED broadcast.
				needRefreshAction = true;
				
				// the playlist age is only checked when no track info is being restored
				loadPlaylist((showingTrackInfo || scrolled) ? 0 : 86400000L);
			}
			else {
				// build playlist from resources
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// A non-expandable playlist is built synchronously from the four resource arrays,
				// with the stored shuffle and repeat modes, and shown at once by refreshList.
				expander.id = PLAYLIST_CACHE_KEY;
				Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
		                	R.array.Audioplayer_1591962469_94f2fe7b43_track_files,
		                	R.array.Audioplayer_1591962469_94f2fe7b43_track_titles,
		                	R.array.Audioplayer_1591962469_94f2fe7b43_track_descriptions,
		                	R.array.Audioplayer_1591962469_94f2fe7b43_track_types);
				resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.ownerClassName = getClass().getName();
				playlist = resourceExpander.build();
	
				refreshList();
			}
		}
		else {
			// On a fresh start the flags are computed from resources; on recreation the restored
			// values are kept.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this, 
						R.array.Audioplayer_1591962469_94f2fe7b43_track_types, R.array.Audioplayer_1591962469_94f2fe7b43_track_files);
				
				playlistExpandable = needRefreshAction;
			}
			// if the playlist is being expanded then show the refresh indicator
			if (Audioplayer_1591962469_94f2fe7b43_PlaylistManager.isExpanding(this)) showRefreshIndicator();
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// show advertizement
		findViewById(R.id.contentAdLayout);
		AdHelper.load();

		// get display rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    // rotation stays -1 when no display is returned.
	    if (display != null) rotation = display.getRotation();
	    
	    // -1 asks applyThemeColors to take the foreground colour from the toolbar theme.
	    applyThemeColors(-1);
	}
	
	/**
	 * Sets textColor from the argument, or from the toolbar theme when the argument is -1. It then
	 * derives accentColor as a dimmed textColor, or textColor itself when no toolbar theme
	 * resolves. Transport buttons, title and times get textColor; the shuffle and repeat
	 * indicators get the dimmed accentColor. An opaque-white argument equals -1 as an int and
	 * takes the theme path.
	 */
	private void applyThemeColors(int accentColor) {
		if (accentColor == -1) {
			int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
				textColor = accentColor;
			}
		}
		else {
			textColor = accentColor;
		}
		this.accentColor = textColor;
		int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (theme != 0) this.accentColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, theme), textColor);

		ImageView playButton = findViewById(R.id.play);
		if (playButton != null) playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		
		ImageView pauseButton = findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		
		TextView trackTitle = findViewById(R.id.track_title);
		if (trackTitle != null) trackTitle.setTextColor(textColor);
		
		TextView currentTime = findViewById(R.id.time_current);
		if (currentTime != null) currentTime.setTextColor(textColor);
		
		ImageView prevButton = findViewById(R.id.prev);
		if (prevButton != null) prevButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

		ImageView nextButton = findViewById(R.id.next);
		if (nextButton != null) nextButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

		ImageView shuffleIndicator = findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) shuffleIndicator.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		
		ImageView repeatIndicator = findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) repeatIndicator.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		
		TextView totalTime = findViewById(R.id.time_total);
		if (totalTime != null) totalTime.setTextColor(textColor);
	}
	
	/**
	 * Evaluates to "audio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1591962469_94f2fe7b43_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}
	
	/**
	 * The parameter means "service is playing". The pause button shows only when it is true and
	 * this activity's playlist is the active one; otherwise play shows. Exactly one of the two is
	 * visible whenever both views exist.
	 */
	private void updatePlayPauseButtons(boolean updateService) {
		boolean showPause = false;		
		if (updateService && isActivePlaylist()) showPause = true;
		
		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void setTrackTitle(String title) {
		// statusText is recorded even when the view is missing, so it is still saved and restored.
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = findViewById(R.id.track_title);
		}
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	private void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}
	
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = findViewById(R.id.time_total);
		}
		if (timeTotalView != null) timeTotalView.setText(text);
	}

	private void resetSeekPosition() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	// true when the audio service is playing this activity's playlist
	private boolean isActivePlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * False when the cache service is not bound or the name is null or empty; otherwise checks
	 * that the file exists in the cache directory.
	 */
	private boolean hasCachedFile(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCacheDirectory(), fileName).exists();
	}
	
	/**
	 * Seeds PlaylistManager with an empty playlist carrying this screen's id and modes before
	 * starting the EXPAND action with the resource array ids. The expanded list comes back as a
	 * PLAYLIST_EXPANDED broadcast, and SAVE_AFTER_EXPANDING asks the manager to persist it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1591962469_94f2fe7b43_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = PLAYLIST_CACHE_KEY;
		expander.loadMode = Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();

		Audioplayer_1591962469_94f2fe7b43_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1591962469_94f2fe7b43_track_files);
		intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1591962469_94f2fe7b43_track_titles);
		intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1591962469_94f2fe7b43_track_descriptions);
		intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1591962469_94f2fe7b43_track_types);
		intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
		startService(intent);
		// If the menu is not built yet this only records refreshPending.
		showRefreshIndicator();
	}
	
	/**
	 * Creates the adapter on first use and later swaps the playlist into the existing adapter,
	 * then scrolls to the saved position and consumes any auto-play request.
	 */
	private void refreshList() {
		if (recyclerView == null) return;

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1591962469_94f2fe7b43));
		}
		else {
		    AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
		    if (adapter != null) adapter.setPlaylist(
		    			playlist);
		}
		
		restoreListPosition();

		if (playlist != null && audioService != null) {
			// Auto-play only starts when the service is stopped, or paused on another playlist.
			// Example: autoPlayTrack 2 while the service is paused on this same playlist plays
			// nothing, yet autoPlayTrack is still reset to -1.
			if (autoPlayTrack >= 0) {
				boolean isCurrentlyPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentlyPlayingPlaylist)) playTrack(autoPlayTrack);
				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else {
				if (autoPlayPending) {
					boolean isCurrentlyPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isCurrentlyPlayingPlaylist)) playTrack(0);
					autoPlayPending = false;
				}
			}
		}
	}
	
	/**
	 * The stored name is written by setRepeatMode using mode.name(); valueOf throws
	 * IllegalArgumentException for any other string. null is returned only when no preferences
	 * object is available.
	 */
	private Playlist.RepeatMode loadRepeatPref() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			return Playlist.RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		return null;
	}

	/**
	 * Same contract as loadRepeatPref, with SEQUENTIAL as the default when nothing is stored.
	 */
	private Playlist.ShuffleMode loadShufflePref() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			return Playlist.ShuffleMode.valueOf(
					prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return null;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the index written by saveListPosition from the activity-private preferences and
	 * scrolls there.
	 */
	private void restoreListPosition() {
		int listIndex = 0;
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			listIndex = prefs.getInt("listIndex", 0);
		    if (layoutManager != null) {
		    	layoutManager.scrollToPosition(listIndex);
		    }
		}
	}
	
	/**
	 * Stores the first fully visible row; NO_POSITION, for example with an empty list, is stored
	 * as 0. It also records the playlist's playback state and current index. commit writes
	 * synchronously.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int firstCompleteVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstCompleteVisibleIndex == RecyclerView.NO_POSITION) firstCompleteVisibleIndex = 0;
	
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
		    		editor.putInt("listIndex", firstCompleteVisibleIndex);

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
	 * ONE_TRACK swaps to the repeat-one icon. OFF and unknown modes use the dimmed accent, while
	 * ONE_TRACK and ALL_TRACKS end up tinted textColor. The final SRC_IN filter decides the
	 * visible tint.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		int tintColor = accentColor;
		ImageView repeatIndicator = findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					tintColor = accentColor;
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					tintColor = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
					repeatIndicator.setColorFilter(tintColor);
					tintColor = textColor;
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					tintColor = textColor;
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					tintColor = accentColor;
					break;
			}
			repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * SHUFFLE keeps whatever icon is set and uses textColor; SEQUENTIAL and other modes reset the
	 * icon and use the dimmed accent.
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {
		int tintColor = accentColor;
		ImageButton shuffleIndicator = findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SHUFFLE:
					tintColor = textColor;
					break;
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					tintColor = accentColor;
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					tintColor = accentColor;
					break;
			}
			shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's. When both refer to one
	 * object, the first shuffle already gives them the same order, so hasSameOrder prevents a
	 * second reshuffle. The mode is persisted, and the toast shows only when it is non-empty.
	 */
	private void setShuffleMode(ShuffleMode mode, String toast) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) playlist.shuffle();
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			// reshuffle the service's playlist unless it already has this playlist's order
			if (mode == ShuffleMode.SHUFFLE) {
				boolean needsUpdate = true;
				if (playlist != null) needsUpdate = servicePlaylist.hasSameOrder(playlist) ? false : true;
				if (needsUpdate) servicePlaylist.shuffle();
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

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	/**
	 * Updates the service, then the activity's playlist, then the indicator, and persists the mode
	 * name that loadRepeatPref reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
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

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == null) return;
		
		int viewId = v.getId();
		// Play hands the current playlist to the service and starts it at the playlist's current
		// index, or at 0 without a playlist.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);

				audioService.resumePosition = 0;
				
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
				startService(serviceIntent);
				
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
			}
		}
		else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		}
		else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		}
		else if (viewId == R.id.prev) {
			// When this playlist is active the service moves tracks. Otherwise only the activity's
			// playlist index moves and the list is redrawn, without starting playback.
			if (this.isActivePlaylist()) {
				Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			else {
				if (playlist != null) {
					playlist.previous();

			    	RecyclerView.Adapter adapter = recyclerView.getAdapter();
			    	if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (viewId == R.id.next) {
			if (this.isActivePlaylist()) {
				Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			else {
				if (playlist != null) {
					playlist.next(AdvanceCause.MANUAL);

			    	RecyclerView.Adapter adapter = recyclerView.getAdapter();
			    	if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (viewId == R.id.indicator_shuffle) {
			// The shuffle button toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
			// SEQUENTIAL.
			ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
			String toast = getString(R.string.audio_shuffle_is_off);

			// switch mode and show toast
			ShuffleMode oldMode = getShuffleMode();
			if (oldMode == ShuffleMode.SEQUENTIAL) {
				newMode = ShuffleMode.SHUFFLE;
				toast = getString(R.string.audio_shuffle_is_on);
			}
			setShuffleMode(newMode, toast);
		}
		else if (viewId == R.id.indicator_repeat) {
			String toast = null;
			RepeatMode oldMode = getRepeatMode();
			// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			switch (oldMode) {
				case OFF:
					toast = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, toast);
					break;
				case ONE_TRACK:
					toast = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, toast);
					break;
				case ALL_TRACKS:
					toast = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, toast);
					break;
			}
		}
	}
	
	@Override
	public void onItemClick(int position) {
		// Negative positions such as RecyclerView.NO_POSITION are ignored.
		if (position < 0) return;
		
		playTrack(position);
		
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * Stores the pending request, then asks for confirmation. OK opens the system write-settings
	 * screen for this package under request code 50, and onActivityResult continues from there;
	 * any other button or a cancel clears the pending request.
	 */
	private void requestWriteSettingsPermission(final int type, final int position) {
		pendingRingtoneType = type;
		pendingTrackIndex = position;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6517.app784465"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
            			pendingRingtoneType = -1;
            			pendingTrackIndex = -1;
                        break;

                    default:
            			pendingRingtoneType = -1;
            			pendingTrackIndex = -1;
                        break;
                }
            }
        };

        showConfirmDialog(
        		getString(R.string.write_settings_permission_request), listener, new DialogInterface.OnCancelListener() {
            		@Override
            		public void onCancel(DialogInterface dialog) {
            			pendingRingtoneType = -1;
            			pendingTrackIndex = -1;
                    }});
	}
	
    /**
     * Second step of setting a sound. The request code passed to requestPermissions is the type (1
     * to 3), which onRequestPermissionsResult maps back to a RingtoneManager type. When storage
     * permission is already granted the sound is set immediately and the pending state is cleared.
     */
    private void requestStoragePermissionForSound(final int type, final int position) {
		pendingRingtoneType = type;
		pendingTrackIndex = position;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(Audioplayer_1591962469_94f2fe7b43.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                    			pendingRingtoneType = -1;
                    			pendingTrackIndex = -1;
                                break;

                            default:
                    			pendingRingtoneType = -1;
                    			pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

				showConfirmDialog(
	        			getString(R.string.file_save_permission_request), listener, new DialogInterface.OnCancelListener() {
		            		@Override
		            		public void onCancel(DialogInterface dialog) {
		            			pendingRingtoneType = -1;
		            			pendingTrackIndex = -1;
		                    }});
            }
            else {
                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            }
        }
        else {
            switch (type){
                case 1:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
			pendingRingtoneType = -1;
			pendingTrackIndex = -1;
        }
    }

    /**
     * Codes 1, 2 and 3 become ringtone, notification and alarm for the stored track index. Pending
     * state is cleared after every result, including unrelated codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 50 matches the code used in requestWriteSettingsPermission. If the user granted write
	    // access there, the flow continues to the storage permission step with the stored type and
	    // index.
	    if (requestCode == 50){
            if (canWriteSettings()){
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                    requestStoragePermissionForSound(pendingRingtoneType, pendingTrackIndex);
            }
            else{
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private boolean canWriteSettings() {
		boolean ok = true;
		// Below API 23 the check is skipped and the result is true.
		if (Build.VERSION.SDK_INT >= 23) ok = Settings.System.canWrite(this);
		return ok;
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(Menu.NONE + 6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (showRingtoneMenu && hasTelephony()) menu.add(Menu.NONE + 1, position, 0, R.string.audio_context_menu_ringtone);
			if (showNotificationMenu) menu.add(Menu.NONE + 2, position, 0, R.string.audio_context_menu_notification_sound);
			if (showAlarmMenu) menu.add(Menu.NONE + 3, position, 0, R.string.audio_context_menu_alarm_sound);
			if (showShareMenu) menu.add(Menu.NONE + 4, position, 0, R.string.audio_context_menu_share);
		}
	}

	private boolean hasTelephony() {
		// Defaults to true when no TelephonyManager is returned; otherwise any phone type except
		// NONE counts.
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			hasTelephony = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasTelephony;
	}

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Dispatches on group id, using the item id as the track index; an item id of -1 is skipped.
	 * Groups 11 to 19 (download, cancel, play, pause, stop, reset, delete) are handled here as
	 * well. Unhandled selections fall through to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean done = false;

		int menuGroupId = item.getGroupId();
		int menuItemId = item.getItemId();

		if (menuItemId != -1) {
			// Set media as ringtone
			if (menuGroupId == Menu.NONE + 1) {
				if (showRingtoneMenu) {
					// Each set-sound action first needs system write-settings access, then storage
					// permission; both flows end in setAsRingtone.
					if (canWriteSettings()){
                        requestStoragePermissionForSound(1, menuItemId);
					}
                    else{
                        requestWriteSettingsPermission(1, menuItemId);
                    }
				}
				done = true;
			}
			// Set media as notification
			else if (menuGroupId == Menu.NONE + 2) {
				if (showNotificationMenu) {
                    if (canWriteSettings()){
                        requestStoragePermissionForSound(2, menuItemId);
                    }
                    else{
                        requestWriteSettingsPermission(2, menuItemId);
                    }
				}
				done = true;
			}
			// Set media as alarm sound
			else if (menuGroupId == Menu.NONE + 3) {
				if (showAlarmMenu) {
                    if (canWriteSettings()){
                        requestStoragePermissionForSound(3, menuItemId);
                    }
                    else{
                        requestWriteSettingsPermission(3, menuItemId);
                    }
				}
				done = true;
			}
			// Share media
			else if (menuGroupId == Menu.NONE + 4) {
				if (showShareMenu) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(menuItemId);
						if (audioItem != null) {
							String nowPlayingText = buildNowPlayingText(audioItem);
							if (nowPlayingText.length() == 0) nowPlayingText = getString(R.string.listening_to, AppIdentity.getName(this, appIdentity));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) startActivity(intent);
				}
				done = true;
			}
			// Show track info
			else if (menuGroupId == Menu.NONE + 6) {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(menuItemId);
					if (item2 != null) {
						pendingTrackInfoItem = item2;
						// Showing dialog 3 triggers onPrepareDialog, which starts the info fetch
						// for pendingTrackInfoItem.
						showDialog(3);
					}
				}
				done = true;
			}
			// Download and play
			else if (menuGroupId == Menu.NONE + 11) {
				if (playlist != null) {
					AudioItem rssItem = playlist.getItem(menuItemId);
					if (rssItem != null && rssItem.isDownloadable() && !rssItem.type.isLiveStream()) {
						// Separate request codes keep the play and load PendingIntents distinct;
						// PendingIntents that differ only in extras would otherwise be matched as
						// one.
						int playRequestCode = RequestCodes.next();
						Intent playIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", menuItemId);
						playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
						if (playlist != null) playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_ID", playlist.id);
						playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1591962469_94f2fe7b43_PlaylistManager.getActionPrefix());
						String trackTitle = rssItem.title;
						if (trackTitle != null && !trackTitle.isEmpty()) playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TITLE", trackTitle);
						
						// set playlist load intent
						Intent loadIntent = Audioplayer_1591962469_94f2fe7b43_PlaylistManager.buildLoadIntent(this, PLAYLIST_FILE_NAME);
						// The load intent lets the audio service reload the saved playlist file
						// when the download finishes and playback starts.
						playIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYLIST_LOAD_INTENT", 
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						
						PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
						if (playPendingIntent != null) {
							// add to queue
							if (audioCacheService != null) {
								audioCacheService.startDownload(rssItem.uri, false, true, playPendingIntent);
							}
							else {
								Intent startServiceIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", rssItem.uri);
								startServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", true);
								startServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(startServiceIntent);
							}
							getAnalyticsEvent();
							getActivityTitleForAnalytics();
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				done = true;
			}
			// Download
			else if (menuGroupId == Menu.NONE + 12) {
				if (playlist != null) {
					AudioItem rssItem = playlist.getItem(menuItemId);
					if (rssItem != null && rssItem.isDownloadable() && !rssItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							Intent startServiceIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", rssItem.uri);
							startServiceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.AUTOPLAY", false);
							startService(startServiceIntent);
						}
						else {
							audioCacheService.downloadFile(rssItem.uri);
						}
					}
				}
				done = true;
			}
			// Cancel download
			else if (menuGroupId == Menu.NONE + 13) {
				if (playlist != null && audioCacheService != null) {
					AudioItem rssItem = playlist.getItem(menuItemId);
					if (rssItem != null) audioCacheService.cancelDownload(rssItem.uri);
				}
				done = true;
			}
			// Play audio
			else if (menuGroupId == Menu.NONE + 14 || menuGroupId == Menu.NONE + 15) {
				playTrack(menuItemId);
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				done = true;
			}
			// Pause audio
			else if (menuGroupId == Menu.NONE + 16) {
				// Pause and stop only act when this playlist is active and the row is its current
				// track.
				boolean activePlaylist = false;
				if (audioService != null && playlist != null) {
					Playlist targetPlaylist = audioService.getPlaylist();
					activePlaylist = playlist.isSamePlaylist(targetPlaylist);
					activePlaylist = activePlaylist && playlist.isCurrentIndex(menuItemId);
				}
				if (activePlaylist) {
					audioService.resumePosition = 0;
					audioService.setAutoResume(false);
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				done = true;
			}
			// Stop audio
			else if (menuGroupId == Menu.NONE + 17) {
				boolean activePlaylist = false;
				if (audioService != null && playlist != null) {
					Playlist targetPlaylist = audioService.getPlaylist();
					activePlaylist = playlist.isSamePlaylist(targetPlaylist);
					activePlaylist = activePlaylist && playlist.isCurrentIndex(menuItemId);
				}
				if (activePlaylist) {
					audioService.resumePosition = 0;
					audioService.setAutoResume(false);
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				done = true;
			}
			// Reset track
			else if (menuGroupId == Menu.NONE + 18) {
				// The current track of the active playlist is also sought back to 0. For any row
				// the cache item size is set to 0 when the cache service is bound, and the list is
				// redrawn only when something changed.
				if (audioService != null && playlist != null) {
					boolean mustUpdateList = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemId)) {
						audioService.resumePosition = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getItemKey(menuItemId), 0);
						}
						mustUpdateList = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getItemKey(menuItemId), 0);
						mustUpdateList = true;
					}
					
					if (mustUpdateList) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				done = true;
			}
			// Delete local
			else if (menuGroupId == Menu.NONE + 19) {
				// A bound cache service deletes directly; otherwise a DELETE intent is started
				// after the lookup.
				Intent deleteLocalIntent = null;
				if (playlist != null) {
					AudioItem rssItem = playlist.getItem(menuItemId);
					if (rssItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(rssItem.uri);
						}
						else {
							deleteLocalIntent = new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteLocalIntent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", rssItem.uri);
						}
					}
				}
				if (deleteLocalIntent != null) startService(deleteLocalIntent);
				done = true;
			}
		}

		return (done) ? true : super.onContextItemSelected(item);
	}
	
	/**
	 * Guards run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and telephony when the type is ringtone. The work is then delegated to
	 * SetRingtoneService with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int itemId, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemId)) item = playlist.getItem(itemId);
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// telephony is only needed when setting a ringtone
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							return;
						}

						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						serviceIntent.putExtra("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				typeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				typeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				typeName = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: "+type);
			}
		}
		return typeName;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		
		// add 1st group's menu items
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share item is pinned to the action bar with its icon, or removed when
		// showShareAction is false.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// shows a share button in the actionbar by setting the SHOW_AS_ACTION_ALWAYS flag and adding an icon.
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// the refresh action is only shown for expandable playlists
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) showRefreshIndicator();
		}
		else {
			refreshMenuItem = null;
			// and remove the menu item from the menu
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdHelper.load();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the scroll position so restoreListPosition can return to it.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For expandable playlists the manager's stored status decides the next step: EXPANDED
		// starts a new expansion, and SAVED reloads with a 24-hour max age.
		if (playlistExpandable) {
			AdHelper.refresh();
			PlaylistStatus playlistStatus = Audioplayer_1591962469_94f2fe7b43_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Keys here must match those read in onCreate; the dialog scroll offset is captured only
		// while the info dialog is showing.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
	    return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this,
				"material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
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
	protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
		// -1 means no background colour; the foreground colour goes to applyThemeColors, where -1
		// falls back to the theme.
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			LinearLayout controls = findViewById(R.id.music_controls);
			if (controls != null) controls.setBackgroundColor(toolbarColor);
		}
		applyThemeColors(foregroundColor);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on every start so a changed preference takes effect after returning to the
		// screen.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to audio service
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev6517.app784465.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// cacheBound takes the return value of bindService, so it is true before
			// onServiceConnected sets audioCacheService.
			cacheBound = bindService(new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.START", null, this, AudioCacheService.class),
					cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered only when null; onStop unregisters them and nulls the fields,
		// so each start registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev6517.app784465.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
	
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}

		// If the service has not connected yet, this shows the idle no-track state until
		// onServiceConnected refreshes it.
		updatePlayerControls();
	}
	
	/**
	 * Sets the index first so the playlist handed to the service already points at the track. It
	 * does nothing further unless the adapter has an item at that index and the service is known.
	 * Clearing trackTitleView makes updatePlayerControls re-fetch the now-playing title; without a
	 * binding, the play intent itself is bound.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		
		AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
		AudioItem audioItem = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;
		if (audioItem != null && audioService != null) {
			// Update audio service playlist
			audioService.setPlaylist(playlist);
			audioService.resumePosition = 0;
			audioService.setAutoResume(false);

			// Start audio service
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.ixlerel.dev6517.app784465.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			
			trackTitleView = null;

			if (!serviceBound) {
				serviceBinding = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updatePlayerControls();
			}
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The stored preference wins. The playlist, then the service, then OFF are used only when no
	 * preferences object is returned.
	 */
	private RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadRepeatPref();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	private ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadShufflePref();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * For the active playlist it sets the seek range from the service duration, the position and
	 * both times, schedules progressUpdater while playing, and installs a listener that seeks only
	 * user drags. Otherwise it disables the bar, zeroes the times, shows no_track, stops the blink
	 * and redraws the list.
	 */
	private void updatePlayerControls() {
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isActivePlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					
					// The title is replaced only when the view was reset or the text is missing or
					// no_track, so an error message set by a broadcast stays visible.
					if (trackTitleView == null || statusText == null || 
							statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTime = audioService.getCurrentPosition();
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(
								TimeFormatter.format(currentTime));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(
								TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isActivePlaylist()) audioService.seekTo(progress);
							setCurrentTime(
									TimeFormatter.format(progress));
						}
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
				return;
			}

			seekBar.setEnabled(false);
			seekBar.setProgress(0);

			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");

			setTrackTitle(getString(R.string.no_track));
			
			stopTimeBlink();
			
	    	RecyclerView.Adapter adapter = recyclerView.getAdapter();
	    	if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
	
	@Override
  	public void onStop() {
  		super.onStop();
  		
  		// An expandable playlist is saved unless the manager is already saving.
  		if (playlistExpandable) {
	  		if (!Audioplayer_1591962469_94f2fe7b43_PlaylistManager.isSaving(this)) savePlaylist();
  		}

  		if (cacheTask != null) {
  			cacheTask.cancel(true);
  			cacheTask = null;
  		}
  		
		// Unbinding comes before the receivers are removed; the cached views are dropped so the
		// next start looks them up again.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		stopTimeBlink();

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
  		
		trackTitleView = null;
		seekBar = null;
		
		// Also clears refreshPending, so a stopped activity does not replay the spinner.
		hideRefreshIndicator();
  	}

	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
  		
  		audioService = null;
  		
		super.onDestroy();
	}
	
	/** Starts the pass that reconciles the rows' cache entries; onStop cancels it. */
	private void startCacheSync() {
		cacheTask = new CacheSyncTask();
		// The task reads the activity's playlist and service fields from its background thread
		// through this reference.
		cacheTask.audioPlaylistSync = this;
		cacheTask.execute();
	}

	/**
	 * doInBackground walks every playlist item and aligns its cache entry with the cache setting,
	 * file presence and playback state. It returns whether any entry changed, and onPostExecute
	 * redraws the list on the UI thread unless the task was cancelled.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
		Audioplayer_1591962469_94f2fe7b43 audioPlaylistSync;
		
		@Override
		protected Object doInBackground(Object... params) {
			Playlist syncPlaylist = audioPlaylistSync.playlist;
			Boolean lReloadData = false;
				
			if (syncPlaylist != null && audioPlaylistSync.audioCacheService != null) {
				boolean enableCache = CacheSettings.isCacheEnabled();
				boolean enableAutoDownload = CacheSettings.isAutoDownloadEnabled();
				
				if (audioPlaylistSync.audioService != null) {
                    Playlist playlist = audioPlaylistSync.audioService.getPlaylist();
                    boolean activePlaylist = syncPlaylist.isSamePlaylist(playlist);
					// Outside the active playlist, AudioItem.empty() is the item each row is
					// matched against.
					AudioItem cacheRssItem = (activePlaylist) ? audioPlaylistSync.audioService.getCurrentItem() : AudioItem.empty();
					
					int itemCount = syncPlaylist.size();
					
					for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
						if (isCancelled()) break;
						
						AudioItem rssItem = syncPlaylist.getItem(itemIndex);
						if (rssItem != null) {
							String itemKey = rssItem.uri;
							boolean isCurrentCacheItem = rssItem.matches(cacheRssItem);
							
							if (audioPlaylistSync.audioCacheService.contains(itemKey)) {
								CacheItem cacheItem = audioPlaylistSync.audioCacheService.getItem(itemKey);
								
								// A pinned entry is unpinned when caching is off or its file is
								// gone. An unpinned DOWNLOADED entry is pinned if its file exists
								// with caching on, and reset to NONE otherwise.
								if (cacheItem.pinned) {
									boolean needUnpin = !(enableCache && audioPlaylistSync.hasCachedFile(cacheItem.fileName));
									
									if (needUnpin) {
										audioPlaylistSync.audioCacheService.setItemFlag(itemKey, false);
										lReloadData = true;
									}
								}
								else {
									if (cacheItem.state == CacheItemState.DOWNLOADED) {
										if (enableCache && audioPlaylistSync.hasCachedFile(cacheItem.fileName)) {
											audioPlaylistSync.audioCacheService.setItemFlag(itemKey, true);
										}
										else {
											audioPlaylistSync.audioCacheService.setItemStatus(itemKey, CacheItemState.NONE);
										}
										lReloadData = true;
									}
								}
								
								CacheItemState itemStatus = cacheItem.state;
								// With auto download on, QUEUED entries start downloading if
								// downloadable and not live. An entry marked PLAYING or STREAMING
								// that is not the service's current item becomes STOPPED.
								if (enableAutoDownload && itemStatus == CacheItemState.QUEUED) {
									if (rssItem.isDownloadable() && !rssItem.type.isLiveStream())
										audioPlaylistSync.audioCacheService.downloadFile(rssItem.uri);
								}
								else if (itemStatus == CacheItemState.PLAYING || itemStatus == CacheItemState.STREAMING) {
									if (!activePlaylist || !isCurrentCacheItem) {
										audioPlaylistSync.audioCacheService.setItemStatus(itemKey, CacheItemState.STOPPED);
										lReloadData = true;
									}
								}
							}
							
							// The service's current item gets STREAMING, PLAYING or PAUSED from
							// the live player state.
							if (activePlaylist && isCurrentCacheItem) {
								if (audioPlaylistSync.audioService.isPlaying()) {
									if (audioPlaylistSync.audioService.isStreaming()) audioPlaylistSync.audioCacheService.setItemStatus(itemKey, CacheItemState.STREAMING);
									else audioPlaylistSync.audioCacheService.setItemStatus(itemKey, CacheItemState.PLAYING);
									lReloadData = true;
								}
								else if (audioPlaylistSync.audioService.isPaused()) {
									audioPlaylistSync.audioCacheService.setItemStatus(itemKey, CacheItemState.PAUSED);
									lReloadData = true;
								}
							}
						}
					}
				}
				else {
					// Without an audio service only the pin and downloaded-file reconciliation
					// runs; playback states are left alone.
					int itemCount = syncPlaylist.size();
					
					for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
						if (isCancelled()) break;
						
						AudioItem rssItem = syncPlaylist.getItem(itemIndex);
						if (rssItem != null) {
							String itemKey = rssItem.uri;
							
							if (audioPlaylistSync.audioCacheService.contains(itemKey)) {
								CacheItem cacheItem = audioPlaylistSync.audioCacheService.getItem(itemKey);
								
								if (cacheItem.pinned) {
									if (!(enableCache && audioPlaylistSync.hasCachedFile(cacheItem.fileName))) {
										audioPlaylistSync.audioCacheService.setItemFlag(itemKey, false);
										lReloadData = true;
									}
								}
								else {
									if (cacheItem.state == CacheItemState.DOWNLOADED) {
										if (enableCache && audioPlaylistSync.hasCachedFile(cacheItem.fileName)) {
											audioPlaylistSync.audioCacheService.setItemFlag(itemKey, true);
											lReloadData = true;
										}
										else {
											audioPlaylistSync.audioCacheService.setItemStatus(itemKey, CacheItemState.NONE);
											lReloadData = true;
										}
									}
								}
							}
						}
					}
				}
			}
			else {
				if (syncPlaylist != null) {
					AudioCacheService service = audioPlaylistSync.audioCacheService;
				}
			}
			
			return lReloadData;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean lReloadData = (Boolean)result;
			
			if (!isCancelled()) {
				if (lReloadData) {
					if (audioPlaylistSync.recyclerView != null) {
				    	RecyclerView.Adapter adapter = audioPlaylistSync.recyclerView.getAdapter();
				    	if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}

	// Broadcaster
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isActivePlaylist()) return;

			if ("com.ixlerel.dev6517.app784465.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.PLAYER_TYPE", 0);
				// valueOf throws when the state extra is missing or is not a PlaybackState name.
				PlaybackState ps = PlaybackState.valueOf(state);
				switch (ps) {
					case Preparing:
						if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null) seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;
					case Stopped:
						// On stop the title is blanked unless it already reads no_track.
						resetSeekPosition();
						updatePlayPauseButtons(false);
						stopTimeBlink();

						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updatePlayerControls();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.ixlerel.dev6517.app784465.broadcast.POSITION_CHANGED".equals(action)) {
				// Seek broadcasts move the bar and the time label directly.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev6517.app784465.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.ixlerel.dev6517.app784465.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. A non-empty update while the service is stopped
				// blanks the title unless it already reads no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				}
				else {
					if (audioService != null && audioService.getState() == PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.ixlerel.dev6517.app784465.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev6517.app784465.broadcast.ERROR".equals(action)) {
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
			
			if (!"com.ixlerel.dev6517.app784465.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev6517.app784465.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// On PLAYLIST_LOADED the loaded playlist replaces the current one and keeps the stored
			// modes; it is then reconciled with the service, shown, saved, and used for a new
			// cache sync.
			if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// hand the new playlist to the service unless it plays a different playlist
				boolean restart = true;
				// && binds tighter than ||, so restart is false only when there is no service or
				// the service holds a different non-null playlist. Example: a service with no
				// playlist still receives this one.
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					restart = false;
				}
				
				// save declared settings
				Playlist.RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();

				// use the playlist that was loaded based on user prefs
				Playlist loaded = Audioplayer_1591962469_94f2fe7b43_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;

					// restore settings
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
	
					// apply settings to service
					applyPlaylist(playlist);
					
					refreshList();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// save playlist to disk
					savePlaylist();
					
					if (restart) {
						audioService.setPlaylist(playlist);
						audioService.resumePosition = 0;
					}
					startCacheSync();

					updatePlayerControls();
					
					if (audioService != null && isActivePlaylist() && audioService.getState() == PlaybackState.Paused) {
						startTimeBlink();
					}
				}
			}
			else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean restart = true;
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					restart = false;
				}
				
				// save declared settings
				Playlist.RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();

				// use the playlist that was loaded based on user prefs
				Playlist loaded = Audioplayer_1591962469_94f2fe7b43_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;

					// restore settings
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
	
					// apply settings to service
					applyPlaylist(playlist);
					
					refreshList();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (restart) {
						audioService.setPlaylist(playlist);
						audioService.resumePosition = 0;
					}
					startCacheSync();
				}
				
				hideRefreshIndicator();
			}
			else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.broadcast.ERROR".equals(action)) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect,
				// hiding the spinner.
				String status = intent.getStringExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							hideRefreshIndicator();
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

	/**
	 * When the service holds a different object for the same playlist, the new playlist's current
	 * index is chosen to match what the service plays. Example: the service plays uri X, which was
	 * index 4 in the old list and is index 6 in the new one; indexOf or indexOfUri yields 6. A
	 * service playing a different playlist is left untouched.
	 */
	private void applyPlaylist(Playlist in_playlist) {
		if (in_playlist == null || audioService == null) return;
		
		Playlist persistedPlaylist = audioService.getPlaylist();
		if (persistedPlaylist != null) {
			Playlist.prepare();

			// if the service plays a different list then only take it over when it is the same playlist
			if (persistedPlaylist != in_playlist) {
				if (!persistedPlaylist.isSamePlaylist(in_playlist)) return;
				
				// decide which track is the current track
				int trackIndex = persistedPlaylist.getCurrentIndex();
				boolean sameSource = false;
				// The old index is kept only when its item equals the service's current item;
				// otherwise the service item is looked up in the new list, first by indexOf and
				// then by uri.
				if (trackIndex != -1) {
					AudioItem persistedItem = persistedPlaylist.getItem(trackIndex);
					AudioItem serviceItem = audioService.getCurrentItem();
					if (AudioItem.areSame(persistedItem, serviceItem)) sameSource = true;
				}
				if (!sameSource) {
					AudioItem serviceItem = audioService.getCurrentItem();
					if (serviceItem != null) {
						trackIndex = in_playlist.indexOf(serviceItem);
						if (trackIndex == -1) trackIndex = in_playlist.indexOfUri(serviceItem.uri);
					}
					else {
						trackIndex = -1;
					}
				}
				if (in_playlist.isValidIndex(trackIndex)) in_playlist.setCurrentIndex(trackIndex);
			}
			
			// save playback state
			in_playlist.playbackState = audioService.getState();
		}
		
		// update service
		audioService.setPlaylist(in_playlist);
		audioService.resumePosition = 0;
	}

	/**
	 * The playlist is staged in the manager before the SAVE action starts.
	 */
	private void savePlaylist() {
		Intent playlistSaveIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.action.SAVE", null, this, Audioplayer_1591962469_94f2fe7b43_PlaylistManager.class);
		playlistSaveIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Audioplayer_1591962469_94f2fe7b43_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistSaveIntent);
	}
	
	/**
	 * Posts to the UI thread, so a loader may call this from another thread. Task and pending item
	 * are cleared at once; the runnable swaps the progress dialog for the info dialog with the
	 * scroll offset reset to 0.
	 */
	void showTrackInfo(final AudioItem trackItem, final LoadResult result) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		
		if (handler != null) {
			handler.post(new Runnable()  {
				@Override
				public void run() {
					removeDialog(3);
					
					populateTrackInfo(trackItem, result);
					trackInfoScrollY = 0;
					
					showingTrackInfo = true;
					showDialog(2);
					
					isNewHtml(trackItem.uri);
				}
			});
		}
	}
	
	private void populateTrackInfo(AudioItem track, LoadResult result) {
		// result is compared by reference with LoadResult.empty(). A song title is appended below
		// the track title after two line separators. The listener and bitrate lines fill the
		// shoutcast section. Artist, album and year are cleared, which hides those sections.
		if (result != null && result != LoadResult.empty()) {
			String separator = System.getProperty("line.separator");
			trackInfoTitle = (result.getSongTitle().length() > 0) ? track.title + separator + separator + result.getSongTitle() : track.title;
			trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + 
					getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator + 
					getString(R.string.metadata_peak_listeners, result.peakListeners) + separator + 
					getString(R.string.metadata_max_listeners, result.maxListeners) + separator + 
					getString(R.string.metadata_bitrate, result.bitrate);
		}
		else {
			trackInfoTitle = track.title;
			trackInfoShoutcast = "";
		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.description;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Cancelling the progress dialog cancels the running loader and clears the pending
			// item, so nothing reopens the info dialog.
			case 3:// GETTING_TRACK_INFO_DIALOG_ID:
				ProgressDialog loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.getting_track_info));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							
							pendingTrackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				return loadingDialog;
			case 2:// TRACK_INFO_DIALOG_ID:
				LayoutInflater trackInfoInflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);
				return new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								showingTrackInfo = false;
							}
						})
						.create();
			default:
				break;
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {// TRACK_INFO_DIALOG_ID) {
			// Each section is shown only when its text is non-empty. The saved scroll offset is
			// applied in a posted runnable, after layout, and only when a description is present.
			if (!showingTrackInfo || trackInfoView == null) return;
			
			TextView titleText = trackInfoView.findViewById(R.id.title_text);
			
			if (titleText != null) {
				String title = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
				titleText.setText(title);
			}

			View artistHeadingLine = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeadingLine != null) artistHeadingLine.setVisibility(View.VISIBLE);
				if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (artistHeadingLine != null) artistHeadingLine.setVisibility(View.GONE);
				if (artistLine != null) artistLine.setVisibility(View.GONE);
				if (artistText != null) artistText.setVisibility(View.GONE);
			}
			
			View albumHeadingLine = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeadingLine != null) albumHeadingLine.setVisibility(View.VISIBLE);
				if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (albumHeadingLine != null) albumHeadingLine.setVisibility(View.GONE);
				if (albumLine != null) albumLine.setVisibility(View.GONE);
				if (albumText != null) albumText.setVisibility(View.GONE);
			}
			
			View yearHeadingLine = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeadingLine != null) yearHeadingLine.setVisibility(View.VISIBLE);
				if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (yearHeadingLine != null) yearHeadingLine.setVisibility(View.GONE);
				if (yearLine != null) yearLine.setVisibility(View.GONE);
				if (yearText != null) yearText.setVisibility(View.GONE);
			}
			
			View shoutcastHeadingLine = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeadingLine != null) shoutcastHeadingLine.setVisibility(View.VISIBLE);
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (shoutcastHeadingLine != null) shoutcastHeadingLine.setVisibility(View.GONE);
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
				if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
			}

			View descriptionHeadingLine = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeadingLine != null) descriptionHeadingLine.setVisibility(View.VISIBLE);
				if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
				if (descriptionText != null) {
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					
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
			}
			else {
				if (descriptionHeadingLine != null) descriptionHeadingLine.setVisibility(View.GONE);
				if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
				if (descriptionText != null) descriptionText.setVisibility(View.GONE);
			}
		}
		else if (id == 3) {// GETTING_TRACK_INFO_DIALOG_ID) {
			// Starts the fetch for dialog 3. With no item an error is posted. Live streams fetch
			// HTML unless the uri matches lastBadHtml, otherwise an empty result is shown. Assets
			// are read through an AssetFileDescriptor, and other items through CacheStatusTask.
			final AudioItem item = pendingTrackInfoItem;
			if (item == null) {
				if (handler != null) {
					handler.post(new Audioplayer_1591962469_94f2fe7b43$ShowTrackInfoError(this));
				}
				return;
			}

			if (item.type.isLiveStream()) {
				if (isNewHtml(item.uri)) {
					pendingTrackInfoItem = item;
			    	HtmlFetchTask htmlFetchTask = new HtmlFetchTask(new Audioplayer_1591962469_94f2fe7b43$LoadListener(this, item));
			    	trackInfoTask = htmlFetchTask;
			    	htmlFetchTask.execute(item.uri);
				}
				else {
					showTrackInfo(item, LoadResult.empty());
				}
			}
			else {
				pendingTrackInfoItem = item;
				DialogCallback trackInfoListener = new Audioplayer_1591962469_94f2fe7b43$TrackInfoHandler(this, item);
				if (item.isAsset()) {
					AssetInfoLoader assetInfoLoader = new AssetInfoLoader(trackInfoListener);
					trackInfoTask = assetInfoLoader;
					try {
						String soundUri = item.uri;
						// An asset path is prefixed with the playlist folder when one is set;
						// folder "sounds" and uri "a.mp3" open "sounds/a.mp3".
						boolean baseUrl = (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) ? true : false;
						if (baseUrl) soundUri = playlist.folder + "/" + soundUri;
						AssetFileDescriptor fd = getAssets().openFd(soundUri);
				    	assetInfoLoader.execute(fd);
					}
					catch (IOException e) {
			            // When the asset cannot be opened, the track is shown without fetched
			            // info.
			            e.printStackTrace();

			            trackInfoTask = null;
						pendingTrackInfoItem = null;

				        if (handler != null) {
				            handler.post(new Audioplayer_1591962469_94f2fe7b43$ShowTrackWithoutInfo(this, item));
				        }
					}
				}
				else {
					CacheStatusTask cacheStatusTask = new CacheStatusTask(trackInfoListener);
					trackInfoTask = cacheStatusTask;
			    	cacheStatusTask.execute(item.uri);
				}
			}
		}
	}
	
	/**
	 * One listener serves both buttons; the which argument tells them apart.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
	}
	
	private boolean isNewHtml(String source) {
		// False for a null source or the uri stored in lastBadHtml.
		if (source == null || source.equals(lastBadHtml)) return false;
		return true;
	}
	
	/**
	 * The manager decides from maxAgeMillis whether the saved file is still usable, and replies
	 * with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent playlistLoadIntent = new Intent("com.ixlerel.dev6517.app784465.Audioplayer_1591962469_94f2fe7b43.PlaylistManager.action.LOAD", null, this, Audioplayer_1591962469_94f2fe7b43_PlaylistManager.class);
		playlistLoadIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		playlistLoadIntent.putExtra("com.ixlerel.dev6517.app784465.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistLoadIntent);
	}
	
	private void showRefreshIndicator() {
		if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
		// refreshPending is true only when there is no menu item yet, so onCreateOptionsMenu can
		// attach the spinner later.
		refreshPending = (refreshMenuItem != null) ? false : true;
	}

	private void hideRefreshIndicator() {
		if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
		refreshPending = false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the current shuffle and repeat modes; any repeat
		// mode other than ONE_TRACK or ALL_TRACKS checks "off".
		MenuItem internetMenu = menu.findItem(R.id.shuffle_mode);
		if (internetMenu != null) {
			SubMenu subMenu = internetMenu.getSubMenu();
			if (subMenu != null) {
				ShuffleMode currentMode = getShuffleMode();
				int modeItemId = (currentMode == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem modeItem = subMenu.findItem(modeItemId);
				if (modeItem != null) modeItem.setChecked(true);
			}
		}
		internetMenu = menu.findItem(R.id.repeat_mode);
		if (internetMenu != null) {
			SubMenu subMenu = internetMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode currentMode = getRepeatMode();
				int modeItemId = R.id.repeat_mode_off;
				switch (currentMode) {
					case ONE_TRACK:
						modeItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem modeItem = subMenu.findItem(modeItemId);
				if (modeItem != null) modeItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
		
		ShuffleMode shuffleMode = null;
		RepeatMode repeatMode = null;
		
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				success = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				success = true;
				break;
			case R.id.repeat_mode_all:
				// Repeat choices from the menu apply only when a playlist exists; otherwise
				// success stays false and super handles the item.
				if (playlist != null) {
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					success = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					success = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					success = true;
				}
				break;
			case R.id.share:
				String nowPlayingText = "";

				// Sharing prefers the service's now-playing text, with the uri appended for remote
				// items. Failing that it uses the playlist's current item, and as a last resort
				// the app name.
				if (audioService != null && audioService.hasTrack()) {
					String name = audioService.getNowPlayingText();
					if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
						nowPlayingText = getString(R.string.listening_to, name);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (nowPlayingText.length() > 0) nowPlayingText += " ";
						nowPlayingText += currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					nowPlayingText = buildNowPlayingText(audioItem);
				}

				// If no now playing text could be obtained then create custom text
				if (nowPlayingText.length() == 0) nowPlayingText = getString(R.string.listening_to, AppIdentity.getName(this, appIdentity));
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
				startActivity(intent);
				
				success = true;
				break;
			case R.id.shuffle_mode_off:
				// The shuffle cases set success to false, so super.onOptionsItemSelected also
				// receives the item.
				shuffleMode = ShuffleMode.SEQUENTIAL;
				String toast = null;
				setShuffleMode(shuffleMode, toast);
				success = false;
				break;
			case R.id.shuffle_mode_on:
				shuffleMode = ShuffleMode.SHUFFLE;
				toast = null;
				setShuffleMode(shuffleMode, toast);
				success = false;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				success = true;
				break;
			default:
				break;
		}
		
		return success ? success : super.onOptionsItemSelected(item);
	}

	/**
	 * Builds "title (artist, album, year)" from the non-empty fields and appends the uri for
	 * remote items. Example: title Song, artist A, no album, year 1999 gives "Song (A, 1999)".
	 * Without a title only the uri is used. The result is always wrapped in the listening_to
	 * string.
	 */
	private String buildNowPlayingText(AudioItem trackItem) {
		String nowPlayingText = "";

		if (trackItem != null && trackItem.title != null && trackItem.title.length() > 0) {
			String artist = trackItem.artist;
			String album = trackItem.album;
			String year = trackItem.year;

			boolean artistOk = (artist != null && artist.length() > 0) ? true : false;
			boolean albumOk = (album != null && album.length() > 0) ? true : false;
			boolean yearOk = (year != null && year.length() > 0) ? true : false;

			nowPlayingText = trackItem.title;

			if (artistOk || albumOk || yearOk) nowPlayingText += " (";
			if (artistOk) {
				nowPlayingText = nowPlayingText + artist;
				if (albumOk) {
					nowPlayingText = nowPlayingText + ", " + album;
				}
				if (yearOk) {
					nowPlayingText = nowPlayingText + ", " + year;
				}
			}
			else {
				if (albumOk) {
					nowPlayingText += album;
					if (yearOk) {
						nowPlayingText = nowPlayingText + ", " + year;
					}
				}
				else {
					if (yearOk) {
						nowPlayingText += year;
					}
				}
			}
			if (artistOk || albumOk || yearOk) nowPlayingText += ")";
			if (trackItem.isRemote()) {
				if (nowPlayingText.length() > 0) nowPlayingText += " ";
				nowPlayingText += trackItem.uri;
			}
		}
		else {
			if (trackItem != null && trackItem.uri != null && trackItem.uri.length() > 0) nowPlayingText = trackItem.uri;
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	private void startTimeBlink() {
		// Starts the blink timer whose ticks toggle the current-time label.
		if (blinkTimer != null) blinkTimer.start();
	}
	
	private void stopTimeBlink() {
		// Needs the cached label view; afterwards the label is forced visible so the blink cannot
		// leave it hidden.
		if (blinkTimer == null || timeCurrentView == null) return;
		
		blinkTimer.stop();
		timeCurrentView.setVisibility(View.VISIBLE);
	}
}
