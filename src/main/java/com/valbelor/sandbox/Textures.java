package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Textures of the shots. Created in SandboxGame.create after Assets.
 */
public final class Textures {
    public static Textures instance;

    /** 8x8, tinted by the shot's colour. */
    public TextureRegion bullet;

    public Textures() {
        bullet = Assets.region("gfx/bullet.png");
    }
}
