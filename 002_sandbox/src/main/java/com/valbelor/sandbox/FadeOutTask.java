package com.valbelor.sandbox;

final class FadeOutTask implements Runnable {
    private MusicPlayer owner;

    FadeOutTask(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Lower the volume step by step, then start the queued track
        while (owner.volume > 0.05F) {
            owner.volume -= 0.05F;
            owner.music.setVolume(owner.volume);

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        owner.music.stop();
        owner.play(owner.nextTrack);
    }
}
