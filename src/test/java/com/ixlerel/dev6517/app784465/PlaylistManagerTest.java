/*
 * Drives every playlist manager, one IntentService class per id, by building it under Robolectric,
 * handling one intent on the test thread and reading the last local broadcast it sent. The
 * managers exchange a playlist through a static setter and getter found by reflection: tests set
 * one before EXPAND or SAVE and read it after EXPAND or LOAD. Every request names the same file in
 * the app's files directory, so tests delete or overwrite it to decide what LOAD finds. Feeds come
 * from LocalServer, and the cancel test runs the expansion on a background thread so a CANCEL can
 * arrive during the request.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The playlist managers LOAD, EXPAND (a podcast feed), SAVE and CANCEL. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * The id part shared by each manager's class name and action prefix; the looping tests go
     * through every one.
     */
    static final String[] IDS = {"1591960498_93f8b54818", "1591961111_9d4514ea53", "1591961116_c572ebecbf",
            "1591961127_e380d606da", "1591961137_c55d9713b7", "1591961146_8336720297", "1591961271_9df24f96fd",
            "1591961276_1dba5a7e7e", "1591961283_4a4363c45c", "1591961288_b2f6bdcb6d", "1591961546_e1a60ea9af",
            "1591961554_0db9990da4", "1591961559_0fa6e6a383", "1591961564_b2d8d250e2", "1591961570_f64702e8d3",
            "1591962469_94f2fe7b43", "1591962475_9a77f29a6a", "1591962481_ed76d0699c", "1591962496_58c2c3e517",
            "1591962501_678ff97037"};
    /**
     * Extra keys are shared by all managers, unlike actions and broadcasts, which carry each
     * manager's id.
     */
    static final String EXTRA = "com.ixlerel.dev6517.app784465.PlaylistManager.extra.";
    static final String FILE = "test_playlist.json";

    private Application app;
    private List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = StartedServices.newProcess();
    }

    /**
     * Action and broadcast names start with this per-id prefix, followed by "action." or
     * "broadcast." and a name such as LOAD.
     */
    private static String prefix(String id) {
        return "com.ixlerel.dev6517.app784465.Audioplayer_" + id + ".PlaylistManager.";
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends IntentService> manager(String id) throws ClassNotFoundException {
        // Loads the manager class from its id by name, since the test names no manager class in
        // its code.
        return (Class<? extends IntentService>) Class.forName("com.ixlerel.dev6517.app784465.Audioplayer_" + id + "_PlaylistManager");
    }

    /** The manager's static hand-over of the playlist: setter with a Playlist, getter without. */
    private static Method handOver(Class<?> manager, boolean setter) {
        // Returns whichever static method getDeclaredMethods lists first that takes just a
        // Playlist (setter) or takes nothing and returns one (getter); the method's name plays no
        // part.
        for (Method method : manager.getDeclaredMethods()) {
            boolean isSetter = method.getParameterCount() == 1 && method.getParameterTypes()[0] == Playlist.class;
            boolean isGetter = method.getParameterCount() == 0 && method.getReturnType() == Playlist.class;
            if (Modifier.isStatic(method.getModifiers()) && (setter ? isSetter : isGetter)) {
                // Allows a non-public hand-over to be invoked.
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError(manager + " has no playlist hand-over");
    }

    private void listen(String id) {
        String b = prefix(id) + "broadcast.";
        // Replaces the list that handle reads with the new receiver's list; older receivers stay
        // registered but are no longer read.
        broadcasts = Broadcasts.listen(app, b + "PLAYLIST_LOADED", b + "PLAYLIST_NOT_LOADED", b + "PLAYLIST_EXPANDED",
                b + "PLAYLIST_SAVED", b + "ERROR").received;
    }

    private Intent request(String id, String action) throws Exception {
        Intent intent = new Intent(prefix(id) + "action." + action, null, app, manager(id));
        // Every request uses the same FILENAME, so a file saved earlier in a test is what a later
        // LOAD in it reads.
        intent.putExtra(EXTRA + "FILENAME", FILE);
        return intent;
    }

    private Intent expandRequest(String id) throws Exception {
        String screen = "Audioplayer_1591962469_94f2fe7b43";
        android.content.res.Resources res = app.getResources();
        // Points the expansion at the track arrays of the Audioplayer_1591962469_94f2fe7b43
        // screen, looked up by name and passed as resource ids, and asks the manager to save once
        // it has expanded.
        return request(id, "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", res.getIdentifier(screen + "_track_files", "array", app.getPackageName()))
                .putExtra(EXTRA + "TITLES_RES_ID", res.getIdentifier(screen + "_track_titles", "array", app.getPackageName()))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", res.getIdentifier(screen + "_track_descriptions", "array", app.getPackageName()))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", res.getIdentifier(screen + "_track_types", "array", app.getPackageName()))
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Runs one request through a new manager and returns the broadcast it ends with. */
    private Intent handle(Intent intent) throws Exception {
        // Clears what was collected, so the returned broadcast belongs to this request.
        broadcasts.clear();
        // handleIntent runs the request on the calling thread, so the work is done when it
        // returns; idling then delivers the broadcasts queued on the main looper.
        Robolectric.buildIntentService(manager(idOf(intent)), intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Throws IndexOutOfBoundsException when the request sent nothing.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static String idOf(Intent intent) {
        // Takes the id back out of the action;
        // "...Audioplayer_1591961111_9d4514ea53.PlaylistManager.action.LOAD" gives
        // "1591961111_9d4514ea53".
        return intent.getAction().replaceAll(".*Audioplayer_([0-9a-f_]+)\\.PlaylistManager.*", "$1");
    }

    private static Playlist placeholder(String id) {
        // Only an id and a title, no tracks; the expansion adds them.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(id, "Shows");
        return expander.build();
    }

    private static boolean is(Intent broadcast, String id, String name) {
        return broadcast.getAction().equals(prefix(id) + "broadcast." + name);
    }

    @Test
    public void everyManagerExpandsSavesAndLoadsAFeed() throws Exception {
        try (LocalServer server = new LocalServer().put("/podcast/feed.xml", LocalServer.feed("one", "two"))) {
            for (String id : IDS) {
                // Removes the shared file, so the first LOAD finds nothing and reports NOT_FOUND.
                app.deleteFile(FILE);
                listen(id);
                Class<?> manager = manager(id);

                Intent missing = handle(request(id, "LOAD"));
                assertTrue(id, is(missing, id, "PLAYLIST_NOT_LOADED"));
                assertEquals(id, "NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

                // The hand-over is static, so invoke takes null as its target.
                handOver(manager, true).invoke(null, placeholder("pl_" + id));
                handle(expandRequest(id));
                // With SAVE_AFTER_EXPANDING set, the expansion broadcasts EXPANDED and then SAVED,
                // in that order.
                assertTrue(id, is(broadcasts.get(0), id, "PLAYLIST_EXPANDED"));
                assertTrue(id, is(broadcasts.get(1), id, "PLAYLIST_SAVED"));
                Playlist expanded = (Playlist) handOver(manager, false).invoke(null);
                // Six items: four from the screen's resource arrays, then the feed's "one" and
                // "two" at indexes 4 and 5.
                assertEquals(id, 6, expanded.size());
                assertEquals("pl_" + id, expanded.id);
                assertEquals(LocalServer.BASE + "/podcast/two.mp3", expanded.getItem(5).uri);

                // Clears the hand-over, so the LOAD below has to read the playlist back from the
                // file.
                handOver(manager, true).invoke(null, (Playlist) null);
                Intent loaded = handle(request(id, "LOAD"));
                assertTrue(id, is(loaded, id, "PLAYLIST_LOADED"));
                Playlist read = (Playlist) handOver(manager, false).invoke(null);
                assertEquals(id, 6, read.size());
                assertEquals("one", read.getItem(4).title);
                assertEquals("About two", read.getItem(5).description);
                // The loaded items keep their kinds: item 0 an asset, item 3 a live stream, item 5
                // a downloadable episode.
                assertTrue(read.getItem(0).isAsset());
                assertTrue(read.getItem(3).type.isLiveStream());
                assertTrue(read.getItem(5).isDownloadable());
            }
        }
    }

    @Test
    public void aFileOlderThanTheMaxAgeIsStaleAndAMaxAgeOfZeroAcceptsIt() throws Exception {
        String id = "1591961111_9d4514ea53";
        listen(id);
        Audioplayer_1591961111_9d4514ea53_PlaylistManager.setCurrentPlaylist(placeholder("stale"));
        assertTrue(is(handle(request(id, "SAVE")), id, "PLAYLIST_SAVED"));
        File file = new File(app.getFilesDir(), FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Moves the saved timestamp back 90000000 ms, which is 25 hours and so older than the
        // maximum age of 86400000 ms, 24 hours, used below.
        json.put("timestamp", System.currentTimeMillis() - 90000000L);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        Intent stale = handle(request(id, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
        assertTrue(is(stale, id, "PLAYLIST_NOT_LOADED"));
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

        // Unlike the request above, this load accepts the 25-hour-old file, and the status
        // afterwards is FRESH.
        assertTrue(is(handle(Audioplayer_1591961111_9d4514ea53_PlaylistManager.createLoadIntent(app, FILE)), id, "PLAYLIST_LOADED"));
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1591961111_9d4514ea53_PlaylistManager.getStatus(app));
    }

    @Test
    public void aMalformedFileOrAnUnreachableFeedIsNotLoaded() throws Exception {
        // The file is not valid JSON, so each manager's LOAD fails with ERROR_LOADING rather than
        // NOT_FOUND.
        Files.write(new File(app.getFilesDir(), FILE).toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
        for (String each : IDS) {
            listen(each);
            Intent notLoaded = handle(request(each, "LOAD"));
            assertTrue(each, is(notLoaded, each, "PLAYLIST_NOT_LOADED"));
            assertEquals(each, "ERROR_LOADING", notLoaded.getStringExtra(EXTRA + "STATUS"));
        }

        String id = "1591962469_94f2fe7b43";
        listen(id);

        // No LocalServer runs in this test, so fetching the feed fails and the expansion ends in
        // an ERROR broadcast with ERROR_EXPANDING.
        Audioplayer_1591962469_94f2fe7b43_PlaylistManager.setCurrentPlaylist(placeholder("feed"));
        Intent error = handle(expandRequest(id));
        assertTrue(is(error, id, "ERROR"));
        assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception {
        String id = "1591962469_94f2fe7b43";
        listen(id);
        try (LocalServer server = new LocalServer().put("/podcast/feed.xml", LocalServer.feed("one"))) {
            // The server holds the feed request until this latch opens, which keeps the expansion
            // running.
            server.hold = new CountDownLatch(1);
            Audioplayer_1591962469_94f2fe7b43_PlaylistManager.setCurrentPlaylist(placeholder("feed"));
            Intent expand = expandRequest(id);
            IntentService service = Robolectric.buildIntentService(manager(id), expand).create().get();
            // Runs the expansion on another thread, so this thread can send CANCEL while it waits.
            Thread expanding = StartedServices.handleInBackground(service, expand);
            // Waits until the feed request reaches the server, so the cancel arrives during the
            // fetch and not before it starts.
            server.requested.await();
            // The CANCEL goes to the same instance that is expanding.
            service.onStartCommand(request(id, "CANCEL"), 0, 1);
            // Releasing the request lets the fetch finish, after which the expansion is expected
            // to end as cancelled.
            server.hold.countDown();
            // Joins the thread before idling, so every broadcast it queued is delivered.
            expanding.join();
            shadowOf(Looper.getMainLooper()).idle();
            Intent last = broadcasts.get(broadcasts.size() - 1);
            assertTrue(is(last, id, "ERROR"));
            assertEquals("CANCELLED_EXPANDING", last.getStringExtra(EXTRA + "STATUS"));
            // A cancelled expansion saves nothing, even though SAVE_AFTER_EXPANDING was set.
            assertFalse(new File(app.getFilesDir(), FILE).exists());
        }
    }
}
