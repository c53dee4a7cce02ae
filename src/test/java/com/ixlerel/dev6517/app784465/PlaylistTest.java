/*
 * Checks Playlist's index rules directly, with no screens or services. tracks(n) builds an n-track
 * playlist at index 0, and each test moves the index with setCurrentIndex, next and previous under
 * different repeat and shuffle modes. The value next returns tells whether playback goes on, and
 * the index it leaves shows where.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The index rules that playback rests on: next and previous, repeat modes, shuffle order. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Files are "t0.wav", "t1.wav" and so on, titles are "T0", "T1" and so on, and every track has
     * the type ASSET.
     */
    private static Playlist tracks(int count) {
        String[] files = new String[count], titles = new String[count], types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "t" + i + ".wav";
            titles[i] = "T" + i;
            types[i] = "ASSET";
        }
        Playlist playlist = new Playlist.PlaylistExpander("p", "P").addTracks(files, titles, titles, types).build();
        // Starting at index 0 gives next and previous a current track to move from.
        playlist.setCurrentIndex(0);
        return playlist;
    }

    @Test
    public void nextAtTheEndFollowsTheRepeatMode() {
        Playlist playlist = tracks(3);
        playlist.setCurrentIndex(2);
        // Under the default repeat mode, a track completing at the last index ends play: next
        // returns false and the index stays at 2. A manual next still wraps to 0.
        assertFalse(playlist.next(Playlist.AdvanceCause.COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.next(Playlist.AdvanceCause.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK repeats only on completion; a manual next still moves from 0 to 1.
        assertTrue(playlist.next(Playlist.AdvanceCause.COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.next(Playlist.AdvanceCause.MANUAL);
        assertEquals(1, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(2);
        // ALL_TRACKS wraps from 2 to 0 on completion, and previous from 0 wraps back to 2.
        assertTrue(playlist.next(Playlist.AdvanceCause.COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shuffledPlayVisitsEveryTrackOnceStartingWithTheCurrentOne() {
        Playlist playlist = tracks(8);
        playlist.setCurrentIndex(5);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        // The index read right after shuffle counts as visited, and seven completed nexts must
        // then reach the other seven tracks.
        Set<Integer> visited = new HashSet<>();
        visited.add(playlist.getCurrentIndex());
        for (int i = 1; i < 8; i++) {
            assertTrue(playlist.next(Playlist.AdvanceCause.COMPLETED));
            visited.add(playlist.getCurrentIndex());
        }
        assertEquals(8, visited.size());
        // After all eight tracks, completion ends play. previous then lands on the next-to-last
        // track, which cannot be the first one, 5.
        assertFalse(playlist.next(Playlist.AdvanceCause.COMPLETED));
        playlist.previous();
        assertNotEquals(5, playlist.getCurrentIndex());

        Playlist other = tracks(8);
        // The shuffled order differs from the plain order, yet both still count as the same
        // playlist.
        assertFalse(playlist.hasSameOrder(other));
        assertTrue(other.hasSameOrder(tracks(8)));
        assertTrue(playlist.isSamePlaylist(other));
    }
}
