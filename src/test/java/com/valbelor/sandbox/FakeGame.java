package com.valbelor.sandbox;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.entity.Worm;
import com.valbelor.sandbox.particles.DebrisEmitter;
import org.junit.After;
import org.junit.Before;
import org.objenesis.ObjenesisStd;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The game without a display or a sound device, for every test.
 * files(): plain-Java Gdx.files (internal files from assets/, local ones in a fresh temporary
 * folder), a 1280 x 720 Gdx.graphics, Gdx.app, a Gdx.audio whose sounds and music only count what
 * is done to them, and the game's shared state as at start: the art (see art()), settings, tiles,
 * sounds, an unconnected network.
 * world(): that, and a W x H tile world (the light map needs three 250-tile chunks each way)
 * whose rows 2 to 19 are stone (ground top at row 20, y = 320), with the objects the game screen
 * holds and the player; the HUD is made without its constructor. A test class that extends this
 * one gets world() before each test and clear() after it.
 */
abstract class FakeGame {
    static final int W = 750, H = 750, FLOOR_ROW = 20, FLOOR_TOP = FLOOR_ROW * 16;
    static final float DT = 1 / 60f;

    /** What was done to a loaded sound or music. */
    static final class Played {
        int plays;
        boolean playing;
        Music.OnCompletionListener listener;
    }

    private static final Map<Object, Played> audio = new IdentityHashMap<>();
    private static Texture texture;

    Game2 world;
    Worm player;

    @Before
    public void buildWorld() throws Exception {
        world = world();
        player = GameScreen.playerSession.player;
    }

    @After
    public void clearWorld() {
        clear();
    }

    static File files() throws Exception {
        File local = java.nio.file.Files.createTempDirectory("sandbox-local").toFile();
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
                (p, m, a) -> new FileHandle(new File(m.getName().equals("local") ? local : new File("assets"), (String) a[0])));
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
                (p, m, a) -> m.getName().equals("getWidth") ? 1280 : m.getName().equals("getHeight") ? 720 : nothing(m.getReturnType()));
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
                (p, m, a) -> nothing(m.getReturnType()));
        audio.clear();
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class},
                (p, m, a) -> sound(m.getName().equals("newMusic") ? Music.class : Sound.class));

        SandboxGame.joining = false;
        SandboxGame.gameStarted = false;
        SandboxGame.paused = false;
        SandboxGame.gameScreen = null;
        SandboxGame.cheatsEnabled = true;
        SandboxGame.playerName = "John";
        SandboxGame.deltaTime = DT;
        SandboxGame.totalTime = 10;
        SandboxGame.random = new Random(7);
        art();
        new Settings();
        new TileSet();
        TileAutotiler.instance = new TileAutotiler();
        Sounds.instance = new Sounds();
        new NetworkManager();
        return local;
    }

    static Game2 world() throws Exception {
        files();
        new BlockDefinitions();
        Game2 world = new Game2("calmap2", W, H);
        fill(0, 2, W - 1, FLOOR_ROW - 1);
        GameScreen.cameraBounded = true;
        GameScreen.entityManager = new DropManager();
        GameScreen.chunkManager = new TileMap();
        GameScreen.particleEmitter = new DebrisEmitter();
        WaterSurface.instance = new WaterSurface(32, 18);
        BlockPlacer.instance = new BlockPlacer();
        InputHandler.instance = new InputHandler();

        GameScreen.hud = new ObjenesisStd().newInstance(Hud.class);
        GameScreen.hud.widgets = new StackSprite[0];
        GameScreen.toolbar = new Toolbar();
        Settings.instance.activeWormIndex = 0;
        GameScreen.playerSession = new PlayerSession();
        return world;
    }

    static void clear() {
        TileMap.clearTiles();
    }

    static void fill(int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                Game2.worldState.foreground.setTile(x, y, TileSet.instance.stone, 0, false);
    }

    /** Game frames for one actor: the clock moves on, then the actor updates. */
    static void step(PhysicsActor actor, int frames) {
        for (int i = 0; i < frames; i++) {
            SandboxGame.totalTime += DT;
            actor.update();
        }
    }

    /** The drops the drop manager holds (it keeps them to itself and only draws them). */
    @SuppressWarnings("unchecked")
    static List<ItemDrop> drops() throws Exception {
        Field objects = DropManager.class.getDeclaredField("objects");
        objects.setAccessible(true);
        return (List<ItemDrop>) objects.get(GameScreen.entityManager);
    }

    static Played played(Object soundOrMusic) {
        return audio.get(soundOrMusic);
    }

    /** The track reaches its end. */
    static void finish(Music music) {
        audio.get(music).playing = false;
        audio.get(music).listener.onCompletion(music);
    }

    private static Object sound(Class<?> type) {
        Played played = new Played();
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "play": played.plays++; played.playing = true; return type == Sound.class ? 1L : null;
                case "stop": played.playing = false; return null;
                case "isPlaying": return played.playing;
                case "setOnCompletionListener": played.listener = (Music.OnCompletionListener) a[0]; return null;
                default: return nothing(m.getReturnType());
            }
        });
        audio.put(proxy, played);
        return proxy;
    }

    private static Object nothing(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return null;
    }

    /**
     * The art, made without its constructors (they load images through the display): every
     * texture is one 64 x 64 stand-in with no image behind it, every region covers it, and the
     * frames the actors take their sizes from have real sizes.
     */
    private static void art() throws Exception {
        ObjenesisStd objenesis = new ObjenesisStd();
        texture = objenesis.newInstance(Texture.class);
        Field data = Texture.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(texture, Proxy.newProxyInstance(TextureData.class.getClassLoader(), new Class<?>[] {TextureData.class},
                (p, m, a) -> m.getReturnType() == int.class ? 64 : nothing(m.getReturnType())));
        Sprites sprites = standIn(objenesis.newInstance(Sprites.class));
        sprites.walkerFrames = frames(2, 30, 16);
        sprites.jumperFrames = sprites.jumperArmFrames = frames(4, 100, 70);
        Assets art = standIn(objenesis.newInstance(Assets.class));
        art.chaserFrames = frames(10, 40, 20);
        art.hatTextures = art.legTextures = art.waistTextures = art.armTextures = frames(1, 26, 26);
        art.bodyFrames = new TextureRegion[][] { frames(8, 26, 26) };
        art.headTextures = new TextureRegion[][] { frames(2, 26, 26) };
        Assets.instance = art;
        Assets.sprites = sprites;
    }

    /** Every texture of the art the stand-in, every region the whole of it. */
    private static <T> T standIn(T art) throws IllegalAccessException {
        for (Field field : art.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            if (field.getType() == Texture.class) field.set(art, texture);
            else if (field.getType() == TextureRegion.class) field.set(art, new TextureRegion(texture));
            else if (field.getType() == TextureRegion[].class) field.set(art, frames(128, 64, 64));
            else if (field.getType() == TextureRegion[][].class) {
                TextureRegion[][] table = new TextureRegion[128][];
                for (int i = 0; i < table.length; i++) table[i] = frames(128, 64, 64);
                field.set(art, table);
            }
        }
        return art;
    }

    private static TextureRegion[] frames(int n, int width, int height) {
        TextureRegion[] frames = new TextureRegion[n];
        for (int i = 0; i < n; i++) frames[i] = new TextureRegion(texture, width, height);
        return frames;
    }
}
