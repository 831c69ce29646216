package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.particles.ParticleEmitter2;
import org.objenesis.ObjenesisStd;

import java.io.File;
import java.util.Random;

/**
 * A 750 × 750 tile world (the light map needs 3 × 250) whose rows 2 to 19 are stone (the floor
 * top is at y = 320), with the object container, the drop manager, the block placer, an
 * unconnected network and silent sounds (FakeAudio), the player session and its forms. The art
 * needs a display, so Assets and Sprites are made without their constructors and hold frames that
 * only have a size; the drop manager and TileMap are built before that, while Assets.instance is
 * null.
 */
final class ActorWorld {
    static final int W = 750, H = 750, FLOOR_TOP = 320;
    static final float DT = 1 / 60f;

    static void build() {
        FakeAudio.install();
        Sounds.instance = new Sounds();
        Gdx.files = new LwjglFiles();
        new Settings();
        new TileSet();
        new BlockDefinitions(new FileHandle(new File("assets/data/items.json")));
        new Game2("calmap2", W, H);
        GameScreen.cameraBounded = true;
        Assets.instance = null;
        Assets.sprites = null;
        GameScreen.entityManager = new SpriteManager();
        GameScreen.chunkManager = new TileMap();
        TileAutotiler.instance = new TileAutotiler();
        BlockPlacer.instance = new BlockPlacer();
        new NetworkManager();
        GameScreen.particleEmitter = new ParticleEmitter2();
        WaterSurface.instance = new WaterSurface(32, 18);
        SandboxGame.deltaTime = DT;
        SandboxGame.totalTime = 10;
        SandboxGame.paused = false;
        SandboxGame.random = new Random(7);
        fill(0, 2, W - 1, FLOOR_TOP / 16 - 1);

        ObjenesisStd objenesis = new ObjenesisStd();
        Sprites sprites = objenesis.newInstance(Sprites.class);
        sprites.walkerFrames = frames(2, 30, 16);
        sprites.jumperFrames = frames(4, 100, 70);
        sprites.jumperArmFrames = frames(4, 100, 70);
        Assets.sprites = sprites;
        Assets art = objenesis.newInstance(Assets.class);
        art.chaserFrames = frames(10, 40, 20);
        art.hatTextures = art.legTextures = art.waistTextures = art.armTextures = frames(1, 26, 26);
        art.bodyFrames = new TextureRegion[][] { frames(8, 26, 26) };
        art.headTextures = new TextureRegion[][] { frames(2, 26, 26) };
        art.blockTextures = new TextureRegion[Assets.tileIdCount];
        Assets.instance = art;

        Settings.instance.activeWormIndex = 0;
        GameScreen.playerSession = new PlayerSession();
    }

    /** Leaves no frame-only art behind for other tests. */
    static void clear() {
        Assets.instance = null;
        Assets.sprites = null;
        Sounds.instance = null;
    }

    static void fill(int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                Game2.worldState.foreground.setTile(x, y, TileSet.instance.stone, 0, false);
    }

    /** One game frame for the actor: the clock moves on, then the actor updates. */
    static void step(PhysicsActor actor, int frames) {
        for (int i = 0; i < frames; i++) {
            SandboxGame.totalTime += DT;
            actor.update();
        }
    }

    private static TextureRegion[] frames(int n, final int width, final int height) {
        TextureRegion[] frames = new TextureRegion[n];
        for (int i = 0; i < n; i++) {
            frames[i] = new TextureRegion() {
                public int getRegionWidth() {
                    return width;
                }

                public int getRegionHeight() {
                    return height;
                }
            };
        }
        return frames;
    }
}
