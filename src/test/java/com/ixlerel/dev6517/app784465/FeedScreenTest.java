package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The feed screen: its podcast entry is expanded, saved, refreshed and kept for a day; an
 * episode plays, and its notification leads back to this screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {

    private ScreenHost host;

    @Before
    public void setUp() throws Exception {
        host = new ScreenHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Activity open() throws Exception {
        return host.open(Audioplayer_1591962469_94f2fe7b43.class);
    }

    private static void assertEpisodes(Activity screen, String... episodes) {
        assertEquals(4 + episodes.length, ScreenHost.list(screen).getAdapter().getItemCount());
        for (int i = 0; i < episodes.length; i++) {
            assertEquals(episodes[i], ScreenHost.rowTitle(screen, 4 + i));
        }
    }

    @Test
    public void theFeedIsExpandedSavedRefreshedAndKeptForADay() throws Exception {
        Activity screen = open();
        assertEpisodes(screen, "first", "second");
        File saved = host.app.getFileStreamPath("Audioplayer_1591962469_94f2fe7b43_playlist.json");
        assertTrue(saved.exists());

        // An episode plays, and the notification opens the feed screen.
        ScreenHost.list(screen).getChildAt(5).performClick();
        host.run();
        assertEquals(Audioplayer_1591962469_94f2fe7b43.class.getName(), shadowOf(
                shadowOf(host.player).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());

        host.server.put("/podcast/feed.xml", LocalServer.feed("first", "second", "third"));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        host.run();
        assertEpisodes(screen, "first", "second", "third");

        // Opened again within the day, the screen shows the saved playlist, not the feed.
        host.server.put("/podcast/feed.xml", LocalServer.feed("fourth"));
        host.back();
        screen = open();
        assertEpisodes(screen, "first", "second", "third");

        // A day later the saved playlist is stale and the feed is fetched again.
        host.back();
        host.run();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        json.put("timestamp", System.currentTimeMillis() - 90000000L);
        Files.write(saved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        screen = open();
        assertEpisodes(screen, "fourth");
    }
}
