/*
 * Tests the audio cache under Robolectric, with a LocalServer serving BYTES. A download goes from
 * QUEUED to DOWNLOADED, with its bytes on disk and a persisted cache file. A later service reads
 * that file back, and the player opens the saved copy. Deletion and cancellation remove the file,
 * and an unreachable host ends in ERROR. AudioCacheMap is also tested alone for
 * least-recently-used eviction. Each test starts from StartedServices.newProcess, and
 * StartedServices.run follows each request that starts background work.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Save a remote track for offline use, load the cache again, delete, cancel, errors. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    static final String SONG = LocalServer.BASE + "/media/song.mp3";
    /**
     * The server and the assertions share this array; setUp sets byte i to i as a signed byte, so
     * index 300 holds 44, which a truncated or zeroed copy would not match.
     */
    static final byte[] BYTES = new byte[50000];
    private Application app;

    @Before
    public void setUp() {
        app = StartedServices.newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < BYTES.length; i++) {
            BYTES[i] = (byte) i;
        }
    }

    private AudioCacheService cacheService() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.selectFile("audio_cache.dat");
        StartedServices.run(app);
        return service;
    }

    private static LocalServer server() throws Exception {
        LocalServer server = new LocalServer();
        server.bodies.put("/media/song.mp3", BYTES);
        return server;
    }

    @Test
    public void aDownloadIsSavedKeptInTheCacheFilePlayedAndDeleted() throws Exception {
        Broadcasts broadcasts = Broadcasts.listen(app, "com.ixlerel.dev6517.app784465.AudioCache.broadcast.DOWNLOADED",
                "com.ixlerel.dev6517.app784465.AudioCache.broadcast.DELETED");
        try (LocalServer server = server()) {
            AudioCacheService service = cacheService();
            // Right after the call the item is only QUEUED and the service shows a Downloading
            // foreground notification; the transfer happens in the next StartedServices.run.
            assertTrue(service.downloadFile(SONG));
            assertEquals(CacheItem.CacheItemState.QUEUED, service.getItem(SONG).state);
            assertEquals("Downloading", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
            StartedServices.run(app);

            assertEquals(CacheItem.CacheItemState.DOWNLOADED, service.getItem(SONG).state);
            assertTrue(service.isFile(SONG));
            assertArrayEquals(BYTES, Files.readAllBytes(new File(service.getPath(SONG)).toPath()));
            assertEquals(SONG, broadcasts.last("DOWNLOADED").getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI"));
            assertTrue(shadowOf(service).isForegroundStopped());
            assertTrue(app.getFileStreamPath("audio_cache.dat").exists());
            // A saved URL is not downloaded again, and leaves no download notification behind.
            assertTrue(service.downloadFile(SONG));
            assertTrue(shadowOf(service).isForegroundStopped());
        }

        // A new process: the cache file is read again.
        AudioCacheService.registerCache("audio_cache.dat", null);
        // The server is closed by now, so SONG can count as a file only because the cache file
        // saved above was read back.
        AudioCacheService service = cacheService();
        assertTrue(service.isFile(SONG));

        // The player takes the saved copy instead of the network.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        AudioService player = Robolectric.buildService(AudioService.class).create().get();
        player.setPlaylist(new Playlist.PlaylistExpander("remote", "Remote").addTracks(new String[]{SONG},
                new String[]{"Song"}, new String[]{""}, new String[]{"REMOTE"}).build());
        // onStartCommand is called directly with the play action and track 0, and idling the main
        // looper lets the prepared track start.
        player.onStartCommand(new Intent(player.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertFalse(player.isStreaming());
        assertEquals(DataSource.toDataSource(service.getPath(SONG)), played.get(0));

        File saved = new File(service.getPath(SONG));
        assertTrue(service.deleteCachedFile(SONG));
        // Deletion ends in the background, so the test waits for the file to go and for the
        // DELETED broadcast.
        StartedServices.await(() -> !saved.exists() && broadcasts.last("DELETED") != null);
        assertFalse(service.isFile(SONG));
    }

    @Test
    public void aRunningDownloadCanBeCancelledAndAnUnreachableOneFails() throws Exception {
        try (LocalServer server = server()) {
            // The held latch keeps the server from answering, so the download is still running
            // when it is cancelled.
            server.hold = new CountDownLatch(1);
            AudioCacheService service = cacheService();
            service.downloadFile(SONG);
            Intent download = shadowOf(app).getNextStartedService();
            FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
            // The downloader gets the exact intent the cache service started and handles it on a
            // worker thread; requested.await returns once the server has the request.
            Thread worker = StartedServices.handleInBackground(downloader, download);
            server.requested.await();
            service.cancelDownload(SONG);
            // The cancel intent is the next started one and reaches the same downloader, with
            // start id 2, while its worker is still busy.
            downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            // The server answers only after the cancel is queued, and the worker is joined before
            // the state is checked.
            server.hold.countDown();
            worker.join();
            StartedServices.run(app);
            assertEquals(CacheItem.CacheItemState.CANCELLED, service.getItem(SONG).state);
            assertFalse(new File(service.getPath(SONG)).exists());
        }

        AudioCacheService service = cacheService();
        // Nothing is expected to answer on port 1, so the item ends in ERROR with no file.
        String nowhere = "http://localhost:1/nothing.mp3";
        service.downloadFile(nowhere);
        StartedServices.run(app);
        assertEquals(CacheItem.CacheItemState.ERROR, service.getItem(nowhere).state);
        assertFalse(service.isFile(nowhere));
    }

    @Test
    public void pastItsCapacityTheMapDropsTheLeastRecentlyUsedFileAndReportsStates() throws Exception {
        List<String> deleted = new ArrayList<>();
        List<CacheItem.CacheItemState> states = new ArrayList<>();
        // Capacity is 2, and the listener records each evicted key along with whether its file was
        // deleted.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, ok) -> deleted.add(key + (ok ? " deleted" : " kept")));
        map.statusListener = (fileName, status) -> states.add(status);
        new File(map.getDirectory()).mkdirs();
        for (String url : new String[]{"http://a/1.mp3", "http://a/2.mp3", "http://a/3.mp3"}) {
            if (url.endsWith("3.mp3")) {
                // Reading item 1 before item 3 is added leaves item 2 least recently used, so
                // adding item 3 evicts item 2 rather than item 1.
                map.getItem("http://a/1.mp3");
            }
            map.addItem(url, map.createFileName(url));
            // A real file is written for each entry, so the eviction has a file to delete and
            // reports "deleted".
            Files.write(new File(map.getPath(url)).toPath(), BYTES);
            map.setItemStatus(url, CacheItem.CacheItemState.DOWNLOADED);
        }
        assertEquals(List.of("http://a/2.mp3 deleted"), deleted);
        assertFalse(map.contains("http://a/2.mp3"));
        assertTrue(map.contains("http://a/1.mp3"));
        // There are three reports, one per entry, and setting DOWNLOADED again on entry 3 keeps
        // the count at three.
        assertEquals(3, states.size());
        map.setItemStatus("http://a/3.mp3", CacheItem.CacheItemState.DOWNLOADED);
        assertEquals(3, states.size());
    }
}
