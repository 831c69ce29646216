/*
 * Checks the order of the Sounds playlist. A finished track hands over to the next, playNext stops
 * the one playing and starts another, and a full cycle of playNext calls brings index back to its
 * start. FakeGame's finish and played drive playback and observe it.
 */
package com.valbelor.sandbox;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The in-game playlist. */
public class MusicTest {
    private Sounds sounds;

    @Before
    public void setUp() throws Exception {
        FakeGame.files();
        sounds = Sounds.instance;
    }

    private MusicTrack current() {
        // The index goes through playlist, which holds track indices in play order, so this
        // follows that order rather than the tracks array.
        return sounds.tracks[sounds.playlist[sounds.index]];
    }

    @Test
    public void aTrackThatEndsIsFollowedByTheNextAndSkippingStopsIt() {
        sounds.playNext();
        MusicTrack first = current();
        FakeGame.finish(first.music);
        MusicTrack second = current();
        assertTrue(second != first);
        assertTrue(FakeGame.played(second.music).playing);
        sounds.playNext();
        assertFalse(FakeGame.played(second.music).playing);
        assertTrue(FakeGame.played(current().music).playing);
    }

    @Test
    public void thePlaylistHoldsEveryTrackOnceAndStartsOverAfterTheLast() {
        boolean[] seen = new boolean[sounds.tracks.length];
        for (int track : sounds.playlist) seen[track] = true;
        for (boolean s : seen) assertTrue(s);
        int start = sounds.index;
        // playlist.length calls move the index exactly once around the list.
        for (int i = 0; i < sounds.playlist.length; i++) sounds.playNext();
        assertEquals(start, sounds.index);
    }
}
