package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

/**
 * Sound effects and music. The in-game tracks play in a shuffled order, each one followed by the
 * next when it ends; the menu music loops until the game starts.
 */
public final class Sounds {
    public static Sounds instance;

    /** Beyond this distance from the camera, in world pixels, a sound is not heard. */
    public static final float hearingDistance = 1200f;

    public Sound clickSound;
    /** SplashScreen's name for clickSound. */
    public Sound click;
    /** An item is picked up. */
    public Sound pickup;
    /** Breaking a block, by Tile.soundIndex: 0 soft ground, 1 wood, 2 stone, 3 metal. */
    public Sound[] blockSounds;

    public MusicTrack menuMusic;
    public MusicTrack[] tracks;
    /** Order in which the tracks play: indices into tracks. */
    public int[] playlist;
    /** Position in playlist of the current track. */
    public int index = 0;

    public Sounds() {
        clickSound = sound("sfx/click.mp3");
        click = clickSound;
        pickup = sound("sfx/pickup.mp3");
        blockSounds = new Sound[] {sound("sfx/block_soft.mp3"), sound("sfx/block_wood.mp3"),
                sound("sfx/block_stone.mp3"), sound("sfx/block_metal.mp3")};

        menuMusic = new MusicTrack(Gdx.audio.newMusic(Gdx.files.internal("music/menu.mp3")));
        menuMusic.setLooping(true);

        tracks = new MusicTrack[3];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new MusicTrack(Gdx.audio.newMusic(Gdx.files.internal("music/track" + i + ".mp3")));
            tracks[i].music.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music music) {
                    playNext();
                }
            });
        }

        // a shuffled order, kept for the whole session
        Random random = new Random();
        playlist = new int[tracks.length];
        for (int i = 0; i < playlist.length; i++) {
            int j = random.nextInt(i + 1);
            playlist[i] = playlist[j];
            playlist[j] = i;
        }
    }

    private static Sound sound(String name) {
        return Gdx.audio.newSound(Gdx.files.internal(name));
    }

    /**
     * Stops the current track and plays the next one of the playlist, from the start again after
     * the last.
     */
    public final void playNext() {
        MusicTrack current = tracks[playlist[index]];
        if (current.isPlaying()) {
            current.music.stop();
        }
        index = (index + 1) % playlist.length;
        tracks[playlist[index]].play();
    }

    /**
     * Plays a sound made at world position x, y (pixels): quieter with the distance from the
     * camera, silent beyond hearingDistance, panned to the side it comes from. Across the world's
     * wrap seam the nearer copy is heard.
     */
    public static void play(Sound sound, float volume, float pitch, float x, float y) {
        float pan = 0;
        if (GameScreen.camera != null) {
            float dx = x - GameScreen.camera.position.x;
            float dy = y - GameScreen.camera.position.y;
            float worldWidth = Game2.worldState.width << 4;
            if (dx > worldWidth / 2) dx -= worldWidth;
            if (dx < -worldWidth / 2) dx += worldWidth;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            volume *= Math.max(0, 1 - distance / hearingDistance);
            pan = MathUtils.clamp(dx / (GameScreen.camera.viewportWidth / 2), -1, 1);
        }
        sound.play(volume, pitch, pan);
    }
}
