/*
 * Drives AudioService and SoundboardService through onStartCommand under Robolectric and checks
 * them through their getters, the foreground notification and the local broadcasts that a
 * Broadcasts receiver records. Each test makes every MediaPlayer report a 10000 ms track and moves
 * the main looper forward by hand, so preparation, position and track ends advance only when a
 * test idles. The command helper sends one action and then idles a millisecond, so the broadcasts
 * it causes are delivered before the asserts read the newest one.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Playback, its states and broadcasts, repeat at a track's end, and the soundboard. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Shared by the action, extra and broadcast names below, which are built by appending to it.
     */
    static final String PREFIX = "com.ixlerel.dev6517.app784465.";
    private Application app;
    private Broadcasts broadcasts;

    @Before
    public void setUp() {
        // Each test gets the Application it works against from StartedServices.newProcess.
        app = StartedServices.newProcess();
        // Every data source reports a duration of 10000 ms and a preparation delay of 0, so a play
        // reaches Playing within a one-millisecond idle; the pause test replaces this with a 500
        // ms delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Registered before any service exists, so no broadcast is missed; lastState and lastText
        // read the newest of these.
        broadcasts = Broadcasts.listen(app, PREFIX + "broadcast.STATE_CHANGED", PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED",
                PREFIX + "broadcast.POSITION_CHANGED", PREFIX + "broadcast.TRACK_CHANGED", PREFIX + "broadcast.ERROR");
    }

    /** The 2469 screen's two bundled tones. */
    static Playlist tones() {
        // Builds the playlist in memory with two asset tracks and empty descriptions, under the
        // same id that the cross-playlist test passes as PLAYLIST_ID.
        return new Playlist.PlaylistExpander("Audioplayer_1591962469_94f2fe7b43/playlist_15", "Tones")
                .addTracks(new String[]{"tone_a.wav", "tone_b.wav"}, new String[]{"A Tone", "B Tone"},
                        new String[]{"", ""}, new String[]{"ASSET", "ASSET"}).build();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs whatever falls due, which is
        // how position and track completion move forward in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <S extends AudioService> S command(S service, String action, int index) {
        Intent intent = new Intent(action, null, app, service.getClass());
        // A negative index leaves TRACK_INDEX out, for actions such as pause or next that take no
        // track.
        if (index >= 0) {
            intent.putExtra(PREFIX + "extra.TRACK_INDEX", index);
        }
        // Calls onStartCommand directly with start id 1, so this exact instance handles the
        // command on the test thread.
        service.onStartCommand(intent, 0, 1);
        // The one-millisecond idle runs the work and broadcasts the command posted before the
        // caller asserts.
        idle(1);
        return service;
    }

    private String lastState() {
        // Throws NullPointerException when no state broadcast has arrived yet, since last then
        // returns null.
        return broadcasts.last("STATE_CHANGED").getStringExtra(PREFIX + "extra.STATE");
    }

    private String lastText() {
        return broadcasts.last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT");
    }

    @Test
    public void playPauseNextPreviousSeekAndStop() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(tones());
        // Index 0 picks "A Tone"; with no preparation delay it is already Playing after the idle.
        command(service, service.getPlayAction(), 0);
        assertEquals("Playing", lastState());
        assertEquals("A Tone", lastText());
        assertTrue(service.isPlaying());
        assertEquals(10000, service.getDuration());
        assertEquals("A Tone", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        command(service, service.getPauseAction(), -1);
        assertEquals("Paused", lastState());
        command(service, service.getPlayAction(), 0);
        assertEquals("Playing", lastState());

        // Next moves from index 0 to 1, and previous goes back to 0.
        command(service, service.getNextAction(), -1);
        assertEquals("B Tone", service.getCurrentItem().title);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        command(service, service.getPreviousAction(), -1);
        assertEquals("A Tone", service.getCurrentItem().title);

        // The seek is broadcast with its target in SEEK_POSITION; the position check allows values
        // past 3000 because playback keeps running during the idle.
        service.seekTo(3000);
        idle(1);
        Intent seek = broadcasts.last("POSITION_CHANGED");
        assertEquals(3000, seek.getIntExtra(PREFIX + "extra.SEEK_POSITION", 0));
        assertTrue(service.getCurrentPosition() >= 3000);

        command(service, service.getStopAction(), -1);
        assertEquals("Stopped", lastState());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Once stopped, the service reports -1 as its position.
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void aPauseWhileTheTrackPreparesHoldsItPausedOnceItIsReady() {
        // The 500 ms delay keeps the track Preparing past the first one-millisecond idle, so the
        // pause arrives before the player is ready.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 500));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(tones());
        command(service, service.getPlayAction(), 0);
        assertEquals("Preparing", lastState());
        command(service, service.getPauseAction(), -1);
        // 1000 ms lets preparation finish; the service then stays paused at position 0 rather than
        // starting.
        idle(1000);
        assertTrue(service.isPaused());
        assertEquals(0, service.getCurrentPosition());

        command(service, service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
    }

    @Test
    public void atATracksEndTheRepeatModeDecidesWhatPlays() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Playlist playlist = tones();
        service.setPlaylist(playlist);
        // Starts at index 1, the last track, so each end shows what the repeat mode does after the
        // final track.
        command(service, service.getPlayAction(), 1);

        // The test changes the playlist's repeatMode field while it plays and expects the change
        // at the next track end.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // 10500 ms passes the end of the 10000 ms track once; ONE_TRACK plays "B Tone" again.
        idle(10500);
        assertEquals("B Tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());

        // ALL_TRACKS wraps from the last track back to index 0.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        idle(10500);
        assertEquals("A Tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());

        // With OFF, the first end moves from index 0 to "B Tone" and the second end, at the last
        // track, stops playback.
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        idle(10500);
        assertEquals("B Tone", service.getCurrentItem().title);
        idle(10500);
        assertTrue(service.isStopped());
        assertEquals("Stopped", lastState());
    }

    @Test
    public void aPlayForAnotherPlaylistLoadsItThroughItsManagerFirst() throws Exception {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // The load request targets that screen's playlist manager and travels inside the play
        // intent as a PendingIntent.
        Intent load = new Intent("load", null, app, Audioplayer_1591962469_94f2fe7b43_PlaylistManager.class);
        // The play names a playlist the service does not hold yet, along with the title to show
        // while it loads.
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(PREFIX + "extra.TRACK_INDEX", 1)
                .putExtra(PREFIX + "extra.PLAYLIST_ID", "Audioplayer_1591962469_94f2fe7b43/playlist_15")
                .putExtra(PREFIX + "extra.TITLE", "B Tone")
                .putExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT", android.app.PendingIntent.getService(app, 1, load, 0));
        service.onStartCommand(play, 0, 1);
        // The service fires the load intent, seen as the next started service, and shows the
        // requested title before any playlist arrives.
        assertEquals("load", shadowOf(app).getNextStartedService().getAction());
        assertEquals("B Tone", service.getNowPlayingText());
        // The static onPlaylistLoaded hands over the loaded playlist, after which the service
        // starts the requested index 1.
        AudioService.onPlaylistLoaded(tones());
        idle(1);
        assertEquals("B Tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void soundboardRestartsAPlayingSoundAndPausesWhenOutputBecomesNoisy() {
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        service.setPlaylist(tones());
        command(service, service.getPlayAction(), 0);
        // After 4000 ms of play, a second play of the same index restarts the sound instead of
        // continuing or pausing it.
        idle(4000);
        assertTrue(service.getCurrentPosition() >= 4000);
        command(service, service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() < 100);
        assertEquals("A Tone (playing)", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        // Sent as an ordinary broadcast through the app rather than a local one; the soundboard
        // pauses on it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(1);
        assertTrue(service.isPaused());
    }
}
