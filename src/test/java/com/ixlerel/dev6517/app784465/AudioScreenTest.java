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
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Jobs J2 to J8 on each audio screen, from its list and controls: rows 0 and 1 of every screen's
 * data are bundled tones, row 2 a remote track and row 3 a live stream.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreenTest {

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
        String name = screenClass.getSimpleName();
        android.content.res.Resources res = host.app.getResources();
        files = res.getStringArray(res.getIdentifier(name + "_track_files", "array", host.app.getPackageName()));
        titles = res.getStringArray(res.getIdentifier(name + "_track_titles", "array", host.app.getPackageName()));
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Activity open() throws Exception {
        return host.open(screenClass);
    }

    private void tap(Activity screen, int position) throws Exception {
        ScreenHost.list(screen).getChildAt(position).performClick();
        host.run();
    }

    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void menu(Activity screen, int id) throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        host.run();
    }

    private void contextMenu(Activity screen, int group, int position) throws Exception {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.run();
    }

    /** A row's context menu as a long press builds it, and the groups of its entries. */
    private static Menu rowMenu(Activity screen, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ScreenHost.list(screen).getChildAt(position).createContextMenu(menu);
        return menu;
    }

    private static List<Integer> groups(Menu menu) {
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }

    private void pick(Activity screen, Menu menu, int group) throws Exception {
        screen.onContextItemSelected(menu.getItem(groups(menu).indexOf(group)));
        host.run();
    }

    private AlertDialog awaitDialog(TextViewCheck check) throws Exception {
        StartedServices.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && check.holds((AlertDialog) ShadowDialog.getLatestDialog()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    interface TextViewCheck {
        boolean holds(AlertDialog dialog);
    }

    private static String text(AlertDialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view != null ? view.getText().toString() : "";
    }

    @Test
    public void theListShowsThePlaylist() throws Exception {
        Activity screen = open();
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
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        host.run();
        assertEquals("0:03", ScreenHost.text(screen, R.id.time_current));
        assertTrue(host.player.getCurrentPosition() >= 3000);

        menu(screen, R.id.stop);
        assertTrue(host.player.isStopped());
    }

    @Test
    public void shuffleAndRepeatAreKeptWhenTheScreenOpensAgain() throws Exception {
        Activity screen = open();
        menu(screen, R.id.repeat_mode_all);
        menu(screen, R.id.shuffle_mode_on);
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
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        Activity screen = open();

        contextMenu(screen, 6, 0);
        AlertDialog tags = awaitDialog(d -> text(d, R.id.artist_text).length() > 0);
        assertEquals(titles[0], text(tags, R.id.title_text));
        assertEquals("The Band", text(tags, R.id.artist_text));
        assertEquals("Tones", text(tags, R.id.album_text));
        assertEquals("2020", text(tags, R.id.year_text));

        // The host prepares a managed dialog only when it creates it: a new screen shows the next.
        host.back();
        screen = open();
        contextMenu(screen, 6, 3);
        AlertDialog status = awaitDialog(d -> text(d, R.id.shoutcast_text).length() > 0);
        String shoutcast = text(status, R.id.shoutcast_text);
        assertTrue(shoutcast, shoutcast.contains("Listeners: 12 (30 unique)"));
        assertTrue(shoutcast, shoutcast.contains("Bitrate: 128 kbps"));
        assertTrue(text(status, R.id.title_text).contains("Now Playing Song"));
    }

    @Test
    public void setAsRingtoneAfterThePermissionPrompts() throws Exception {
        AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open();

        contextMenu(screen, 3, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.run();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("live stream"));
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));

        contextMenu(screen, 3, 0);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
        assertTrue(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_ALARMS), files[0]).isFile());
    }

    @Test
    public void saveForOfflineThenPlayTheSavedCopyThenDeleteIt() throws Exception {
        Activity screen = open();
        contextMenu(screen, 12, 2);
        assertTrue(host.cache.isFile(files[2]));
        File saved = new File(host.cache.getPath(files[2]));
        assertTrue(saved.isFile());

        tap(screen, 2);
        assertTrue(host.player.isPlaying());
        assertFalse(host.player.isStreaming());
        assertEquals(DataSource.toDataSource(saved.getPath()), host.played.get(host.played.size() - 1));

        contextMenu(screen, 19, 2);
        StartedServices.await(() -> !host.cache.isFile(files[2]));
        assertFalse(saved.exists());
    }

    @Test
    public void theRowMenuDownloadsAndPlaysThenPausesStartsOverStopsAndPlaysAnotherRow() throws Exception {
        Activity screen = open();
        Menu remote = rowMenu(screen, 2);
        assertTrue(groups(remote).containsAll(Arrays.asList(11, 12, 14)));
        assertFalse(groups(remote).contains(16));
        pick(screen, remote, 11);
        StartedServices.await(() -> host.player.isPlaying());
        assertEquals(DataSource.toDataSource(host.cache.getPath(files[2])), host.played.get(host.played.size() - 1));

        Menu playing = rowMenu(screen, 2);
        assertTrue(groups(playing).containsAll(Arrays.asList(16, 17, 18, 19)));
        assertFalse(groups(playing).contains(14) || groups(playing).contains(11));
        host.player.seekTo(3000);
        pick(screen, playing, 16);
        assertTrue(host.player.isPaused());
        pick(screen, playing, 18);
        assertEquals(0, host.player.getCurrentPosition());
        pick(screen, playing, 17);
        assertTrue(host.player.isStopped());

        Menu other = rowMenu(screen, 0);
        assertFalse(groups(other).contains(16));
        pick(screen, other, 14);
        assertTrue(host.player.isPlaying());
        assertEquals(titles[0], host.player.getCurrentItem().title);
    }
}
