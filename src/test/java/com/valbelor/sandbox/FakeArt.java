package com.valbelor.sandbox;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.valbelor.sandbox.particles.ParticleEmitter2;
import org.objenesis.ObjenesisStd;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A world of 800 x 800 tiles (the light map needs three 250-tile chunks each way) with the objects
 * the player, the toolbar and the block placer reach, made without a display. Assets and Sprites
 * are built without their constructors (which load textures) and hold empty regions (no texture
 * behind them); the HUD is built the same way with no hotbar cells, as it only draws. Objects that
 * take art only when it exists (drop manager, tile map) are made before. Sounds and files come
 * from FakeAudio and FakeWorldFiles.
 */
final class FakeArt {
    static Game2 install() throws Exception {
        FakeAudio.install();
        FakeWorldFiles.install();
        Sounds.instance = new Sounds();
        new BlockDefinitions(new FileHandle(new File("assets/data/items.json")));
        Game2 world = new Game2("calmap2", 800, 800);
        Assets.instance = null;
        GameScreen.entityManager = new SpriteManager();
        GameScreen.chunkManager = new TileMap();
        ObjenesisStd objenesis = new ObjenesisStd();
        Assets.instance = fill(objenesis.newInstance(Assets.class));
        Assets.sprites = fill(objenesis.newInstance(Sprites.class));
        GameScreen.hud = objenesis.newInstance(Hud.class);
        GameScreen.hud.widgets = new StackSprite[0];
        GameScreen.particleEmitter = new ParticleEmitter2();
        new NetworkManager();
        InputHandler.instance = new InputHandler();
        BlockPlacer.instance = new BlockPlacer();
        GameScreen.toolbar = new Toolbar();
        GameScreen.playerSession = new PlayerSession();
        return world;
    }

    /** Takes the stand-in art away again, so later tests see no art, as without a display. */
    static void uninstall() {
        Assets.instance = null;
        Assets.sprites = null;
    }

    private static <T> T fill(T art) throws IllegalAccessException {
        for (Field field : art.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            if (field.getType() == TextureRegion.class) field.set(art, new TextureRegion());
            else if (field.getType() == TextureRegion[].class) field.set(art, regions());
            else if (field.getType() == TextureRegion[][].class) {
                TextureRegion[][] table = new TextureRegion[128][];
                for (int i = 0; i < table.length; i++) table[i] = regions();
                field.set(art, table);
            }
        }
        return art;
    }

    private static TextureRegion[] regions() {
        TextureRegion[] row = new TextureRegion[128];
        for (int i = 0; i < row.length; i++) row[i] = new TextureRegion();
        return row;
    }
}
