package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;

/**
 * From fadeVolume 1 this blocks its thread for about 19 steps of 100 ms. An interrupt does not end
 * the fade.
 */
final class FadeOutTask implements Runnable {
    private MusicTrack track;
    FadeOutTask(MusicTrack track) {
        this.track = track;
    }

    @Override
    public final void run() {
        while (track.fadeVolume > 0.05F) {
            track.fadeVolume -= 0.05F;
            track.music.setVolume(track.fadeVolume);
            try {
                Thread.sleep(100);
            } 
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The render thread streams the music; stopping it there keeps stop() from resetting the
        // stream in the middle of a read.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                track.music.stop();
                track.setVolume(track.volume);
            }
        });
    }
}
