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
    public void setUp() {
        FakeAudio.install();
        sounds = new Sounds();
    }

    @Test
    public void aTrackThatEndsIsFollowedByTheNext() {
        sounds.playNext();
        FakeAudio first = FakeAudio.of(sounds.tracks[sounds.playlist[sounds.index]].music);
        first.finish();
        FakeAudio second = FakeAudio.of(sounds.tracks[sounds.playlist[sounds.index]].music);
        assertTrue(second != first);
        assertTrue(second.playing);
    }

    @Test
    public void thePlaylistHoldsEveryTrackOnceAndStartsOverAfterTheLast() {
        boolean[] seen = new boolean[sounds.tracks.length];
        for (int track : sounds.playlist) seen[track] = true;
        for (boolean s : seen) assertTrue(s);
        int start = sounds.index;
        for (int i = 0; i < sounds.playlist.length; i++) sounds.playNext();
        assertEquals(start, sounds.index);
    }

    @Test
    public void playNextStopsTheCurrentTrack() {
        sounds.playNext();
        FakeAudio current = FakeAudio.of(sounds.tracks[sounds.playlist[sounds.index]].music);
        sounds.playNext();
        assertFalse(current.playing);
    }
}
