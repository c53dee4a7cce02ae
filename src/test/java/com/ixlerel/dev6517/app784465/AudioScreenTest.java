/*
 * Runs every test once per screen listed in screens, each screen paired with the asset folder of
 * its bundled tones. A new ScreenHost for each test opens screens and runs the work they start. It
 * also exposes the player, the cache, the app and the data sources played. files and titles are
 * the screen's track arrays, read through the host. Tests tap rows, press controls, and pick
 * option items and numbered row-menu entries. They then check the player, screen texts, dialogs,
 * toasts, started intents and files on disk.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * Each audio screen's list, controls and row menu: rows 0 and 1 of every screen's
 * data are bundled tones, row 2 a remote track and row 3 a live stream.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreenTest {

    /**
     * The first parameter, the screen class, names each run.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Audioplayer_1591961111_9d4514ea53.class, "Audioplayer_1591961111_9d4514ea53/playlist_1"},
                {Audioplayer_1591961276_1dba5a7e7e.class, "Audioplayer_1591961276_1dba5a7e7e/playlist_7"},
                {Audioplayer_1591961554_0db9990da4.class, "Audioplayer_1591961554_0db9990da4/playlist_11"},
                {Audioplayer_1591962469_94f2fe7b43.class, "Audioplayer_1591962469_94f2fe7b43/playlist_15"},
                {Audioplayer_1591962475_9a77f29a6a.class, "Audioplayer_1591962475_9a77f29a6a/playlist_16"},
                {Audioplayer_1591962481_ed76d0699c.class, "Audioplayer_1591962481_ed76d0699c/playlist_17"},
        });
    }

    private final Class<? extends Activity> screenClass;
    private final String folder;
    private ScreenHost host;
    private String[] files;
    private String[] titles;

    public AudioScreenTest(Class<? extends Activity> screenClass, String folder) {
        this.screenClass = screenClass;
        this.folder = folder;
    }

    @Before
    public void setUp() throws Exception {
        host = new ScreenHost();
        files = host.tracks(screenClass, "files");
        // Both arrays are read before every test, so files[i] and titles[i] match the rows
        // described in the class comment.
        titles = host.tracks(screenClass, "titles");
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        host.close();
    }

    private Activity open() throws Exception {
        return host.open(screenClass);
    }

    private void tap(Activity screen, int position) throws Exception {
        // Clicks the row view and then lets the host run what the click started; tap, click and
        // menu all end this way, so the assertions see finished work.
        ScreenHost.list(screen).getChildAt(position).performClick();
        host.run();
    }

    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void menu(Activity screen, int id) throws Exception {
        // The item goes straight to onOptionsItemSelected, so no menu is inflated or shown.
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        host.run();
    }

    @Test
    public void theListShowsThePlaylist() throws Exception {
        Activity screen = open();
        // At least four rows are needed, since the tests rely on rows 0 to 3.
        assertTrue(ScreenHost.list(screen).getAdapter().getItemCount() >= 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ScreenHost.rowTitle(screen, i));
        }
    }

    @Test
    public void aTapPlaysAndTheControlsAct() throws Exception {
        Activity screen = open();
        tap(screen, 0);
        assertTrue(host.player.isPlaying());
        assertEquals(titles[0], ScreenHost.text(screen, R.id.track_title));
        // TimeFormatter shows any duration from 10000 to 10999 ms as "0:10": 10 seconds, 0 minutes
        // and no hours.
        assertEquals("0:10", ScreenHost.text(screen, R.id.time_total));
        assertNotNull(shadowOf(host.player).getLastForegroundNotification());
        assertTrue(ScreenHost.list(screen).getChildAt(0).isSelected());

        click(screen, R.id.pause);
        assertTrue(host.player.isPaused());
        click(screen, R.id.play);
        assertTrue(host.player.isPlaying());
        click(screen, R.id.next);
        assertEquals(titles[1], host.player.getCurrentItem().title);
        click(screen, R.id.prev);
        assertEquals(titles[0], host.player.getCurrentItem().title);

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Reports a user drag to 3000 ms, which the screen should show as "0:03" (3 seconds) after
        // seeking the player.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        host.run();
        assertEquals("0:03", ScreenHost.text(screen, R.id.time_current));
        // The check is at least 3000, not equal, because playback may move on after the seek.
        assertTrue(host.player.getCurrentPosition() >= 3000);

        menu(screen, R.id.stop);
        assertTrue(host.player.isStopped());
    }

    @Test
    public void shuffleAndRepeatAreKeptWhenTheScreenOpensAgain() throws Exception {
        Activity screen = open();
        menu(screen, R.id.repeat_mode_all);
        menu(screen, R.id.shuffle_mode_on);
        // The modes are checked on the player only after this screen is closed and a new one has
        // started row 1.
        host.back();

        screen = open();
        tap(screen, 1);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.player.getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, host.player.getShuffleMode());
        menu(screen, R.id.repeat_mode_single);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, host.player.getRepeatMode());
    }

    @Test
    public void shareSendsThePlayingTitle() throws Exception {
        Activity screen = open();
        menu(screen, R.id.share);
        // Before any track plays, the shared text is the fixed "Listening to Audio Player"; after
        // a tap it names the track.
        Intent idle = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, idle.getAction());
        assertEquals("Listening to Audio Player", idle.getStringExtra(Intent.EXTRA_TEXT));

        tap(screen, 0);
        menu(screen, R.id.share);
        assertEquals("Listening to " + titles[0], shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndALiveStreamsStatus() throws Exception {
        AssetFileDescriptor asset = host.app.getAssets().openFd(folder + "/" + files[0]);
        // The metadata is keyed by the asset's descriptor, offset and length, so it is found only
        // when that same slice is read.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        Activity screen = open();

        host.contextMenu(screen, 6, 0);
        // The tags load in the background, so the dialog is awaited until its artist field fills;
        // the title shown must be the playlist title.
        AlertDialog tags = ScreenHost.awaitDialog(d -> ScreenHost.text(d, R.id.artist_text).length() > 0);
        assertEquals(titles[0], ScreenHost.text(tags, R.id.title_text));
        assertEquals("The Band", ScreenHost.text(tags, R.id.artist_text));
        assertEquals("Tones", ScreenHost.text(tags, R.id.album_text));
        assertEquals("2020", ScreenHost.text(tags, R.id.year_text));

        // The host prepares a managed dialog only when it creates it: a new screen shows the next.
        host.back();
        screen = open();
        host.contextMenu(screen, 6, 3);
        // Row 3 is the live stream, and its dialog is awaited until the status text is filled in.
        AlertDialog status = ScreenHost.awaitDialog(d -> ScreenHost.text(d, R.id.shoutcast_text).length() > 0);
        String shoutcast = ScreenHost.text(status, R.id.shoutcast_text);
        // The listener and bitrate figures are matched as substrings, and the full text serves as
        // the failure message.
        assertTrue(shoutcast, shoutcast.contains("Listeners: 12 (30 unique)"));
        assertTrue(shoutcast, shoutcast.contains("Bitrate: 128 kbps"));
        assertTrue(ScreenHost.text(status, R.id.title_text).contains("Now Playing Song"));
    }

    @Test
    public void setAsRingtoneAfterThePermissionPrompts() throws Exception {
        AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
        // The write-settings op and the storage permission both start refused, so the first pick
        // must go through the prompt, the settings screen and the permission result.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open();

        host.contextMenu(screen, 3, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the prompt starts the system screen for changing settings, and expects a
        // result.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The op is allowed before the result is delivered; storage is then granted and the grant
        // is reported with request code 3.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.run();
        // This attempt was on row 3, the live stream, so a toast names it and no alarm sound gets
        // set.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("live stream"));
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));

        // The same entry on row 0, a bundled tone, sets the alarm sound and leaves a copy named
        // files[0] in the public Alarms folder.
        host.contextMenu(screen, 3, 0);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
        assertTrue(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_ALARMS), files[0]).isFile());
    }

    @Test
    public void saveForOfflineThenPlayTheSavedCopyThenDeleteIt() throws Exception {
        Activity screen = open();
        // Entry 12 on row 2, the remote track, must leave the cache holding it as a file on disk.
        host.contextMenu(screen, 12, 2);
        assertTrue(host.cache.isFile(files[2]));
        File saved = new File(host.cache.getPath(files[2]));
        assertTrue(saved.isFile());

        tap(screen, 2);
        assertTrue(host.player.isPlaying());
        assertFalse(host.player.isStreaming());
        // The last source handed to the player is the saved path, so the tap played the copy and
        // did not stream.
        assertEquals(DataSource.toDataSource(saved.getPath()), host.played.get(host.played.size() - 1));

        host.contextMenu(screen, 19, 2);
        // Entry 19 deletes in the background, hence the wait before checking the file.
        StartedServices.await(() -> !host.cache.isFile(files[2]));
        assertFalse(saved.exists());
    }

    @Test
    public void aSavedTrackWhoseFileIsGoneIsNoLongerSavedWhenTheScreenOpensAgain() throws Exception {
        Activity screen = open();
        host.contextMenu(screen, 12, 2);
        // The saved file is removed behind the cache's back while the cache still lists it.
        assertTrue(new File(host.cache.getPath(files[2])).delete());
        host.back();

        open();
        // After the screen opens again, the cache must find the file gone, so the item is neither
        // a file nor pinned.
        StartedServices.await(() -> !host.cache.isFile(files[2]));
        assertFalse(host.cache.getItem(files[2]).pinned);
    }

    @Test
    public void theRowMenuDownloadsAndPlaysThenPausesStartsOverStopsAndPlaysAnotherRow() throws Exception {
        Activity screen = open();
        Menu remote = ScreenHost.rowMenu(screen, 2);
        // A remote row that is not playing offers groups 11, 12 and 14 but not 16.
        assertTrue(ScreenHost.groups(remote).containsAll(Arrays.asList(11, 12, 14)));
        assertFalse(ScreenHost.groups(remote).contains(16));
        host.pick(screen, remote, 11);
        StartedServices.await(() -> host.player.isPlaying());
        // Entry 11 ends with the player reading the copy at the cache's path for row 2, not the
        // network.
        assertEquals(DataSource.toDataSource(host.cache.getPath(files[2])), host.played.get(host.played.size() - 1));

        Menu playing = ScreenHost.rowMenu(screen, 2);
        assertTrue(ScreenHost.groups(playing).containsAll(Arrays.asList(16, 17, 18, 19)));
        assertFalse(ScreenHost.groups(playing).contains(14) || ScreenHost.groups(playing).contains(11));
        // Seeking to 3000 first lets the test see entry 18 put the position back to 0.
        host.player.seekTo(3000);
        host.pick(screen, playing, 16);
        assertTrue(host.player.isPaused());
        host.pick(screen, playing, 18);
        assertEquals(0, host.player.getCurrentPosition());
        host.pick(screen, playing, 17);
        assertTrue(host.player.isStopped());

        Menu other = ScreenHost.rowMenu(screen, 0);
        // Row 0's menu lacks group 16, and its entry 14 starts row 0.
        assertFalse(ScreenHost.groups(other).contains(16));
        host.pick(screen, other, 14);
        assertTrue(host.player.isPlaying());
        assertEquals(titles[0], host.player.getCurrentItem().title);
    }
}
