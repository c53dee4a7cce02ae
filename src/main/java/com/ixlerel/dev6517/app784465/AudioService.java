/*
 * Plays one Playlist at a time in a foreground service, through a Player that is replaced for each
 * track. Commands arrive as onStartCommand actions. A PLAY for a playlist the service does not
 * hold sends that playlist's load intent, and playback starts once a playlist manager calls
 * onPlaylistLoaded, which posts the work to the main thread. Every state change goes through
 * setPlaybackState, which copies the state into the playlist and broadcasts it locally. Audio
 * focus and, for streams, a Wi-Fi lock are taken around playback, and releasePlayer runs before
 * each new Player is made.
 */
package com.ixlerel.dev6517.app784465;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays a playlist: bundled assets, remote files (or the copy that the cache saved of them) and
 * live streams. Screens bind it with START and command it with PLAY, PAUSE, STOP, NEXT and
 * PREVIOUS; it reports through local broadcasts and shows a notification while playing.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing covers both waiting for a playlist to load and preparing the media.
     */
    public enum PlaybackState {Preparing, Playing, Paused, Stopped}

    enum FocusState {FOCUSED, UNFOCUSED}

    /**
     * Every action, extra and broadcast name of the service starts with this prefix.
     */
    static final String PREFIX = "com.ixlerel.dev6517.app784465.";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    private static final String CHANNEL = "audio_playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Bound to the main looper, so static callbacks made from worker threads run on the thread
     * that uses the service's fields.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The running service, which the playlist managers hand new playlists to. */
    private static AudioService instance;

    /** The player of the current track: it starts as soon as it is prepared, unless paused meanwhile. */
    class Player extends MediaPlayer {
        /**
         * Set only once onPrepared fires, so getDuration is never asked of unprepared media.
         */
        private boolean prepared;

        Player() {
            setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    prepared = true;
                    // A position saved by stop is applied only when the media can seek. It is
                    // cleared either way, so any later track starts from 0.
                    if (resumePosition > 0 && supportsAction(PlayerActions.Action.SEEK_TO)) {
                        seekTo(resumePosition);
                    }
                    resumePosition = 0;
                    // A pause was asked during preparation: the track stays prepared but silent,
                    // and a later PLAY of the same item resumes it through playAt.
                    if (pauseWhenPrepared) {
                        pauseWhenPrepared = false;
                        setPlaybackState(PlaybackState.Paused);
                        onPlaybackPaused();
                        updateNotification(getNowPlayingText());
                        return;
                    }
                    // Playback starts whether or not focus is granted; focusState only records a
                    // grant.
                    requestFocus();
                    start();
                    // The service's own onPrepared then sets Playing, posts the notification and
                    // broadcasts the now-playing text.
                    AudioService.this.onPrepared(mediaPlayer);
                }
            });
            setOnCompletionListener(AudioService.this);
            setOnErrorListener(AudioService.this);
        }

        /** Seeking needs prepared media of known length; a live stream has none. */
        boolean supportsAction(PlayerActions.Action action) {
            // The action argument is not looked at, so every action gets the same answer.
            return prepared && getDuration() > 0;
        }
    }

    /** Pauses when another app takes the audio focus, and resumes when a short loss ends. */
    class FocusListener implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Created together with the listener in onCreate, once the service has a context.
         */
        private final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        @Override
        public void onAudioFocusChange(int change) {
            if (change == AudioManager.AUDIOFOCUS_GAIN) {
                focusState = FocusState.FOCUSED;
                if (autoResume && playbackState == PlaybackState.Paused) {
                    resume();
                }
            } else if (change == AudioManager.AUDIOFOCUS_LOSS) {
                // On a permanent loss, playback pauses and focus is given up. pause clears
                // autoResume, so a later gain does not restart playback.
                focusState = FocusState.UNFOCUSED;
                pause(true);
            } else if (playbackState == PlaybackState.Playing) {
                pause(false);
                autoResume = true;
            }
        }

        /**
         * Used from Android O on. The older overloads below pass this listener directly instead of
         * a request.
         */
        @TargetApi(Build.VERSION_CODES.O)
        boolean requestAudioFocus(AudioFocusRequest request) {
            return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean requestAudioFocus(int stream) {
            return audioManager.requestAudioFocus(this, stream, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @TargetApi(Build.VERSION_CODES.O)
        boolean abandonAudioFocus(AudioFocusRequest request) {
            return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonAudioFocus() {
            return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * Fires when audio is about to switch to the speaker, for example when headphones are
     * unplugged. Playback pauses and focus is given up.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause(true);
        }
    };

    /** Where the next prepared track starts, in ms; set when a track is stopped part-way. */
    public int resumePosition;
    /**
     * Starts as Stopped and changes only through setPlaybackState.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    Player player;
    FocusState focusState = FocusState.UNFOCUSED;
    FocusListener focusListener;
    private AudioFocusRequest focusRequest;
    /** Resume when the audio focus comes back after a short loss. */
    private boolean autoResume;
    /** Set when a pause is asked while the track prepares: it is then held paused once prepared. */
    private boolean pauseWhenPrepared;
    /**
     * Null until a playlist arrives from a manager or from playUrl. Every command that uses it
     * checks for null first.
     */
    private Playlist playlist;
    /**
     * Kept after stop, so playing the same item again keeps resumePosition and continues where it
     * stopped. Any other item resets the position to 0.
     */
    private AudioItem currentItem;
    /** Set when the playlist was expanded since this copy was taken: the next PLAY loads it again. */
    private boolean playlistOutdated;
    /** A PLAY that waits for its playlist to be loaded. */
    private String pendingPlaylistId;
    /**
     * -1 means the playlist's current index, or 0 when that index is negative.
     */
    private int pendingIndex = -1;
    private String pendingTitle;
    /**
     * True when the current track comes over the network. isStreaming also checks that playback is
     * not stopped.
     */
    private boolean streaming;
    private WifiManager.WifiLock wifiLock;
    private LocalBroadcastManager broadcastManager;

    /** Called by a playlist manager, on its worker thread, with a playlist read from its file. */
    public static void onPlaylistLoaded(final Playlist loaded) {
        // Posted to the main thread, where the rest of the service's state is used. A playlist
        // that arrives while no service is running is dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && loaded != null) {
                    instance.adoptPlaylist(loaded);
                }
            }
        });
    }

    /** Called by a playlist manager with the playlist that it has just expanded and replaced. */
    public static void onPlaylistExpanded(final Playlist expanded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the playlist being played is marked, and the next PLAY for it reloads the
                // expanded copy.
                if (instance != null && expanded != null && expanded.isSamePlaylist(instance.playlist)) {
                    instance.playlistOutdated = true;
                }
            }
        });
    }

    /** Starts the PLAY that waited for this playlist, or takes a newer copy of the one playing. */
    private void adoptPlaylist(Playlist loaded) {
        // This is the playlist a PLAY waited for. The requested track is played, or, when the
        // index is -1, the playlist's current index with a negative value raised to 0.
        if (loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
            pendingPlaylistId = null;
            setPlaylist(loaded);
            playAt(pendingIndex == -1 ? Math.max(playlist.getCurrentIndex(), 0) : pendingIndex);
        } else if (loaded.isSamePlaylist(playlist)) {
            if (currentItem != null) {
                loaded.setCurrentIndex(loaded.indexOf(currentItem));
            }
            setPlaylist(loaded);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static handle read by onPlaylistLoaded and onPlaylistExpanded; it must be set before any
        // playlist can be handed over.
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        focusListener = new FocusListener();
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "AudioService");
        // Without reference counting, a single release undoes any number of acquires, so playAt
        // can acquire the lock for each streamed track.
        wifiLock.setReferenceCounted(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.audio_playback_notification_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
        // Registered for the service's whole life and unregistered in onDestroy.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(noisyReceiver);
        releasePlayer();
        abandonFocus();
        // Cleared only when it still points to this service.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            rewind();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new command arrives.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    /**
     * NEXT and PREVIOUS share their action strings with skip and rewind.
     */
    public String getNextAction() {
        return getSkipAction();
    }

    public String getPreviousAction() {
        return getRewindAction();
    }

    public String getSkipAction() {
        return PREFIX + "audio.action.NEXT";
    }

    public String getRewindAction() {
        return PREFIX + "audio.action.PREVIOUS";
    }

    /** 0 for this service, 1 for the soundboard; sent with each state change. */
    int getServiceType() {
        return 0;
    }

    int getContentType() {
        return AudioAttributes.CONTENT_TYPE_MUSIC;
    }

    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(getContentType()).build();
    }

    /**
     * Built once and cached, because abandoning focus on Android O and later must pass the same
     * request that was granted. It uses focusListener, so it must not be built before onCreate.
     */
    @TargetApi(Build.VERSION_CODES.O)
    AudioFocusRequest buildAudioFocusRequest() {
        if (focusRequest == null) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(getAudioAttributes())
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
        }
        return focusRequest;
    }

    void requestFocus() {
        // Before Android O, focus is asked for with the stream-based call. In both cases a refusal
        // leaves focusState unchanged.
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? focusListener.requestAudioFocus(buildAudioFocusRequest())
                : focusListener.requestAudioFocus(AudioManager.STREAM_MUSIC);
        if (granted) {
            focusState = FocusState.FOCUSED;
        }
    }

    void abandonFocus() {
        // Does nothing when focus is not held, so pause, stop and onDestroy can all call it.
        if (focusState == FocusState.FOCUSED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusListener.abandonAudioFocus(buildAudioFocusRequest());
            } else {
                focusListener.abandonAudioFocus();
            }
            focusState = FocusState.UNFOCUSED;
        }
    }

    /**
     * Plays TRACK_INDEX of the playlist. A PLAY for another playlist than the one held, or for
     * one that was expanded since, first sends PLAYLIST_LOAD_INTENT and plays once the manager
     * hands the playlist over.
     */
    void play(Intent intent) {
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        // A load is needed only when PLAY carries both a playlist id and a load intent, and the
        // service holds no playlist, holds another one, or holds one marked outdated. Otherwise
        // the held playlist is played.
        if (playlistId != null && loadIntent != null
                && (playlist == null || !playlistId.equals(playlist.id) || playlistOutdated)) {
            pendingPlaylistId = playlistId;
            pendingIndex = index;
            pendingTitle = intent.getStringExtra(EXTRA_TITLE);
            // The state goes to Preparing only if the load intent was sent, so screens show
            // progress before any track is chosen.
            try {
                loadIntent.send();
                setPlaybackState(PlaybackState.Preparing);
            } catch (PendingIntent.CanceledException e) {
                pendingPlaylistId = null;
                broadcastError(e.toString());
            }
            return;
        }
        if (playlist == null) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        // Math.max turns a negative current index into 0; for example, a current index of -1 plays
        // track 0.
        playAt(index == -1 ? Math.max(playlist.getCurrentIndex(), 0) : index);
    }

    /** Plays the item at index; the current track continues, or resumes when paused. */
    private void playAt(int index) {
        // A waited-for title is no longer needed once a track has been chosen.
        pendingTitle = null;
        // If the playlist cannot map this index to an item, getCurrentItem gives null and an error
        // is broadcast instead.
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            broadcastError(getString(R.string.error_could_not_get_selected_item));
            return;
        }
        // The same uri and title is already playing or paused, so the track is not restarted.
        if (item.matches(currentItem) && hasTrack()) {
            if (playbackState == PlaybackState.Paused) {
                resume();
            }
            return;
        }
        // A different item starts from 0; the same item after stop keeps its saved position.
        if (!item.matches(currentItem)) {
            resumePosition = 0;
        }
        // The old player must go first. Releasing it also reports its progress and drops the Wi-Fi
        // lock.
        releasePlayer();
        currentItem = item;
        onSourceChanged(item.uri);
        player = new Player();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A remote item plays from its saved copy when getSavedFile finds one, and counts as
            // streaming only when it does not.
            String saved = item.isRemote() ? AudioCacheMap.getSavedFile(item.uri) : null;
            streaming = item.isRemote() && saved == null;
            if (item.isAsset()) {
                // The asset path is folder/uri, or uri alone when the folder is empty; for
                // example, folder "music" and uri "a.mp3" open "music/a.mp3". The descriptor can
                // be closed once setDataSource has returned.
                AssetFileDescriptor asset = getAssets().openFd(playlist.folder.isEmpty() ? item.uri : playlist.folder + "/" + item.uri);
                try {
                    player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                } finally {
                    asset.close();
                }
            } else {
                player.setDataSource(saved != null ? saved : item.uri);
            }
            // Network playback keeps the CPU awake through the player's wake lock and keeps Wi-Fi
            // on through the lock. releasePlayer lets the Wi-Fi lock go.
            if (streaming) {
                player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                wifiLock.acquire();
            }
            // TRACK_CHANGED and the now-playing text are sent before preparation finishes, so
            // screens update at once.
            setPlaybackState(PlaybackState.Preparing);
            broadcastTrackChanged();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            setPlaybackState(PlaybackState.Stopped);
            broadcastError(getString(R.string.track_is_corrupted, item.title));
        }
    }

    void playUrl(Intent intent) {
        String url = intent.getStringExtra(PREFIX + "extra.FROM_URI");
        if (url != null) {
            // Builds a playlist of one REMOTE item, the URL itself, and plays it at once without
            // going through a playlist manager.
            Playlist.PlaylistExpander single = new Playlist.PlaylistExpander(url, url);
            setPlaylist(single.addTracks(new String[]{url}, new String[]{url}, new String[]{""}, new String[]{"REMOTE"}).build());
            playAt(0);
        }
    }

    void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            play(intent);
        }
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    /**
     * Pauses the track being played.
     *
     * @param abandonFocus true when asked to pause; false for a short focus loss, after which
     *                     playback may resume by itself
     */
    void pause(boolean abandonFocus) {
        // No playback has started yet, so the pause is only remembered and applied in onPrepared.
        if (playbackState == PlaybackState.Preparing && player != null) {
            pauseWhenPrepared = true;
            if (abandonFocus) {
                abandonFocus();
            }
            return;
        }
        // In any other state, such as Paused or Stopped, there is nothing to pause.
        if (playbackState != PlaybackState.Playing || player == null) {
            return;
        }
        player.pause();
        autoResume = false;
        if (abandonFocus) {
            abandonFocus();
        }
        setPlaybackState(PlaybackState.Paused);
        onPlaybackPaused();
        updateNotification(getNowPlayingText());
    }

    /**
     * Called only while Paused, when a player is present: from playAt for the same item, or when
     * focus returns.
     */
    private void resume() {
        requestFocus();
        player.start();
        autoResume = false;
        setPlaybackState(PlaybackState.Playing);
        onPlaybackResumed();
        updateNotification(getNowPlayingText());
    }

    void stop() {
        // A PLAY still waiting for its playlist is dropped, so a load that arrives later no longer
        // starts playback.
        pendingPlaylistId = null;
        // The position is saved only for seekable media, so the next prepare of the same item can
        // seek back to it.
        if (player != null && player.supportsAction(PlayerActions.Action.SEEK_TO)) {
            resumePosition = player.getCurrentPosition();
        }
        releasePlayer();
        abandonFocus();
        // Leaving the foreground also removes the playback notification.
        stopForeground(true);
        setPlaybackState(PlaybackState.Stopped);
        onPlaybackStopped();
    }

    void skip() {
        if (playlist != null && playlist.size() > 0) {
            // The playlist picks the next index. startOver then plays it from 0, even when the
            // playlist stays on the same index.
            playlist.next(Playlist.AdvanceCause.MANUAL);
            startOver(playlist.getCurrentIndex());
        }
    }

    void rewind() {
        if (playlist != null && playlist.size() > 0) {
            playlist.previous();
            startOver(playlist.getCurrentIndex());
        }
    }

    /** Plays the track at index from its start, even when it is the current one. */
    private void startOver(int index) {
        // Releasing first makes hasTrack false, so playAt does not treat the same item as already
        // playing and restarts it.
        releasePlayer();
        resumePosition = 0;
        onPlaybackReset();
        playAt(index);
    }

    private void releasePlayer() {
        if (player != null) {
            if (player.supportsAction(PlayerActions.Action.SEEK_TO)) {
                // Progress is reported only for seekable media, and before release, while the
                // position can still be read.
                onPlaybackProgress(currentItem.uri, player.getCurrentPosition());
            }
            player.release();
            player = null;
        }
        // Cleared even without a player, so a pause asked for an earlier track cannot hold the
        // next one paused.
        pauseWhenPrepared = false;
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Reached only from Player's listener after start, never when the track was prepared into
        // a pause.
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getNowPlayingText());
        notifyPrepared();
    }

    /** At a track's end the playlist's repeat and shuffle modes choose what plays next. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When next gives no following track, playback stops and the saved position is cleared, so
        // the finished track starts from 0 next time.
        if (playlist != null && playlist.next(Playlist.AdvanceCause.COMPLETED)) {
            startOver(playlist.getCurrentIndex());
        } else {
            stop();
            // Cleared after stop, because stop has just saved the end position.
            resumePosition = 0;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        String title = currentItem != null ? currentItem.title : "";
        // The player is released before stop, so stop saves no position from the failed player.
        releasePlayer();
        stop();
        broadcastError(getString(R.string.track_is_corrupted, title));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /** Called with the position of the track that is left, when its player is released. */
    protected void onPlaybackProgress(String source, long position) {
    }

    /** Called when a track is started over from its beginning. */
    protected void onPlaybackReset() {
    }

    protected void onPlaybackStopped() {
    }

    protected void onPlaybackPaused() {
    }

    protected void onPlaybackResumed() {
    }

    /** Called when a new track is put in the player. */
    protected void onSourceChanged(String source) {
    }

    /**
     * Every state change passes through here. The playlist keeps a copy of the state, and
     * STATE_CHANGED carries its name and getServiceType.
     */
    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.playbackState = state;
        }
        Intent intent = broadcast("broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", state.name());
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", getServiceType());
        broadcastManager.sendBroadcast(intent);
    }

    /** Tells the screens the now-playing text of the track that has just started. */
    void notifyPrepared() {
        Intent intent = broadcast("broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText());
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastTrackChanged() {
        Intent intent = broadcast("broadcast.TRACK_CHANGED");
        intent.putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        broadcastManager.sendBroadcast(intent);
        notifyPrepared();
    }

    private void broadcastError(String message) {
        Intent intent = broadcast("broadcast.ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The default category is added so that receivers filtering on CATEGORY_DEFAULT match.
     */
    private static Intent broadcast(String action) {
        return new Intent(PREFIX + action).addCategory(Intent.CATEGORY_DEFAULT);
    }

    /** Shows the playing notification, whose tap opens the playlist's screen. */
    void updateNotification(String text) {
        // A tap opens the app's launch screen by default, or the playlist's owner screen when the
        // playlist names one.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (playlist != null && playlist.ownerClassName != null) {
            open = new Intent().setClassName(this, playlist.ownerClassName);
        }
        // NEW_TASK is required to start an activity from a service context.
        open.putExtra("fromNotification", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(playbackState == PlaybackState.Playing)
                .setOnlyAlertOnce(true)
                .build();
        // Each update calls startForeground again, which keeps the service in the foreground and
        // replaces the notification with the same id. The notification is ongoing only while
        // playing.
        startForeground(NOTIFICATION_ID, notification);
    }

    /** The current track's title, or the title of the track that a PLAY waits for. */
    String getTitle() {
        if (currentItem != null && playbackState != PlaybackState.Stopped) {
            return currentItem.title != null ? currentItem.title : "";
        }
        // When stopped, or before any track, this gives the title a PLAY is waiting for, or an
        // empty string.
        return pendingTitle != null ? pendingTitle : "";
    }

    /** The title with the artist when the track has one; empty when nothing plays. */
    public String getNowPlayingText() {
        String title = getTitle();
        String artist = currentItem != null && playbackState != PlaybackState.Stopped ? currentItem.artist : null;
        // For example, title "Song" and artist "Band" give "Song - Band"; with no artist the text
        // is just "Song".
        return artist != null && !artist.isEmpty() ? title + " - " + artist : title;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Any new playlist clears the outdated mark, so the next PLAY uses it without reloading.
        playlistOutdated = false;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    /** A track is in the player, playing or paused. */
    public boolean hasTrack() {
        // Paused still counts, so playAt can resume the same item instead of restarting it.
        return player != null && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused);
    }

    /** Playing a remote track over the network rather than from a saved copy. */
    public boolean isStreaming() {
        return streaming && playbackState != PlaybackState.Stopped;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** In ms, or -1 when unknown. */
    public int getDuration() {
        // A live stream reports no length, so this returns -1 for it.
        return hasTrack() && player.getDuration() > 0 ? player.getDuration() : -1;
    }

    /** In ms, or -1 when unknown. */
    public int getCurrentPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        // Seeks only on prepared media of known length and announces the new position; otherwise
        // the call is ignored.
        if (player != null && player.supportsAction(PlayerActions.Action.SEEK_TO)) {
            player.seekTo(position);
            Intent intent = broadcast("broadcast.POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }
}
