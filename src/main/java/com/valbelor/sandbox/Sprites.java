package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Frames of the insect forms (Walker, Jumper), read as Assets.sprites. Created in
 * SandboxGame.create after Assets.
 */
public final class Sprites {
    public static Sprites instance;

    /** Insect: 2 walking frames, 30x16. */
    public TextureRegion[] walkerFrames;
    /** Insect boss: body frames and 4 arm poses, 100x70. */
    public TextureRegion[] jumperFrames, jumperArmFrames;

    public Sprites() {
        walkerFrames = Assets.row("gfx/mobs/walker.png", 30, 16);
        jumperFrames = Assets.row("gfx/mobs/jumper.png", 100, 70);
        jumperArmFrames = Assets.row("gfx/mobs/jumper_arms.png", 100, 70);
        Assets.sprites = this;
    }
}
