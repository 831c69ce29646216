package com.valbelor.sandbox;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import org.objenesis.ObjenesisStd;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

/**
 * A 750 × 750 tile world (the light map needs three 250-tile chunks each way) whose rows 2 to 19
 * are stone, so the ground top is row 20 (y = 320), with the drop manager and the object container
 * made while no art is loaded, the player session, a toolbar, a hud that shows no slot icons, and
 * sounds that play nowhere (FakeAudio).
 * The art needs a display: the player's forms get frames that only have a size, from an Assets
 * (and Sprites) made without its constructor, as does the hud; none of it stays behind.
 */
final class ObjectsWorld {
    static final int W = 750, H = 750, FLOOR_ROW = 20, FLOOR_TOP = FLOOR_ROW * 16;

    static void build() {
        FakeAudio.install();
        Sounds.instance = new Sounds();
        new Settings();
        new TileSet();
        new BlockDefinitions(new FileHandle(new File("assets/data/items.json")));
        new Game2("calmap2", W, H);
        GameScreen.cameraBounded = true;
        Assets.instance = null;
        Assets.sprites = null;
        GameScreen.entityManager = new SpriteManager();
        GameScreen.chunkManager = new TileMap();
        SandboxGame.deltaTime = 1 / 60f;
        SandboxGame.totalTime = 10;
        SandboxGame.random = new Random(7);
        fill(0, 2, W - 1, FLOOR_ROW - 1);

        ObjenesisStd objenesis = new ObjenesisStd();
        Sprites sprites = objenesis.newInstance(Sprites.class);
        sprites.walkerFrames = sprites.jumperFrames = sprites.jumperArmFrames = frames(4);
        Assets.sprites = sprites;
        Assets art = objenesis.newInstance(Assets.class);
        art.chaserFrames = frames(10);
        art.hatTextures = art.legTextures = art.waistTextures = art.armTextures = frames(1);
        art.bodyFrames = new TextureRegion[][] { frames(8) };
        art.headTextures = new TextureRegion[][] { frames(2) };
        Assets.instance = art;
        Settings.instance.activeWormIndex = 0;
        GameScreen.playerSession = new PlayerSession();
        Assets.instance = null;
        Assets.sprites = null;

        GameScreen.toolbar = new Toolbar();
        Hud hud = objenesis.newInstance(Hud.class);
        hud.widgets = new StackSprite[0];
        GameScreen.hud = hud;
    }

    static void fill(int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                Game2.worldState.foreground.setTile(x, y, TileSet.instance.stone, 0, false);
    }

    /** The drops the drop manager holds (it keeps them to itself and only draws them). */
    @SuppressWarnings("unchecked")
    static List<ChasingEnemy> drops() throws Exception {
        Field objects = SpriteManager.class.getDeclaredField("objects");
        objects.setAccessible(true);
        return (List<ChasingEnemy>) objects.get(GameScreen.entityManager);
    }

    private static TextureRegion[] frames(int n) {
        TextureRegion[] frames = new TextureRegion[n];
        for (int i = 0; i < n; i++) {
            frames[i] = new TextureRegion() {
                public int getRegionWidth() {
                    return 26;
                }

                public int getRegionHeight() {
                    return 26;
                }
            };
        }
        return frames;
    }
}
