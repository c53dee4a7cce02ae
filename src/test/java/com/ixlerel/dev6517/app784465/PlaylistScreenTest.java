/*
 * Runs the same three tests against every PlaylistActivity screen listed in screens(), each on a
 * fresh ScreenHost that setUp builds and tearDown closes. setUp reads the screen's track arrays
 * from resources and gives the local server a body at row 1's remote path, so that row can be
 * downloaded and played. The tests drive the screens through ScreenHost's open, back, contextMenu
 * and pick, each of which ends by delivering the service work that was started. They then assert
 * on the bound player, the cache and the dialogs the screens show.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

/**
 * Each screen built on PlaylistActivity, opened as the home screen opens it: row 0 of its
 * data is a bundled tone, row 1 a remote track and row 2 a live stream.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistScreenTest {

    /**
     * Metadata keys that a screen's dialog may show as its third tag; each parameter row picks
     * one.
     */
    private static final int YEAR = MediaMetadataRetriever.METADATA_KEY_YEAR;
    private static final int GENRE = MediaMetadataRetriever.METADATA_KEY_GENRE;
    private static final int TITLE = MediaMetadataRetriever.METADATA_KEY_TITLE;

    /** Each screen, its tracks' folder, and the section of its dialog that shows its tone's third tag. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row goes to the constructor in order: the screen class, the asset folder of its
        // tracks, the metadata key that the tags test registers as "Third", and the dialog view
        // that must then show it. The class in column 0 names the run.
        return Arrays.asList(new Object[][]{
                {Audioplayer_1591961116_c572ebecbf.class, "Audioplayer_1591961116_c572ebecbf/playlist_2", YEAR, R.id.year_text},
                {Audioplayer_1591961127_e380d606da.class, "Audioplayer_1591961127_e380d606da/playlist_3", GENRE, R.id.genre_text},
                {Audioplayer_1591961137_c55d9713b7.class, "Audioplayer_1591961137_c55d9713b7/playlist_4", GENRE, R.id.genre_text},
                {Audioplayer_1591961146_8336720297.class, "Audioplayer_1591961146_8336720297/playlist_5", GENRE, R.id.genre_text},
                {Audioplayer_1591961271_9df24f96fd.class, "Audioplayer_1591961271_9df24f96fd/playlist_6", GENRE, R.id.genre_text},
                {Audioplayer_1591961283_4a4363c45c.class, "Audioplayer_1591961283_4a4363c45c/playlist_8", GENRE, R.id.genre_text},
                {Audioplayer_1591961288_b2f6bdcb6d.class, "Audioplayer_1591961288_b2f6bdcb6d/playlist_9", GENRE, R.id.genre_text},
                {Audioplayer_1591961546_e1a60ea9af.class, "Audioplayer_1591961546_e1a60ea9af/playlist_10", GENRE, R.id.genre_text},
                {Audioplayer_1591961559_0fa6e6a383.class, "Audioplayer_1591961559_0fa6e6a383/playlist_12", YEAR, R.id.year_text},
                {Audioplayer_1591961564_b2d8d250e2.class, "Audioplayer_1591961564_b2d8d250e2/playlist_13", TITLE, R.id.title_text},
                {Audioplayer_1591961570_f64702e8d3.class, "Audioplayer_1591961570_f64702e8d3/playlist_14", GENRE, R.id.genre_text},
                {Audioplayer_1591962496_58c2c3e517.class, "Audioplayer_1591962496_58c2c3e517/playlist_18", YEAR, R.id.year_text},
                {Audioplayer_1591962501_678ff97037.class, "Audioplayer_1591962501_678ff97037/playlist_19", GENRE, R.id.genre_text},
        });
    }

    /**
     * Set from the current parameter row and fixed for every test in that run.
     */
    private final Class<? extends PlaylistActivity> screenClass;
    private final String folder;
    private final int thirdTag;
    private final int thirdTagView;
    /**
     * Rebuilt before each test, so server bodies and played sources do not carry over from one
     * test to the next.
     */
    private ScreenHost host;
    /**
     * Per-screen string arrays read by resource name; index i of each array describes the same
     * row.
     */
    private String[] files;
    private String[] titles;
    private String[] descriptions;

    public PlaylistScreenTest(Class<? extends PlaylistActivity> screenClass, String folder, int thirdTag, int thirdTagView) {
        this.screenClass = screenClass;
        this.folder = folder;
        this.thirdTag = thirdTag;
        this.thirdTagView = thirdTagView;
    }

    @Before
    public void setUp() throws Exception {
        host = new ScreenHost();
        files = host.tracks(screenClass, "files");
        titles = host.tracks(screenClass, "titles");
        descriptions = host.tracks(screenClass, "descriptions");
        // Keyed by the URL's path alone, because the local server looks up bodies by path; the
        // 20000-byte body lets the download of row 1 complete.
        host.server.bodies.put(URI.create(files[1]).getPath(), new byte[20000]);
    }

    @After
    public void tearDown() {
        // Stops the server and resets the static DataSource state, including the descriptor
        // transform that ScreenHost installed.
        host.close();
    }

    @Test
    public void theListShowsThePlaylistAndATapPlaysARow() throws Exception {
        Activity screen = host.open(screenClass);
        // The item count must equal the length of the titles array, and each laid-out row must
        // show its own title in order.
        assertEquals(titles.length, ScreenHost.list(screen).getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ScreenHost.rowTitle(screen, i));
        }
        // run() after the tap delivers the start request to AudioService before the player is
        // checked.
        ScreenHost.list(screen).getChildAt(0).performClick();
        host.run();
        assertTrue(host.player.isPlaying());
        assertEquals(titles[0], host.player.getCurrentItem().title);
        // The player's foreground notification must open the screen that started playback, not
        // some fixed screen.
        assertEquals(screenClass.getName(), shadowOf(shadowOf(host.player).getLastForegroundNotification().contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    /**
     * Opens a fresh screen and picks context group 6 for the row, the same group that the row-menu
     * test finds first in the remote row's menu.
     */
    private Activity askTrackInfo(int row) throws Exception {
        Activity screen = host.open(screenClass);
        host.contextMenu(screen, 6, row);
        return screen;
    }

    @Test
    public void trackInfoShowsTheTonesTagsTheStreamsStatusOrWithoutAPageTitleAndDescription() throws Exception {
        // ScreenHost's descriptor transform names a source "asset@" plus its offset, so a
        // DataSource built from this asset's offset carries the tags to any retriever that opens
        // the same bundled file.
        AssetFileDescriptor asset = host.app.getAssets().openFd(folder + "/" + files[0]);
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, thirdTag, "Third");

        askTrackInfo(0);
        // Waits until the artist line has filled in, rather than taking the first dialog shown.
        AlertDialog tags = ScreenHost.awaitDialog(d -> ScreenHost.text(d, R.id.artist_text).length() > 0);
        // A screen whose third tag is the title shows the tags' title.
        assertEquals(thirdTagView == R.id.title_text ? "Third" : titles[0], ScreenHost.text(tags, R.id.title_text));
        assertEquals("The Band", ScreenHost.text(tags, R.id.artist_text));
        assertEquals("Tones", ScreenHost.text(tags, R.id.album_text));
        assertEquals("Third", ScreenHost.text(tags, thirdTagView));
        // The description comes from the screen's descriptions array, not from the tags.
        assertEquals(descriptions[0], ScreenHost.text(tags, R.id.description_text));

        // The host prepares a managed dialog only when it creates it: a new screen shows the next.
        host.back();
        askTrackInfo(2);
        // Row 2 is the live stream, so the dialog must carry the listener figures and the song
        // from the STATUS_PAGE body that ScreenHost serves at /7.html.
        AlertDialog status = ScreenHost.awaitDialog(d -> ScreenHost.text(d, R.id.shoutcast_text).length() > 0);
        assertTrue(ScreenHost.text(status, R.id.shoutcast_text).contains("Listeners: 12 (30 unique)"));
        assertTrue(ScreenHost.text(status, R.id.title_text).contains("Now Playing Song"));

        host.back();
        // With the status page gone, the same request must fall back to the plain dialog with
        // title and description.
        host.server.bodies.remove("/7.html");
        PlaylistActivity screen = (PlaylistActivity) askTrackInfo(2);
        // Matching on the stream's own title tells this dialog apart from the earlier ones.
        AlertDialog plain = ScreenHost.awaitDialog(d -> ScreenHost.text(d, R.id.title_text).equals(titles[2]));
        assertEquals(descriptions[2], ScreenHost.text(plain, R.id.description_text));
        // The stream is remembered, so that its status page is not asked for again.
        assertEquals(files[2], screen.lastBadHtml);
        assertEquals(View.GONE, plain.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void aToneThatCannotBeOpenedShowsItsTitleAndDescriptionOnly() throws Exception {
        // The saved playlist names a tone that is not bundled; the manager loads it as it is.
        host.open(screenClass);
        // Once the first screen has closed, the saved playlist file read below exists.
        host.back();
        // The file sits in the app's files directory, named by the screen class's simple name plus
        // "_playlist.json".
        File saved = host.app.getFileStreamPath(screenClass.getSimpleName() + "_playlist.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Only item 0's uri changes; its title and description stay the same, and the dialog must
        // still show them.
        json.getJSONArray("items").getJSONObject(0).put("uri", "missing.wav");
        Files.write(saved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        // A new screen loads the edited file, and because the missing tone yields no tags, the
        // artist section stays hidden.
        askTrackInfo(0);
        AlertDialog plain = ScreenHost.awaitDialog(d -> ScreenHost.text(d, R.id.title_text).equals(titles[0]));
        assertEquals(descriptions[0], ScreenHost.text(plain, R.id.description_text));
        assertEquals(View.GONE, plain.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void theRowMenuDownloadsAndPlaysThenPausesStartsOverStopsPlaysAnotherRowAndDeletes() throws Exception {
        Activity screen = host.open(screenClass);
        Menu remote = ScreenHost.rowMenu(screen, 1);
        // The row menu's first entry belongs to group 6, the group that askTrackInfo picks.
        assertEquals(6, (int) ScreenHost.groups(remote).get(0));
        // Picking group 11 on the uncached remote row must end with the player running; await
        // polls until the player reports playing.
        host.pick(screen, remote, 11);
        StartedServices.await(() -> host.player.isPlaying());
        // The last source given to the player must be the cache's file for the URL, which shows
        // that playback used the downloaded copy.
        assertEquals(DataSource.toDataSource(host.cache.getPath(files[1])), host.played.get(host.played.size() - 1));

        // Built once while row 1 plays, then reused for the following picks and for the final
        // delete.
        Menu playing = ScreenHost.rowMenu(screen, 1);
        // Seeking to 3000 first is what makes the group 18 pick visible as a reset of the position
        // to 0.
        host.player.seekTo(3000);
        host.pick(screen, playing, 16);
        assertTrue(host.player.isPaused());
        host.pick(screen, playing, 18);
        assertEquals(0, host.player.getCurrentPosition());
        host.pick(screen, playing, 17);
        assertTrue(host.player.isStopped());

        // Picking group 14 on row 0 must switch the player to the tone.
        host.pick(screen, ScreenHost.rowMenu(screen, 0), 14);
        assertEquals(titles[0], host.player.getCurrentItem().title);

        // Group 19 is taken from the menu built while row 1 was cached. Once the cache no longer
        // holds the file, a rebuilt row 1 menu must lack group 19.
        host.pick(screen, playing, 19);
        StartedServices.await(() -> !host.cache.isFile(files[1]));
        assertFalse(ScreenHost.groups(ScreenHost.rowMenu(screen, 1)).contains(19));
    }
}
