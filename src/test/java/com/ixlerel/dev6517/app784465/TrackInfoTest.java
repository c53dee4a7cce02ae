/*
 * Drives three background loaders (HtmlFetchTask, AssetInfoLoader and CacheStatusTask) against one
 * Recorder, which logs each callback in order. Each test starts a task, then StartedServices.await
 * idles the main looper until the expected event arrives and fails after about five seconds (500
 * ten-millisecond rounds). The results are then checked field by field.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Track info: a live stream's status page, and the tags of an asset or a saved file. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    static final String STREAM = LocalServer.BASE + "/live";

    /** Records what a status fetch reports, in order. */
    static final class Recorder implements HtmlFetchTask.LoadListener, DialogCallback {
        /**
         * Holds a LoadResult, an "url code" string, a TrackInfo or null, in the order the
         * callbacks fired.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onLoaded(LoadResult result) {
            events.add(result);
        }

        @Override
        public void onLoadFailed(String url, int code) {
            events.add(url + " " + code);
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            events.add(info);
        }
    }

    @After
    public void tearDown() {
        // Clears the descriptor transform set by the asset test, so it does not carry into later
        // tests.
        DataSource.reset();
    }

    private static Recorder fetch(String url) throws Exception {
        Recorder recorder = new Recorder();
        new HtmlFetchTask(recorder).execute(url);
        // Waits for a LoadResult rather than any event, because a failure first reports its string
        // and only then the empty result; stopping at the first event would miss it.
        StartedServices.await(() -> recorder.events.stream().anyMatch(e -> e instanceof LoadResult));
        return recorder;
    }

    @Test
    public void aStatusPageGivesTheListenersBitrateAndSong() throws Exception {
        // The body's fields map in order: 12 current listeners, 1 status, 40 peak, 100 max, 30
        // unique, 128 bitrate. Everything after the sixth comma is the title, so its own comma
        // survives.
        try (LocalServer server = new LocalServer().put("/7.html", "<html><body>12,1,40,100,30,128,Song, with comma</body></html>")) {
            Recorder recorder = fetch(STREAM);
            assertEquals(1, recorder.events.size());
            LoadResult result = (LoadResult) recorder.events.get(0);
            assertEquals(12, result.currentListeners);
            assertEquals(1, result.status);
            assertEquals(40, result.peakListeners);
            assertEquals(100, result.maxListeners);
            assertEquals(30, result.uniqueListeners);
            assertEquals(128, result.bitrate);
            assertEquals("Song, with comma", result.getSongTitle());
        }
    }

    @Test
    public void anotherPageOrAnUnreachableHostFailsWithItsCodeThenGivesEmpty() throws Exception {
        try (LocalServer server = new LocalServer().put("/7.html", "<html><body>It works!</body></html>")) {
            Recorder recorder = fetch(STREAM);
            // A page without the comma fields reports code -1, then the shared empty result, which
            // is checked by identity.
            assertEquals(STREAM + " -1", recorder.events.get(0));
            assertSame(LoadResult.empty(), recorder.events.get(1));
        }
        // Nothing listens on port 1, so the connection fails, giving code -3 and then the empty
        // result.
        Recorder recorder = fetch("http://localhost:1/live");
        assertEquals(List.of("http://localhost:1/live -3", LoadResult.empty()), recorder.events);
    }

    @Test
    public void anAssetsTagsReachTheCallbackAndAnUnsavedUrlHasNone() throws Exception {
        // Keys the data source as "asset@" plus the offset, so metadata registered here matches
        // what the loader's retriever sees for the same descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audioplayer_1591962469_94f2fe7b43/playlist_15/tone_a.wav");
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");

        Recorder recorder = new Recorder();
        new AssetInfoLoader(recorder).execute(asset);
        StartedServices.await(() -> !recorder.events.isEmpty());
        TrackInfo info = (TrackInfo) recorder.events.get(0);
        assertEquals("The Band", info.artist);
        assertEquals("Tones", info.album);
        assertEquals("2020", info.year);

        Recorder unsaved = new Recorder();
        new CacheStatusTask(unsaved).execute(LocalServer.BASE + "/media/unsaved.mp3");
        StartedServices.await(() -> !unsaved.events.isEmpty());
        // A URL that was never saved reports a null TrackInfo.
        assertNull(unsaved.events.get(0));
    }
}
