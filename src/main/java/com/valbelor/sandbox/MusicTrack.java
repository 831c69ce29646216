/*
 * Wraps a libGDX Music handle. volume holds the last value set through setVolume, and fadeVolume
 * is a separate level that FadeOutTask lowers in steps before restoring volume.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.audio.Music;

public final class MusicTrack {
    public Music music;
    public float volume = 1;
    public float fadeVolume = 1;
    public MusicTrack(Music music) {  
        this.music = music;
    }
    
    public final void play() {
        music.play();
    } 
    
    public final boolean isPlaying() {
        return music.isPlaying();
    }
    
    public final void setLooping(boolean looping) {
        music.setLooping(looping);
    }
    
    public final void setVolume(float value) {
        volume = value;
        music.setVolume(value);
    }
}
