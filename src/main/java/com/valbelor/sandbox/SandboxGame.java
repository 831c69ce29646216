/*
 * Drives the application: builds renderers and shared singletons, then on each frame steps a menu,
 * loading and game screen flow. create makes the batches and singletons, then setupGame resets the
 * static flags, reloads saved settings, sets the display mode and fits the viewport. render
 * computes the frame time, starts the world once the menu finishes, switches to the game when
 * loading is ready, and lets the current screen draw. showBanner requests a reset, which setupGame
 * performs at the start of the next render. dispose saves a loaded world and stops a hosted
 * server.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;

import java.io.IOException;
import java.util.Random;

public final class SandboxGame extends Game {
    /**
     * Ensures the world, map loader and game screen are built only once per reset.
     */
    private static boolean worldInitialized = false;
    public static boolean debugMode = false;
    public static boolean cheatsEnabled = true;
    /**
     * Set by showBanner; render performs the reset at the start of the next frame.
     */
    private static boolean pendingReset = false;
    public static String playerName = "John";
    public static boolean joining = false;
    public static boolean hosting = false;  //if it is a server or not
    public static String bannerText = "This is a development version - Multiplayer port: 25565";
    public static Color bannerColor = Color.WHITE;
    public static boolean profiling = false;
    public static SpriteBatch spriteBatch;
    //current sprite batch reference
    public static SpriteBatch batch;
    private static SpriteBatch uiBatch;
    /**
     * Seconds for the current frame after time scaling, the pause override and the 0.03 cap; orbs
     * and other movement multiply by it.
     */
    public static float deltaTime;
    public static float totalTime = 0.0f;
    public static boolean paused = false;
    public static boolean smallMap = true;
    public static GameScreen gameScreen;
    private static ConnectScreen menuScreen;
    private static NetworkManager loader;
    public static Matrix4 cameraMatrix;
    private static OrthographicCamera camera;
    public static Random random;
    public static Mesh quadMesh;
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    public static float uiScale = 1.0f;
    public static boolean gameStarted = false;
    public static FrameBuffer frameBuffer;
    /**
     * Holds InputHandler from create and the HUD input once a game starts; it is installed by
     * setupGame.
     */
    public static InputMultiplexer inputMux = new InputMultiplexer();
    public static LoadingScreen loadingScreen;
    /**
     * Guards the one-time switch to the game screen and whether dispose saves.
     */
    private static boolean assetsLoaded = false;

    //set everything up
    private static void setupGame() {
        // Clearing these flags sends the next frames back through the menu and world creation.
        hosting        = false;
        joining      = false;
        SandboxGame.gameStarted        = false;
        totalTime    = 0;
        paused         = false;
        worldInitialized    = false;
        assetsLoaded = false;
        uiScale      = 1.0f;
        pendingReset   = false;

        loader = new NetworkManager();

        Settings.instance = new Settings();

        // Must exist before fitViewport, which recomputes its grid.
        WaterSurface.instance = new WaterSurface(32,18);
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        camera = new OrthographicCamera();
        cameraMatrix = new Matrix4();
        random = new Random();

        // Data
        new DataLoader();

        menuScreen = new ConnectScreen();

        // load saved settings
        String settingsText = DataLoader.settingsFile.readString();
        // Saved settings replace the defaults only when parsing returns an object.
        Settings settings = DataLoader.json.fromJson(Settings.class, settingsText);
        if (settings != null) {
            Settings.instance = settings;
        }

        // Sets the display mode from settings before the viewport is fitted to the resulting size.
        applyDefaultResolution();

        // fitViewport needs the camera and cameraMatrix made above.
        fitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Gdx.graphics.setVSync(Settings.instance.vsync);
        Gdx.input.setInputProcessor(inputMux);
    }

    @Override
    public final void create() {
        // Settings
        Settings.instance = new Settings();
        PerlinNoise perlinNoise = new PerlinNoise(0);
        perlinNoise.generateNoise2D(200, 200, 10, 10);

        // Rendering
        Shaders.instance = new Shaders();
        spriteBatch = new SpriteBatch();
        // batch starts as the same world batch.
        batch = spriteBatch;
        spriteBatch.setShader(Shaders.instance.shader);
        uiBatch = new SpriteBatch();
        uiBatch.setShader(Shaders.instance.shader);

        // non-pure static classes
        DataLoader.instance = new DataLoader();
        Sounds.instance = new Sounds();
        Fonts.instance = new Fonts();
        TileSet.instance = new TileSet();
        Assets.instance = new Assets();
        BlockDefinitions.instance = new BlockDefinitions();
        Textures.instance = new Textures();
        Sprites.instance = new Sprites();
        PauseMenuState.instance = new PauseMenuState();
        InputHandler.instance = new InputHandler();

        //Resets the state of everything
        setupGame();

        // Finish initialization
        inputMux.addProcessor(InputHandler.instance);
    }

    public static void applyDefaultResolution() {
        float heightRatio = 3.0f/4.0f;
        if (Settings.instance.widescreen) {
            heightRatio = 9.0f/16.0f;
        }
        // Height follows the chosen width, e.g. 1280 gives 720 widescreen or 960 otherwise.
        setDisplayMode(Gravity.widths[Settings.instance.resolutionIndex], (int)(Gravity.widths[Settings.instance.resolutionIndex] * heightRatio));
    }

    private static void setDisplayMode(int width, int height) {
        Gdx.graphics.setDisplayMode(width, height, Settings.instance.fullscreen);
    }

    @Override
    public final void resize(int width, int height) {
        super.resize(width, height);

        fitViewport(width, height);
    }

    //used to only up certain aspect ratios
    private static void fitViewport(int width, int height) {
        // Ratios above 2 shrink to 16:9 height, e.g. 2000×900 becomes 2000×1124; ratios below
        // 64/52 widen, e.g. 1000×1000 becomes 1778×1000.
        if ((float) width / (float) height > 2.0f) {
            setDisplayMode(width, (int)(width * 9.0f/16.0f) - 1);
        } else if ((float) width / (float) height  < 64.0f/52.0f) {
            setDisplayMode((int) (height * 16.0f/9.0f) + 1, height);
        }

        // Reads the size back, since the display mode may have changed.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        camera.viewportWidth = screenWidth;
        camera.viewportHeight = screenHeight;
        // Centring the camera puts (0,0) at the bottom-left corner, so positions are screen
        // pixels.
        camera.position.set(screenWidth / 2, screenHeight / 2, 0);
        camera.update();
        cameraMatrix.set(camera.combined);

        // The old frame buffer is disposed before one at the new size replaces it.
        if (frameBuffer != null) frameBuffer.dispose();
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, screenWidth, screenHeight, false);
        WaterSurface.instance.recomputeGrid();
    }

    @Override
    public final void pause() {
        super.pause();

    }

    @Override
    public final void resume() {
        super.resume();
    }

    @Override
    public final void dispose() {
        // Saves only after a world was built and the game screen reached, so closing from the menu
        // or loading screen writes nothing.
        if (worldInitialized && assetsLoaded) {
            try {
                DataLoader.save();
                Game2.worldState.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Closed while the hosted world was still loading: no server was started yet.
        if (NetworkManager.instance.server == null)
            SandboxGame.hosting = false;
        if (SandboxGame.hosting)
            NetworkManager.instance.server.server.stop();


        super.dispose();
    }

    @Override
    public final void render() {
        // Resetting first means nothing this frame reads state from before the reset.
        if (SandboxGame.pendingReset)
            setupGame();

        // frame time; movement is scaled by it
        deltaTime = Gdx.graphics.getDeltaTime();

        if (SandboxGame.gameStarted) {

            // Keeps the current playlist track playing while unpaused and pauses it while paused.
            if (!SandboxGame.paused && !Sounds.instance.tracks[Sounds.instance.playlist[Sounds.instance.index]].isPlaying()) {
                Sounds.instance.tracks[Sounds.instance.playlist[Sounds.instance.index]].play();
            }
            if (SandboxGame.paused && Sounds.instance.tracks[Sounds.instance.playlist[Sounds.instance.index]].isPlaying()) {
                Sounds.instance.tracks[Sounds.instance.playlist[Sounds.instance.index]].music.pause();
            }

            // Time scaling applies only once the game has started, and before the 0.03 cap.
            deltaTime *= Settings.instance.timeScale;

        }

        InputHandler.instance.applyFrameState();

        // update the mouse position in world space once the game camera exists
        if (GameScreen.camera != null) {
            GameUtils.updateMouseWorld();
        }

        if (SandboxGame.paused) {
            // keep time nearly frozen while paused
            if (!NetworkManager.instance.connected) {
                // Float.MIN_VALUE is the smallest positive float, so frame-scaled code barely
                // moves; while connected, time keeps running.
                deltaTime = Float.MIN_VALUE;
            }

        }

        if (!PauseMenuState.instance.enabled && !SandboxGame.paused) {
            // automatically enable the diagnostics
            PauseMenuState.instance.enabled = true;
            PauseMenuState.instance.visible = false;
            PauseMenuState.instance.active = true;
        }

        // limit the deltaTime
        if (deltaTime > 0.03f) {
            deltaTime = 0.03f;
        }

        totalTime += deltaTime;

        if (!menuScreen.finished) {
            if (!menuScreen.shown) {
                // Shows the menu and its music on the first frame it is not shown.
                setScreen(menuScreen);
                Sounds.instance.menuMusic.play();
            }

        } else {
            if (!this.worldInitialized) {
                worldInitialized = true;
                TileAutotiler.instance = new TileAutotiler();
                // Map size depends on smallMap: 7000×2500 or 2000×1500.
                if (!SandboxGame.smallMap) {
                    Game2.worldState = new Game2("calmap2", 7000, 2500);
                } else {
                    Game2.worldState = new Game2("calmap2",2000,1500);
                }

                MapLoader.instance = new MapLoader((int) (Math.random() * 5000000));
                BlockPlacer.instance = new BlockPlacer();

                if (gameScreen != null) {
                    // Removes the previous game's HUD input before a new GameScreen replaces it.
                    inputMux.removeProcessor(gameScreen.hud.input);
                }
                gameScreen = new GameScreen();

                if (Game2.worldState.generate) {
                    loadingScreen = new LoadingScreen(true);
                } else {
                    loadingScreen = new LoadingScreen(false);
                }
                this.setScreen(loadingScreen);
            }

            // assetsLoaded makes this switch run once; hosting starts after the world is loaded.
            if (loadingScreen.ready && !assetsLoaded) {
                this.setScreen(gameScreen);
                SandboxGame.gameStarted = true;
                // The host serves the world it has just loaded and joins it.
                if (SandboxGame.hosting)
                    NetworkManager.instance.host();
                if (Sounds.instance.menuMusic.isPlaying()) {
                    // The menu music fades on its own thread, so the frame is not held up.
                    Thread thread = new Thread(new FadeOutTask(Sounds.instance.menuMusic));
                    thread.start();
                }
                Sounds.instance.playNext();
                DataLoader.load();
                assetsLoaded = true;

                inputMux.addProcessor(gameScreen.hud.input);
            }
        }

       // Draws and updates the current screen with the frame time set above.
       super.render();

       InputHandler inputHandler = InputHandler.instance;

       // Cleared after the screens have run, so a space press is seen for one frame only.
       if (inputHandler.spacePressed) {
           inputHandler.spacePressed = false;
       }
    }

    /**
     * The banner text and colour survive the reset, because setupGame does not change them.
     */
    public static void showBanner(String text, Color color) {
        bannerText = text;
        bannerColor = color;

        pendingReset = true;
    }
}
