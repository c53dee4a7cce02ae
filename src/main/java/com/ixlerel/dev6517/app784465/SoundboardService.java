/*
 * Specializes AudioService for the soundboard by giving its own action strings, type codes and
 * focus handling, and by mapping incoming intents in onStartCommand to the base class's playback
 * methods. A receiver registered in onCreate and removed in onDestroy turns the system's
 * becoming-noisy broadcast into a pause intent and sends it through the same dispatch. Audio focus
 * is asked for and given up through focusListener, and focusState is tracked so that repeat calls
 * are skipped. From API 26 on, one cached AudioFocusRequest is used for both the request and the
 * abandon.
 */
package com.ixlerel.dev6517.app784465;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    /**
     * Fires when audio output is about to become noisy, for example when headphones are unplugged.
     * It builds a pause intent that carries an extra flag and runs it through onStartCommand, the
     * path an outside pause takes.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Intent noisyIntent = new Intent(getPauseAction(), null, context, AudioService.class);
                noisyIntent.putExtra("com.ixlerel.dev6517.app784465.extra.IGNORE_PAUSE_IF_STOPPED", true);
                onStartCommand(noisyIntent, 0, 0);
            }
        }
    };

    protected AudioFocusRequest audioFocusRequest = null;

    @Override
    final int getServiceType() {
        return 1;
    }

    @Override
    final int getContentType() {
        return 2;
    }

    /**
     * If a sound is already playing and the player can seek, it is rewound to the start before the
     * base class handles the new play request, so a sound that is triggered again restarts.
     */
    @Override
    final void play(Intent playIntent) {
        if (playbackState == PlaybackState.Playing && player != null && player.supportsAction(PlayerActions.Action.SEEK_TO))
            player.seekTo(0);
        super.play(playIntent);
    }

    /**
     * The base class's progress, reset, stop, pause, resume and source-change hooks are all left
     * empty in this service.
     */
    @Override
    protected final void onPlaybackProgress(String source, long position) {
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPlaybackStopped() {
    }

    @Override
    protected final void onPlaybackPaused() {
    }

    @Override
    protected final void onPlaybackResumed() {
    }

    @Override
    protected final void onSourceChanged(String source) {
    }

    /**
     * These strings must match what senders put in their intents, since onStartCommand compares
     * against them.
     */
    @Override
    public final String getPlayAction() {
        return "com.ixlerel.dev6517.app784465.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.ixlerel.dev6517.app784465.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.ixlerel.dev6517.app784465.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.ixlerel.dev6517.app784465.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.ixlerel.dev6517.app784465.soundboard.action.REWIND";
    }

    /**
     * The request is built once and cached because abandoning focus on API 26 and later must pass
     * the same request object that was used to obtain it. It asks for full gain, accepts a delayed
     * grant and pauses rather than ducks.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    final AudioFocusRequest buildAudioFocusRequest() {
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(getAudioAttributes())
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
        }
        return audioFocusRequest;
    }

    @Override
    final void requestFocus() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // focusState changes only when the listener reports success, so a failed or delayed
            // request leaves the service unfocused and the next call tries again.
            if (focusState != FocusState.FOCUSED && focusListener != null && focusListener.requestAudioFocus(buildAudioFocusRequest())) {
                focusState = FocusState.FOCUSED;
            }
        } else {
            if (focusState != FocusState.FOCUSED && focusListener != null && focusListener.requestAudioFocus(AudioManager.STREAM_MUSIC)) {
                focusState = FocusState.FOCUSED;
            }
        }
    }

    @Override
    final void abandonFocus() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Focus is given up only if it is held, using the same cached request object on newer
            // APIs.
            if (focusState == FocusState.FOCUSED && focusListener != null && focusListener.abandonAudioFocus(buildAudioFocusRequest())) {
                focusState = FocusState.UNFOCUSED;
            }
        } else {
            if (focusState == FocusState.FOCUSED && focusListener != null && focusListener.abandonAudioFocus()) {
                focusState = FocusState.UNFOCUSED;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        // create the service
        super.onCreate();

        // Registered on the application context, so onDestroy must unregister on that same
        // context. A failure here is swallowed and leaves the service with no noisy handling.
        try {
            // register the noisy-audio receiver
            IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            getApplicationContext().registerReceiver(noisyReceiver, noisyIntentFilter);
        } catch (Exception e) {
            // nop
        }
    }

    @Override
    public void onDestroy() {
        // service is being destroyed
        super.onDestroy();

        try {
            // unregister the noisy-audio receiver
            getApplicationContext().unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            // nop
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // player prepared and playing
        setPlaybackState(PlaybackState.Playing);
        // The notification reads as the title followed by the localized playing label in
        // parentheses.
        updateNotification(getTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        notifyPrepared();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or an unknown action does nothing. START_NOT_STICKY tells the system not
        // to recreate the service after it is killed.
        if (intent != null) {
            final String action = intent.getAction();

            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ("com.ixlerel.dev6517.app784465.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            } else if ("com.ixlerel.dev6517.app784465.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.ixlerel.dev6517.app784465.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }

        return START_NOT_STICKY;
    }
}
