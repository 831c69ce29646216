/*
 * Runs the in-game screen: each frame it handles queued network packets, sends the local worm's
 * movement and state while connected, and places the world camera by following the worm and
 * clamping it to the map or cave limits. It then draws everything in a fixed order: parallax sky,
 * backdrop tiles, trees, blocks, entities, the foreground and the placement previews, optionally
 * into a frame buffer that a final shader composites. After that the HUD, chat and screen fade are
 * drawn under a separate UI camera. Most state sits in static fields shared with other classes.
 * show() must run before render(), because it creates the camera, toolbar and player session that
 * render() reads. applyUiCamera() and restoreCamera() are used as a pair around any work done in
 * HUD coordinates.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.valbelor.hexboxserver.NPlayer;
import com.valbelor.hexboxserver.NPlayerUpdate;
import com.valbelor.sandbox.entity.MobManager;
import com.valbelor.sandbox.entity.RemotePlayer;
import com.valbelor.sandbox.entity.Worm;
import com.valbelor.sandbox.particles.DebrisEmitter;

import java.util.Iterator;

/**
 * Primary gameplay screen that renders, updates, and ticks the game world.
 */
public final class GameScreen implements Screen {
    private static boolean debugOverlay;
    private static boolean isFullscreen;
    /**
     * Recomputed at the start of each render() as the inverse of isPlayerInCaveArea(). When true,
     * wrapWorldX() wraps the worm and camera horizontally. When false, the camera's x is clamped
     * to the map and the cave edge instead.
     */
    public static boolean cameraBounded;
    /**
     * Shared world camera, created in show(). In world mode its zoom is baseZoom; in UI mode
     * (applyUiCamera) the zoom is 2 and the position is 0,0.
     */
    public static OrthographicCamera camera;
    /**
     * The constructor fills this with a fresh DropManager, but show() replaces it with
     * chunkManager.drops. After that, drops spawned in drawWorld() go into the map's own
     * collection.
     */
    public static DropManager entityManager;
    /**
     * Created and configured in show(); drawWorld() advances and draws it once per frame.
     */
    public static DebrisEmitter particleEmitter;
    public static Hud hud;
    /**
     * Created in the constructor, so it already exists when show() reads its drops. It also
     * supplies the block grid, mob grid, tree grid and projectiles that drawWorld() walks.
     */
    public static TileMap chunkManager;
    public static Toolbar toolbar;
    /**
     * Set by initWorld() during show(); render() dereferences its activeWorm every frame, so
     * render() relies on show() having run first.
     */
    public static PlayerSession playerSession;
    public static ShapeRenderer shapeRenderer;

    /** Zoom level used for the in-game world camera. */
    private static float baseZoom = 1.0f;
    /**
     * Configured at the end of drawWorld() when the player has died or been hurt, and rendered
     * every frame.
     */
    private static ScreenFader screenFlash;
    private static LoadingIndicator loadingIndicator;
    private static HealthBar healthBar;
    private static ParallaxBackground parallaxBackground;
    private static BackgroundRenderer backgroundRenderer;
    /**
     * Camera x,y as placed at the end of the previous frame's follow step. wrapWorldX() tests it
     * at the start of the next frame, so a wrap happens one frame after the camera crosses an
     * edge.
     */
    private static Vector2 lastCameraPosition = new Vector2();
    /**
     * Scratch vector that holds the unrounded camera position while updateCamera() builds matrices
     * from a truncated copy.
     */
    private static Vector3 tempVector = new Vector3();
    /**
     * Shared batch taken from SandboxGame in show(); this screen does not dispose it.
     */
    private SpriteBatch batch;

    /**
     * Last frame rate written to the window title, so setTitle is only called when the value
     * changes.
     */
    private int lastFps;

    /** Chat lines and the input box; the box is drawn and takes keys while chatOpen. */
    public ChatOverlay chat;
    /**
     * When true, drawWorld() also calls chat.render() after the message lines.
     */
    public boolean chatOpen;

    /**
     * Filled by applyUiCamera() and put back by restoreCamera() only while cameraSaved is set.
     * restoreCamera() then clears the flag, so a restore with no matching apply leaves the current
     * position alone.
     */
    private static Vector3 savedCameraPosition = new Vector3();
    private static boolean cameraSaved = false;

    /**
     * Clears the screen to transparent black.
     */
    private static void clearScreen() {
        // Alpha 0 matters when post-processing is on: clearScreen() also clears the frame buffer,
        // whose alpha is later used when compositing.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    static {
        // Defaults before any frame. cameraBounded stays true until render() first checks the cave
        // area.
        isFullscreen = false;
        debugOverlay = false;
        cameraBounded = true;
    }

    /**
     * Creates the game screen and initializes the core world managers.
     */
    public GameScreen() {
        // Only the world managers are built here. Rendering objects, the camera and the player are
        // built in show(), which needs chunkManager to already exist.
        entityManager = new DropManager();
        chunkManager = new TileMap();
        backgroundRenderer = new BackgroundRenderer();
        chat = new ChatOverlay();
    }

    /**
     * Fixed per-frame order: network, clear, horizontal wrap, light settings, camera follow and
     * clamps, lighting and shader uniforms, drawWorld, mouse input, camera restore, and finally
     * the title update. The camera must be placed before drawWorld(), which takes its visible tile
     * and grid ranges from camera.position.
     */
    @Override
    public final void render(final float dt) 
    {
        // Update networking
        NetworkManager.instance.packetHandler.processPending(); 
        // Incoming packets are handled every frame, connected or not. The movement timer sends the
        // UDP movement update; the state timer sends appearance, equipment and input.
        if (NetworkManager.instance.connected) { // Send the player state when connected.
            // tryUse gates the send by the timer, so the packet goes out at the timer's rate
            // rather than every frame. It carries velocityX2/velocityY2 and the mouse in world
            // coordinates for aiming.
            if (NetworkManager.instance.movementTimer.tryUse()) {
                // Update and send user worm packet;
                final NPlayerUpdate packet = new NPlayerUpdate(playerSession.activeWorm.x, playerSession.activeWorm.y, playerSession.activeWorm.velocityX2, playerSession.activeWorm.velocityY2, playerSession.activeWorm.currentItemId, GameUtils.getMouseWorld().x, GameUtils.getMouseWorld().y);
                NetworkManager.instance.client.sendUDP(packet);
            }

            // The packet fields are filled from worm fields whose names do not match: helmetId
            // takes weapon.id, armorId takes hat.id, legginsId takes backItem.id, gloveId takes
            // tool.id and hookId takes special.id. Keep this exact pairing when editing either
            // side.
            if (NetworkManager.instance.stateTimer.tryUse()) {
                final Worm user = playerSession.activeWorm;
                final NPlayer packet2 = new NPlayer();
                packet2.x = user.x;
                packet2.y = user.y;
                packet2.armId = user.weaponIndex;
                packet2.legId = user.legIndex;
                packet2.headId = user.hatIndex;
                packet2.bodyId = user.bodyIndex;
                packet2.currentItem = user.currentItemId;
                packet2.helmetId = user.weapon.id;
                packet2.armorId = user.hat.id;
                packet2.legginsId = user.backItem.id;
                packet2.gloveId = user.tool.id;
                packet2.hookId = user.special.id;
                NetworkManager.instance.sendPacket(packet2);
                // The current input state is sent at the same rate as the state packet, right
                // after it.
                NetworkManager.instance.sendPacket(InputHandler.instance.inputUpdate);
            }
        }
        
        clearScreen();
        // Wrapping runs before the camera follow, so the follow target below already uses the
        // worm's wrapped position.
        wrapWorldX();

        // Only shadow quality 4 or 5 turns on both shadows and lights. shadowsForced then
        // overrides this to shadows on and lights off. The two flags pick the paths below:
        // lighting.step() runs unless shadows are on without lights, and the shader setup runs
        // only when both are on.
        if (Settings.instance.shadowQuality > 3) {
            Settings.instance.shadowsEnabled = true;
            Settings.instance.lightsEnabled = true;
        } else {
            Settings.instance.shadowsEnabled = false;
            Settings.instance.lightsEnabled = false;
        }
        if (Settings.instance.shadowsForced) {
            Settings.instance.shadowsEnabled = true;
            Settings.instance.lightsEnabled = false;
        }

        // The world zoom follows the UI scale every frame; restoreCamera() and initWorld() apply
        // it to the camera.
        baseZoom = SandboxGame.uiScale;

        // camMinX is half the visible height in world units and camMaxX is half the visible width.
        // For example, a 1280x720 view at zoom 1 gives 360 and 640.
        final float camMinX = (camera.viewportHeight * camera.zoom) / 2;
        final float camMaxX = (camera.viewportWidth * camera.zoom) / 2;

        boolean caveMode = isPlayerInCaveArea();

        if (caveMode) cameraBounded = false;
        else cameraBounded = true;

        // The target leads the worm by half its velocity; smoothMove eases the camera toward it
        // instead of snapping.
        final Vector3 target = new Vector3(playerSession.activeWorm.x + playerSession.activeWorm.velocityX / 2, playerSession.activeWorm.y + playerSession.activeWorm.velocityY / 2, 10);
        camera.position.set(GameUtils.smoothMove(camera.position, target));

        // In the cave the camera is not wrapped, so x is clamped instead. With widthTiles 400
        // (6400 px) and camMaxX 640, x stays between 674 and 5758.
        if (!cameraBounded) {
            float shift = 32;

            if (camera.position.x < camMaxX + 2 + shift) camera.position.x = camMaxX + 2 + shift;
            if (camera.position.x > (Game2.instance.widthTiles << 4) - camMaxX - 2) camera.position.x = (Game2.instance.widthTiles << 4) - camMaxX - 2;
        }

        // The vertical clamp applies in both modes and keeps 34 px of margin (2 + 32) from the
        // bottom and top of the map.
        if (camera.position.y < camMinX + 2 + 32) camera.position.y = camMinX + 2 + 32;
        if (camera.position.y > (Game2.instance.heightTiles << 4) - camMinX - 2 - 32) camera.position.y = (Game2.instance.heightTiles << 4) - camMinX - 2 - 32;

        if (!cameraBounded) {
            // In the cave the camera may not rise above the level (surfaceY + 31) * 16 + camMinX,
            // and may not pass the cave edge minus half the view width. Outside it, on large maps,
            // y is capped at surfaceY * 16 - camMinX.
            if (camera.position.y < ((Game2.instance.surfaceY + 31) << 4) + camMinX) camera.position.y = ((Game2.instance.surfaceY + 31) << 4) + camMinX;
            if (camera.position.x > (Game2.caveEdgeX << 4) - camMaxX - 2 - 32) camera.position.x = (Game2.caveEdgeX << 4) - camMaxX - 2 - 32;
        } else {
            if (!SandboxGame.smallMap) {
                if (camera.position.y > (Game2.instance.surfaceY << 4) - camMinX && !caveMode) { // Minimum Y Position
                    camera.position.y = (Game2.instance.surfaceY << 4) - camMinX;
                }
            }
        }
        
        // Matrices are rebuilt once, after all clamps. The stored position then feeds the next
        // frame's wrapWorldX() check.
        updateCamera();

        lastCameraPosition.x = camera.position.x;
        lastCameraPosition.y = camera.position.y;

        // Normal Lighting
        if (!Settings.instance.shadowsEnabled || Settings.instance.lightsEnabled) Game2.instance.lighting.step();

        // Shader lighting "shadows"
        if (Settings.instance.lightsEnabled && Settings.instance.shadowsEnabled) {
            // The light data texture is bound to texture unit 1 and u_lights points there.
            // Afterwards the active unit is set back to 0, so later texture binds by the batch
            // land on unit 0 rather than replacing the light texture.
            final Shaders shaders = Shaders.instance;
            shaders.prepare();
            ShaderProgram s = shaders.lightShader;
            // Quality 5 uses the alternate shader. The composite step in drawWorld() makes the
            // same choice (4 uses lightShader, anything else altLightShader).
            if (Settings.instance.shadowQuality == 5) {
                s = shaders.altLightShader;
            }
            s.begin();

            shaders.lightTexture.bind(1);
            s.setUniformi("u_lights", 1);

            s.setUniformf("u_lightOffset", shaders.lightOffset);
            // The shader receives the rgbLights setting as an int uniform: 1 when on, 0 when off.
            int rgb = 0;
            if (Settings.instance.rgbLights) rgb = 1;
            s.setUniformi("u_RGB", rgb);

            s.setUniformf("u_lightArrayDim", shaders.lightArrayWidth, shaders.lightArrayHeight);
            // u_camSize is the world view size and u_screenSize is the window size in pixels, so
            // the shader can map between the two.
            s.setUniformf("u_camSize", camera.viewportWidth, camera.viewportHeight);
            s.setUniformf("u_screenSize", SandboxGame.screenWidth, SandboxGame.screenHeight);

            s.end();
            Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
        }
        drawWorld();
        // Pointer editing is skipped while paused, and also while the session is waiting with worm
        // index 4 active.
        if (!SandboxGame.paused && (!playerSession.waiting || Settings.instance.activeWormIndex != 4)) {
            handleMouseInput();
        }
        // Undoes any UI camera left by drawWorld() or handleMouseInput(), so the next frame's
        // follow starts from the world position.
        restoreCamera();

        // The window title shows the frame rate and is only updated when the rate changes.
        if (lastFps != Gdx.graphics.getFramesPerSecond()) {
            com.badlogic.gdx.Gdx.graphics.setTitle(String.valueOf(Gdx.graphics.getFramesPerSecond()));
            lastFps = Gdx.graphics.getFramesPerSecond();
        }
    }

    /**
     * Handles viewport changes, preserving the camera aspect ratio when required.
     */
    @Override
    public final void resize(final int width, final int height) {
        // In fixed-width mode the view is always 1280 world units wide and the height follows the
        // window's aspect. A 1920x1080 window gives 720; a 1000x1000 window gives 1280.
        if (!Settings.instance.fixedWidthViewport) {
            camera.viewportWidth = width;
            camera.viewportHeight = height;
        } else {
            final float desiredWidth = 1280.0f;
            camera.viewportWidth = desiredWidth;
            camera.viewportHeight = ((float)height / width) * desiredWidth;
        }
        // The chat stage works in window pixels, like the chat lines drawn with cameraMatrix.
        chat.stage.getViewport().setWorldSize(width, height);
        // The third argument centres the chat stage's camera on the new size.
        chat.stage.getViewport().update(width, height, true);
    }

    /**
     * Updates camera viewport dimensions based on current settings and screen size.
     */
    public static void updateViewport() {
        // Same rule as resize(), but read from the current window size. restoreCamera() calls
        // this, so any change from applyUiCamera() is undone each time.
        if (!Settings.instance.fixedWidthViewport) {
            camera.viewportWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
            camera.viewportHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
        } else {
            final float desiredWidth = 1280.0f;
            camera.viewportWidth = desiredWidth;
            camera.viewportHeight = ((float)com.badlogic.gdx.Gdx.graphics.getHeight() / com.badlogic.gdx.Gdx.graphics.getWidth()) * desiredWidth;
        }

        updateCamera();
    }

    /**
     * Initializes rendering resources and prepares gameplay for the current session.
     */
    @Override
    public final void show() {
        // If the light shader failed to compile, quality 3 turns off both shadows and lights in
        // render(), so that shader is never used.
        if (!Shaders.instance.lightShader.isCompiled()) Settings.instance.shadowQuality = 3;

        // Construction order matters here: the camera and toolbar must exist before initWorld(),
        // which adds items and positions the camera.
        parallaxBackground = new ParallaxBackground();
        loadingIndicator = new LoadingIndicator();
        camera = new OrthographicCamera(1280, 720);
        batch = SandboxGame.spriteBatch;
        // From here on drops go into the map's own drop manager rather than the one made in the
        // constructor.
        entityManager = chunkManager.drops;
        particleEmitter = new DebrisEmitter();
        particleEmitter.baseVelocity = new Vector2(64f, 64f);
        // With autoSpawn off the emitter emits nothing by itself. The remaining values set speed,
        // spin, scale, lifetime and a downward pull of 400 for each particle.
        particleEmitter.autoSpawn = false;
        particleEmitter.randomRotation = true;
        particleEmitter.lifetime = 0.5f;
        particleEmitter.maxSpin = 90.0f;
        particleEmitter.baseScale = 0.7f;
        particleEmitter.scaleVariance = 0.2f;
        particleEmitter.gravity = 400f;
        hud = new Hud();
        HudOverlay.instance = new HudOverlay();
        toolbar = new Toolbar();
        screenFlash = new ScreenFader();
        shapeRenderer = new ShapeRenderer();
        healthBar = new HealthBar();

        // initWorld() spawns the player and adds starting items. One lighting step follows, so the
        // first frame already has light values.
        GameScreen.initWorld();

        Game2.instance.lighting.step();
    }

    @Override
    public final void hide() {}
    @Override
    public final void pause() {}
    @Override
    public final void resume() {}

    /**
     * Releases the shape renderer held by the screen.
     */
    @Override
    public final void dispose() {
        // Only the ShapeRenderer is released; the batch belongs to SandboxGame.
        shapeRenderer.dispose();
    }

    /**
     * Toggles the pause state when the pause button is under the mouse.
     */
    public static void toggleOverlay() {
        // The pause button sits in HUD coordinates, so the hit test runs under the UI camera with
        // 10 units of padding, and the world camera is restored afterwards.
        applyUiCamera();
        if (GameUtils.isMouseOver(HudOverlay.instance.pauseButton, 10)) {
            SandboxGame.paused = !SandboxGame.paused;
        }
        restoreCamera();
    }

    /**
     * Toggles the toolbar when its button is under the mouse.
     */
    public static void handleToolbarTick(final boolean render) {
        // Same pattern as toggleOverlay(): a hit test in UI coordinates, then restore.
        applyUiCamera();
        if (GameUtils.isMouseOver(toolbar.button, 10)) {
            toolbar.toggle();
        }
        restoreCamera();
    }

    /**
     * Populates starter inventory and spawns the first player session.
     */
    private static void initWorld() {
        // Single starter items. IDs above 999 are looked up in ItemRegistry elsewhere in this
        // class, while lower IDs index tile types.
        toolbar.addItem(1001);
        toolbar.addItem(1003);
        toolbar.addItem(1004);
        toolbar.addItem(1005);
        toolbar.addItem(1006);
        toolbar.addItem(1007);
        toolbar.addItem(1010);
        toolbar.addItem(1011);
        toolbar.addItem(1012);
        toolbar.addItem(1013);
        toolbar.addItem(1014);
        toolbar.addItem(1016);
        toolbar.addItem(1017);
        toolbar.addItem(1021);
        toolbar.addItem(1022);
        toolbar.addItem(1023);
        toolbar.addItem(1024);
        toolbar.addItem(1025);
        toolbar.addItem(1026);
        toolbar.addItem(1027);
        toolbar.addItem(1028);
        toolbar.addItem(1029);
        toolbar.addItem(1031);
        toolbar.addItem(1032);
        toolbar.addItem(1033);


        // Each pass adds six item IDs and every tile type from 0 to typeCount - 1. That makes 999
        // * (6 + typeCount) addItem calls; how repeats stack is up to Toolbar.addItem.
        for (int i = 0; i < 999; i++) {
            toolbar.addItem(1002);
            toolbar.addItem(1015);
            toolbar.addItem(1018);
            toolbar.addItem(1019);
            toolbar.addItem(1020);
            toolbar.addItem(1030);
            for (int b = 0; b < TileSet.instance.typeCount; b++) {
                toolbar.addItem(b);
            }
        }

        // The worm is spawned at the session's spawn point before the world update. The camera is
        // then placed on the same velocity-led target render() uses, so the first frame does not
        // ease in from the origin.
        playerSession = new PlayerSession();
        playerSession.spawn(playerSession.spawnPoint.x, playerSession.spawnPoint.y);
        GameUtils.updateWorld();

        camera.zoom = baseZoom;
        camera.position.set(playerSession.activeWorm.x + playerSession.activeWorm.velocityX / 2, playerSession.activeWorm.y + playerSession.activeWorm.velocityY / 2, camera.position.z);
    }

    /**
     * Restores the camera after drawing HUD or UI elements.
     */
    static void restoreCamera() {
        // Order: viewport from the window, world zoom, then the saved position if one exists, and
        // only then the matrices. Rebuilding the matrices earlier would bake in the UI zoom or
        // position.
        updateViewport();
        camera.zoom = baseZoom;

        if (cameraSaved) camera.position.set(savedCameraPosition);

        updateCamera();

        cameraSaved = false;
    }

    /**
     * Switches the camera to UI mode for rendering the HUD.
     */
    static void applyUiCamera() {
        // UI mode is at least 1280 wide, with the height following the window's aspect. At zoom 2
        // with the origin at 0,0, HUD coordinates run from -viewportWidth to +viewportWidth, which
        // is why the healthBar is placed at -viewportWidth + 200.
        camera.viewportWidth = Math.max(1280, SandboxGame.screenWidth);
        // The height follows the window aspect at the chosen width; a 2560x1440 window gives 2560
        // by 1440.
        camera.viewportHeight = ((float)com.badlogic.gdx.Gdx.graphics.getHeight() / com.badlogic.gdx.Gdx.graphics.getWidth()) * camera.viewportWidth;

        // Only x and y are saved and zeroed; z is kept. The flag tells restoreCamera() that a
        // position is waiting to be restored.
        cameraSaved = true;
        camera.zoom = 2.0f;
        savedCameraPosition.x = camera.position.x;
        savedCameraPosition.y = camera.position.y;
        camera.position.set(0, 0, camera.position.z);
        updateCamera();
    }

    /**
     * Updates the camera matrices using a pixel-snapped position.
     */
    private static void updateCamera() {
        // Matrices are built from a position truncated to whole units, then the fractional
        // position is put back so smoothMove keeps its progress. The (int) cast rounds toward
        // zero, so -3.7 becomes -3 and 3.7 becomes 3.
        tempVector.set(camera.position);
        camera.position.set((int)camera.position.x, (int)camera.position.y, (int)camera.position.z);
        camera.update();
        camera.position.set(tempVector);
        GameUtils.updateViewport();
    }

    /**
     * Wraps player and world positions when the camera crosses map boundaries.
     */
    private static void wrapWorldX() {
        // Wrapping applies only outside the cave. If last frame's camera x was left of 0, the worm
        // is respawned one map width to the right, and the camera and water ripples shift by the
        // same amount. With widthTiles 400, a worm at x -20 moves to 6380. The right edge mirrors
        // this: x 6410 becomes 10.
        if (cameraBounded) {
            if (lastCameraPosition.x < 0.0f) {
                final float adjustedX = (Game2.instance.widthTiles << 4) + playerSession.activeWorm.x;
                playerSession.spawn(adjustedX, playerSession.activeWorm.y);
                camera.position.set(camera.position.x + (Game2.instance.widthTiles << 4), camera.position.y, camera.position.z);
                // The physics body is reset after the jump, so its old state does not carry across
                // the wrap.
                playerSession.activeWorm.body.reset();

                for (int i = WaterSurface.instance.ripples.size() - 1; i >= 0; i--) {
                    WaterSurface.instance.ripples.get(i).x += (Game2.instance.widthTiles << 4);
                }

                playerSession.activeWorm.updateAimPoint();
                playerSession.activeWorm.updateAimVectors();
            }
            if (lastCameraPosition.x >= (Game2.instance.widthTiles << 4)) {
                final float adjustedX = 0.0f + (playerSession.activeWorm.x - (Game2.instance.widthTiles << 4));
                playerSession.spawn(adjustedX, playerSession.activeWorm.y);
                camera.position.set(camera.position.x - (Game2.instance.widthTiles << 4), camera.position.y, camera.position.z);
                playerSession.activeWorm.body.reset();

                for (int i = WaterSurface.instance.ripples.size() - 1; i >= 0; i--) {
                    WaterSurface.instance.ripples.get(i).x -= (Game2.instance.widthTiles << 4);
                }
            }

            // Aim data and matrices are refreshed on every bounded frame, whether or not a wrap
            // happened.
            playerSession.activeWorm.updateAimPoint();
            playerSession.activeWorm.updateAimVectors();

            updateCamera();
        }
    }

    /**
     * Draws the world, entities, UI, and post-processing passes.
     */
    private void drawWorld() {
        // Draw order sets layering: parallax, backdrop tiles, background layer, trees, blocks,
        // player, mobs, drops, foreground, previews, particles. The same pass also rebuilds tile
        // occupancy from nearby blocks, mobs and trees, removes finished objects, and steps worm
        // switching. The world is then composited, and the HUD, chat and fades follow.
        batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);

        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        if (Settings.instance.postProcessing) {
            // With post-processing, the world goes into the frame buffer. setBlendFunction(-1, -1)
            // stops the batch from setting its own blend mode, so the separate blend set next
            // stays in effect. Its alpha part (ONE, ONE) adds up coverage in the buffer's alpha.
            SandboxGame.frameBuffer.begin();
            clearScreen();
            batch.setBlendFunction(-1, -1);
            Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA,  GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
        }

        if (Settings.instance.parallaxEnabled) {
            final ParallaxBackground parallax = parallaxBackground;
            final SpriteBatch batch2 = batch;
            // The parallax horizon is placed deep in the map while in the cave, and two tiles
            // above groundY otherwise.
            if (isPlayerInCaveArea()) parallax.horizonY = (Game2.instance.heightTiles - 362) << 4;
            else parallax.horizonY = (Game2.instance.groundY - 2) << 4;

            final float scale = 2.0f; // Background image scale
            parallax.cameraX = camera.position.x;
            parallax.cameraY = camera.position.y;

            // Ground and hills drift left at 30 and 40 units per second. When anchor * scale drops
            // below twice the hill width, the anchor is pushed back by twice that width divided by
            // scale. For example, width 256 and scale 0.5 give a threshold of 1024 and a step of
            // 1024.
            parallax.groundAnchor -= 30.0f * SandboxGame.deltaTime;
            if (parallax.groundAnchor * parallax.groundScale < parallax.hillRegion.getRegionWidth() << 1) {
                parallax.groundAnchor += (parallax.hillRegion.getRegionWidth() << 1) / parallax.groundScale;
            }
            parallax.hillAnchor -= 40.0f * SandboxGame.deltaTime;
            if (parallax.hillAnchor * parallax.hillScale < parallax.hillRegion.getRegionWidth() << 1) {
                parallax.hillAnchor += (parallax.hillRegion.getRegionWidth() << 1) / parallax.hillScale;
            }

            float x;
            float y;

            // The night sky shows whenever dayLevel is below 1. The day sky is drawn on top with
            // alpha max(dayLevel * 1.15 - 0.15, 0): 1.0 at dayLevel 1, 0.425 at 0.5, and 0 at or
            // below 0.13. It is skipped entirely at 0.11 or less.
            if (Settings.instance.dayLevel < 1.0f) {
                batch2.draw(parallax.nightSkyRegion, parallax.cameraX - scale, parallax.cameraY, parallax.daySkyRegion.getRegionWidth(), parallax.daySkyRegion.getRegionHeight(), parallax.daySkyRegion.getRegionWidth() + (scale * 2), parallax.daySkyRegion.getRegionHeight(), scale, scale, 0.0f);
            }

            batch2.setColor(1, 1, 1, Math.max((Settings.instance.dayLevel * 1.15f) - 0.15f, 0));

            if (Settings.instance.dayLevel > 0.11f) {
                batch2.draw(parallax.daySkyRegion, parallax.cameraX - scale, parallax.cameraY, parallax.daySkyRegion.getRegionWidth(), parallax.daySkyRegion.getRegionHeight(), parallax.daySkyRegion.getRegionWidth() + (scale * 2), parallax.daySkyRegion.getRegionHeight(), scale, scale, 0.0f);
            }

            batch2.setColor(1, 1, 1, 1);
            // The layers after the sky are darkened evenly by dayLevel.
            batch.setColor(Settings.instance.dayLevel, Settings.instance.dayLevel, Settings.instance.dayLevel, 1.0f);

            final ParallaxBackground parallax2 = parallaxBackground;
            final SpriteBatch batch3 = batch;
            // The two loops leave hillOffset - x in the range [-3w, -w), where w is the region
            // width. The three copies, spaced 2w apart, therefore start at a fixed phase left of
            // cameraX. Each layer's y subtracts a share of the camera's height above the horizon:
            // 0.5 for hills, 0.7 trees, 0.8 clouds and 0.88 ground. A larger share moves that
            // layer further on screen per unit of camera movement.
            x = (parallax2.cameraX - parallax2.hillAnchor) * parallax2.hillScale;
            y = 0.0f;

            while (parallax2.hillOffset - x < parallax2.hillRegion.getRegionWidth()) parallax2.hillOffset += parallax2.hillRegion.getRegionWidth() << 1;
            while (parallax2.hillOffset - x >= -parallax2.hillRegion.getRegionWidth()) parallax2.hillOffset -= parallax2.hillRegion.getRegionWidth() << 1;

            batch3.draw(parallax2.hillRegion, parallax2.cameraX - x + parallax2.hillOffset, parallax2.cameraY + y + parallax2.hillRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.5f), parallax2.hillRegion.getRegionWidth(), parallax2.hillRegion.getRegionHeight(), parallax2.hillRegion.getRegionWidth(), parallax2.hillRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.hillRegion, parallax2.cameraX + (parallax2.hillRegion.getRegionWidth() << 1) - x + parallax2.hillOffset, parallax2.cameraY + y + parallax2.hillRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.5f), parallax2.hillRegion.getRegionWidth(), parallax2.hillRegion.getRegionHeight(), parallax2.hillRegion.getRegionWidth(), parallax2.hillRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.hillRegion, parallax2.cameraX + (parallax2.hillRegion.getRegionWidth() << 2) - x + parallax2.hillOffset, parallax2.cameraY + y + parallax2.hillRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.5f), parallax2.hillRegion.getRegionWidth(), parallax2.hillRegion.getRegionHeight(), parallax2.hillRegion.getRegionWidth(), parallax2.hillRegion.getRegionHeight(), scale, scale, 0);

            // Trees and clouds scroll only with the camera, with no time drift; their y is shifted
            // by -80 and -50.
            x = parallax2.cameraX * parallax2.treeScale;
            y = -80.0f;

            while (parallax2.treeOffset - x < parallax2.treeRegion.getRegionWidth()) parallax2.treeOffset += parallax2.treeRegion.getRegionWidth() << 1;
            while (parallax2.treeOffset - x >= -parallax2.treeRegion.getRegionWidth()) parallax2.treeOffset -= parallax2.treeRegion.getRegionWidth() << 1;

            batch3.draw(parallax2.treeRegion, parallax2.cameraX - x + parallax2.treeOffset, parallax2.cameraY + y + parallax2.treeRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.7f), parallax2.treeRegion.getRegionWidth(), parallax2.treeRegion.getRegionHeight(), parallax2.treeRegion.getRegionWidth(), parallax2.treeRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.treeRegion, parallax2.cameraX + (parallax2.treeRegion.getRegionWidth() << 1) - x + parallax2.treeOffset, parallax2.cameraY + y + parallax2.treeRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.7f), parallax2.treeRegion.getRegionWidth(), parallax2.treeRegion.getRegionHeight(), parallax2.treeRegion.getRegionWidth(), parallax2.treeRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.treeRegion, parallax2.cameraX + (parallax2.treeRegion.getRegionWidth() << 2) - x + parallax2.treeOffset, parallax2.cameraY + y + parallax2.treeRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.7f), parallax2.treeRegion.getRegionWidth(), parallax2.treeRegion.getRegionHeight(), parallax2.treeRegion.getRegionWidth(), parallax2.treeRegion.getRegionHeight(), scale, scale, 0);

            x = parallax2.cameraX * parallax2.cloudScale;
            y = -50.0f;

            while (parallax2.cloudOffset - x < parallax2.cloudRegion.getRegionWidth()) parallax2.cloudOffset += parallax2.cloudRegion.getRegionWidth() << 1;
            while (parallax2.cloudOffset - x >= -parallax2.cloudRegion.getRegionWidth()) parallax2.cloudOffset -= parallax2.cloudRegion.getRegionWidth() << 1;

            batch3.draw(parallax2.cloudRegion, parallax2.cameraX - x + parallax2.cloudOffset, parallax2.cameraY + y + parallax2.cloudRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.80f), parallax2.cloudRegion.getRegionWidth(), parallax2.cloudRegion.getRegionHeight(), parallax2.cloudRegion.getRegionWidth(), parallax2.cloudRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.cloudRegion, parallax2.cameraX + (parallax2.cloudRegion.getRegionWidth() << 1) - x + parallax2.cloudOffset, parallax2.cameraY + y + parallax2.cloudRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.80f), parallax2.cloudRegion.getRegionWidth(), parallax2.cloudRegion.getRegionHeight(), parallax2.cloudRegion.getRegionWidth(), parallax2.cloudRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.cloudRegion, parallax2.cameraX + (parallax2.cloudRegion.getRegionWidth() << 2) - x + parallax2.cloudOffset, parallax2.cameraY + y + parallax2.cloudRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.80f), parallax2.cloudRegion.getRegionWidth(), parallax2.cloudRegion.getRegionHeight(), parallax2.cloudRegion.getRegionWidth(), parallax2.cloudRegion.getRegionHeight(), scale, scale, 0);

            // The ground layer uses its own drifting anchor, like the hills, and sits 30 units
            // higher.
            x = (parallax2.cameraX - parallax2.groundAnchor) * parallax2.groundScale;
            y = 30.0f;

            while (parallax2.groundOffset - x < parallax2.groundRegion.getRegionWidth()) parallax2.groundOffset += parallax2.groundRegion.getRegionWidth() << 1;
            while (parallax2.groundOffset - x >= -parallax2.groundRegion.getRegionWidth()) parallax2.groundOffset -= parallax2.groundRegion.getRegionWidth() << 1;

            batch3.draw(parallax2.groundRegion, parallax2.cameraX - x + parallax2.groundOffset, parallax2.cameraY + y + parallax2.groundRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.88f), parallax2.groundRegion.getRegionWidth(), parallax2.groundRegion.getRegionHeight(), parallax2.groundRegion.getRegionWidth(), parallax2.groundRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.groundRegion, parallax2.cameraX + (parallax2.groundRegion.getRegionWidth() << 1) - x + parallax2.groundOffset, parallax2.cameraY + y + parallax2.groundRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.88f), parallax2.groundRegion.getRegionWidth(), parallax2.groundRegion.getRegionHeight(), parallax2.groundRegion.getRegionWidth(), parallax2.groundRegion.getRegionHeight(), scale, scale, 0);
            batch3.draw(parallax2.groundRegion, parallax2.cameraX + (parallax2.groundRegion.getRegionWidth() << 2) - x + parallax2.groundOffset, parallax2.cameraY + y + parallax2.groundRegion.getRegionHeight() - ((parallax2.cameraY - parallax2.horizonY) * 0.88f), parallax2.groundRegion.getRegionWidth(), parallax2.groundRegion.getRegionHeight(), parallax2.groundRegion.getRegionWidth(), parallax2.groundRegion.getRegionHeight(), scale, scale, 0);

            batch.setColor(1, 1, 1, 1);
        }

        // Ending the batch flushes the parallax before Shaders.prepareShader runs, so only the
        // tiles drawn after it use the state that call sets.
        batch.end();
        Shaders.instance.prepareShader();
        batch.begin();

        // Draw static background
        if (Settings.instance.shadowsEnabled && Settings.instance.lightsEnabled) batch.setColor(0.25f, 0.25f, 0.25f, 1);
        else batch.setColor(0.45f, 0.45f, 0.45f, 1);
        final Game2 world = Game2.instance;
        final SpriteBatch batch2 = batch;

        // The visible tile range is half the view width plus a 32-unit margin, converted to tiles.
        // Both axes use the width. With camera x 1000, zoom 1 and width 1280, x runs from 20 to
        // 104.
        int lowX = (int) ((camera.position.x - (camera.zoom) * (camera.viewportWidth ) / 2 - 32) / 16);
        int lowY = (int) ((camera.position.y - (camera.zoom) * (camera.viewportWidth ) / 2 - 32) / 16);
        int highX = (int) ((camera.position.x + (camera.zoom) * (camera.viewportWidth ) / 2 + 32) / 16);
        int highY = (int) ((camera.position.y + (camera.zoom) * (camera.viewportWidth ) / 2 + 32) / 16);

        // x may run one map width past either edge, so the backdrop also covers the wrapped
        // regions; y stops at groundY.
        if (lowX < -world.widthTiles + 2) lowX = -world.widthTiles + 2;
        if (lowY < 0) lowY = 0;
        if (highX > (world.widthTiles << 1) - 2) highX = (world.widthTiles << 1) - 2;
        if (highY > world.groundY) highY = world.groundY;

        final Color baseColor = batch2.getColor();

        for (int x = lowX; x < highX; x++) {
            for (int y = lowY; y < highY; y++) {
                // A backdrop tile is drawn only if, in both layers, the tile is either not blocked
                // or see-through.
                if ((!GameUtils.isBlockedTile(world.foreground.getTile(x, y), world.foreground.getTileLight(x, y)) || world.foreground.getTile(x, y).selected) && (!GameUtils.isBlockedTile(world.background.getTile(x, y), world.background.getTileLight(x, y)) || world.background.getTile(x, y).selected)) {
                    // Each backdrop tile is tinted by its light value times the base grey times
                    // 0.65.
                    final Vector3 light = GameUtils.getTileLight(x, y);
                    batch2.setColor(light.x * baseColor.r * 0.65f, light.y * baseColor.g * 0.65f, light.z * baseColor.b * 0.65f, 1);
                    batch2.draw(Assets.instance.tiles[TileSet.instance.biome.index][TileSet.instance.tileFrame], x << 4, y << 4, 16.0f, 16.0f);
                }
            }

            // The y loop stops before highY, so when the range reaches groundY that row is drawn
            // here with frame 0 of the biome tiles.
            if (highY == world.groundY) {
                if ((!GameUtils.isBlockedTile(world.foreground.getTile(x, world.groundY), world.foreground.getTileLight(x, world.groundY)) || world.foreground.getTile(x, world.groundY).selected) && (!GameUtils.isBlockedTile(world.background.getTile(x, world.groundY), world.background.getTileLight(x, world.groundY)) || world.background.getTile(x, world.groundY).selected)) {
                    final Vector3 light = GameUtils.getTileLight(x, world.groundY);
                    batch2.setColor(light.x * baseColor.r * 0.65f, light.y * baseColor.g * 0.65f, light.z * baseColor.b * 0.65f, 1);
                    batch2.draw(Assets.instance.tiles[TileSet.instance.biome.index][0], x << 4, world.groundY << 4, 16.0f, 16.0f);
                }
            }
        }
        batch2.setColor(baseColor);

        batch.setColor(0.45f, 0.45f, 0.45f, 1);
        Game2.instance.background.render(batch);

        batch.setColor(1, 1, 1, 1);
        // Tile occupancy is cleared and then rebuilt below from the objects near the camera. This
        // runs every frame, before the trees and blocks are drawn.
        TileMap.clearTiles();

        SpatialGrid worldBlocks = chunkManager.grid;

        int tempWidth = worldBlocks.cells.length;
        int tempHeight = worldBlocks.cells[0].length;

        // Only the 3x3 grid cells around the camera's cell are visited. Indices wrap by one step:
        // -1 becomes the last cell and length becomes 0. For example, with cellSize 8, camera x
        // 100 is tile 6.25, which is cell 0.
        int gx = GameUtils.floorToInt((camera.position.x / 16.0f) / worldBlocks.cellSize);
        int gy = GameUtils.floorToInt((camera.position.y / 16.0f) / worldBlocks.cellSize);

        for (int x = gx - 1; x <= gx + 1; x++) {
            int c = x;
            if (x < 0) c = tempWidth + c;
            else if (c >= tempWidth) c -= tempWidth;

            for (int y = gy - 1; y <= gy + 1; y++) {
                int i = y;
                if (y < 0) i = tempHeight + i;
                else if (i >= tempHeight) i -= tempHeight;

                int count = worldBlocks.cells[c][i].size();
                // Non-removable blocks mark the tiles they occupy; removable ones are left out of
                // occupancy.
                for (int index = count - 1; index >= 0; index--) {
                    if (worldBlocks.cells[c][i].get(index).removable == false) {
                        worldBlocks.cells[c][i].get(index).occupyTiles();
                    }
                }
            }
        }

        // Mob cells use the same 3x3 wrapped walk. Removable mobs are dropped from both the entity
        // list and the cell, walking backwards so removals do not skip entries. Survivors then
        // register their tiles.
        final MobManager grid2 = chunkManager.entityManager;
        final int borderX = GameUtils.floorToInt((camera.position.x / 16.0f) / grid2.cellSize);
        final int borderY = GameUtils.floorToInt((camera.position.y / 16.0f) / grid2.cellSize);

        for (int x = borderX - 1; x <= borderX + 1; x++) {
            int a = x;
            if (x < 0) {
                a = grid2.grid.length + a;
            } else {
                if (a >= grid2.grid.length) {
                    a -= grid2.grid.length;
                }
            }
            for (int y = borderY - 1; y <= borderY + 1; y++) {
                int b = y;
                if (y < 0) {
                    b = grid2.grid[0].length + b;
                } else {
                    if (b >= grid2.grid[0].length) {
                        b -= grid2.grid[0].length;
                    }
                }
                int index3 = grid2.grid[a][b].size() - 1;
                while (index3 >= 0) {
                    if (grid2.grid[a][b].get(index3).removable) {
                        GameUtils.updateWorld();
                        grid2.entities.remove(grid2.entities.indexOf(grid2.grid[a][b].get(index3)));
                        grid2.grid[a][b].remove(index3);
                    }
                    --index3;
                }
                for (index3 = 0; index3 < grid2.grid[a][b].size(); ++index3) {
                    if (!grid2.grid[a][b].get(index3).removable) {
                        grid2.grid[a][b].get(index3).registerTiles();
                    }
                }
            }
            // This loop sits inside the column loop, so every remote player's owner registers its
            // tiles once per column, three times per frame.
            final Iterator iterator2 = grid2.remotePlayers.values().iterator();
            while (iterator2.hasNext()) {
                final RemotePlayer j = (RemotePlayer)iterator2.next();
                j.owner.registerTiles();
            }
        }

        TreeGrid worldTrees = chunkManager.trees;

        // Trees get the same 3x3 wrapped walk. Removable trees are taken out first; index--
        // revisits the slot that the next tree shifted into.
        tempWidth = worldTrees.grid.length;
        tempHeight = worldTrees.grid[0].length;
        gx = GameUtils.floorToInt((camera.position.x / 16.0f) / worldTrees.cellSize);
        gy = GameUtils.floorToInt((camera.position.y / 16.0f) / worldTrees.cellSize);

        for (int x = gx - 1; x <= gx + 1; x++) {
            int c = x;
            if (x < 0) c = tempWidth + c;
            else if (c >= tempWidth) c -= tempWidth;

            for (int y = gy - 1; y <= gy + 1; y++) {
                int i = y;
                if (y < 0) i = tempHeight + i;
                else if (i >= tempHeight) i -= tempHeight;

                for (int index = 0; index < worldTrees.grid[c][i].size(); index++) {
                    if (worldTrees.grid[c][i].get(index).removable) {
                        GameUtils.updateWorld();
                        worldTrees.effects.remove(worldTrees.effects.indexOf(worldTrees.grid[c][i].get(index)));
                        worldTrees.grid[c][i].remove(index);
                        index--;

                        for (int a = 0; a < worldTrees.effects.size(); a++) {
                            worldTrees.effects.get(a);
                        }
                    }
                }
                // All remaining trees in the cell mark solid tiles before any of them is drawn.
                for (int index = 0; index < worldTrees.grid[c][i].size(); index++) {
                    worldTrees.grid[c][i].get(index).markSolidTiles();
                }

                for (int index = 0; index < worldTrees.grid[c][i].size(); index++) {
                    // drawLayer runs for every tree in the cell. The full render only runs within
                    // one view width horizontally and two view heights vertically of the camera.
                    worldTrees.grid[c][i].get(index).drawLayer(batch2);
                    if ((Math.abs((worldTrees.grid[c][i].get(index).tileX << 4) - camera.position.x) < camera.viewportWidth) && (Math.abs((worldTrees.grid[c][i].get(index).tileY << 4) - camera.position.y) < camera.viewportHeight * 2)) worldTrees.grid[c][i].get(index).render(batch2);
                }

            }
        }

        tempWidth = worldBlocks.cells.length;
        tempHeight = worldBlocks.cells[0].length;
        gx = GameUtils.floorToInt((camera.position.x / 16.0f) / worldBlocks.cellSize);
        gy = GameUtils.floorToInt((camera.position.y / 16.0f) / worldBlocks.cellSize);

        for (int x = gx - 1; x <= gx + 1; x++) {
            int c = x;
            if (x < 0) c = tempWidth + c;
            else if (c >= tempWidth) c -= tempWidth;

            for (int y = gy - 1; y <= gy + 1; y++) {
                int i = y;
                if (y < 0) i = tempHeight + i;
                else if (i >= tempHeight) i -= tempHeight;

                // Blocks are walked backwards so that removing the current entry leaves the
                // indices still to be visited intact. renderBase runs only within 0.8 of the view
                // width and one view height of the camera.
                int count = worldBlocks.cells[c][i].size();
                for (int index = count - 1; index >= 0; index--) {
                    worldBlocks.cells[c][i].get(index).render(batch);
                    if (Math.abs((worldBlocks.cells[c][i].get(index).tileX << 4) - camera.position.x) < camera.viewportWidth * 0.80f && Math.abs((worldBlocks.cells[c][i].get(index).tileY << 4) - camera.position.y) < camera.viewportHeight) worldBlocks.cells[c][i].get(index).renderBase(batch);

                    if (worldBlocks.cells[c][i].get(index).removable) {
                        // A removable block spills its contents as drops only when it is not idle.
                        // It is then removed from allObjects and from its cell, after the world
                        // update.
                        if (!worldBlocks.cells[c][i].get(index).isIdle()) {
                            // timers and cooldowns are parallel arrays: entry a gives the spawned
                            // type and its count. Drops spawn at the block's centre,
                            // tileX * 16 + width * 8; tile 10, width 2 gives x = 176.
                            for (int a = 0; a < worldBlocks.cells[c][i].get(index).cooldowns.length; a++) {
                                final ItemDrop drop = GameScreen.entityManager.spawn(worldBlocks.cells[c][i].get(index).timers[a],
                                        (worldBlocks.cells[c][i].get(index).tileX << 4) + (worldBlocks.cells[c][i].get(index).width << 3),
                                        (worldBlocks.cells[c][i].get(index).tileY << 4) + (worldBlocks.cells[c][i].get(index).height << 3)
                                        );
                                drop.count = worldBlocks.cells[c][i].get(index).cooldowns[a];
                                GameScreen.entityManager.addEntity(drop);
                            }
                        }
                        GameUtils.updateWorld();
                        worldBlocks.allObjects.remove(worldBlocks.cells[c][i].get(index));
                        worldBlocks.cells[c][i].remove(index);
                    }
                }
            }
        }

        PlayerSession p2 = playerSession;
        // The block is looked up one tile below the worm's centre. If it is furniture and
        // multi-part, its contents fill the chest rows of the toolbar, six per row: entry 7 goes
        // to slots[1][1 + chestRow]. The copy is repeated only on a new block or after leaving
        // one, so edits made while standing on the same chest are not overwritten.
        if (TileMap.typeAt(GameUtils.wrapTileX(p2.activeWorm.center.x / 16.0f), GameUtils.wrapTileX((p2.activeWorm.center.y / 16.0f) - 1)) == TileMap.furnitureType) {
            BlockEntity block = (BlockEntity)TileMap.entityAt(GameUtils.wrapTileX(p2.activeWorm.center.x / 16.0f), GameUtils.wrapTileX(p2.activeWorm.center.y / 16.0f) - 1);
            if (block.isMultiPart){
                if (block != toolbar.lastBlock || toolbar.placing == false) {
                    for (int i = 0; i < block.timers.length; i++) {
                        toolbar.slots[i / 6][(i % 6) + Toolbar.chestRow].itemId = block.timers[i];
                        toolbar.slots[i / 6][(i % 6) + Toolbar.chestRow].count = block.cooldowns[i];
                    }
                    toolbar.lastBlock = block;
                    Toolbar.refresh();

                }
                toolbar.lastBlock = block;
                toolbar.placing = true;

            }
            else toolbar.placing = false;
        } else toolbar.placing = false;

        // Death is flagged when the selected worm is out of health or marked removable; the flag
        // is handled by the fade code at the end of this method.
        if (p2.worms.get(Settings.instance.activeWormIndex).health <= 0 || p2.worms.get(Settings.instance.activeWormIndex).removable) p2.died = true;

        if (p2.waiting == true || p2.died) p2.activeWorm.body.enabled = false;

        // Offsets are taken before update(). They are used below to move activeWorm back onto the
        // selected worm's position, aligned by collider minY and shifted by extraSpeed.
        p2.offsetY = p2.activeWorm.collider.minY - p2.worms.get(Settings.instance.activeWormIndex).collider.minY;
        p2.offsetX = -p2.worms.get(Settings.instance.activeWormIndex).extraSpeed;

        p2.update();

        p2.worms.get(Settings.instance.activeWormIndex).update();

        if (Settings.instance.activeWormIndex != 0) {
            p2.activeWorm.x = p2.worms.get(Settings.instance.activeWormIndex).x - p2.offsetX;
            p2.activeWorm.y = p2.worms.get(Settings.instance.activeWormIndex).y - p2.activeWorm.collider.minY + p2.worms.get(Settings.instance.activeWormIndex).collider.minY;
            p2.activeWorm.velocityX2 = p2.worms.get(Settings.instance.activeWormIndex).velocityX2;
            p2.activeWorm.velocityY2 = p2.worms.get(Settings.instance.activeWormIndex).velocityY2;
            p2.activeWorm.health = p2.worms.get(Settings.instance.activeWormIndex).health;
        }

        // A switch completes after half the turn duration and then enters the ending phase. The
        // target worm's collider is tested at its own position: if it is blocked, the target falls
        // back to the current worm. The ending phase clears after the full duration; with
        // turnDuration 2, that is at 1 s and 2 s.
        if (p2.switchPending) {
            if (SandboxGame.totalTime - p2.turnStartTime > p2.turnDuration / 2.0f) {
                p2.switchPending = false;
                p2.turnEnding = true;
                if (Settings.instance.activeWormIndex != p2.nextWormIndex) {
                    p2.worms.get(p2.nextWormIndex).collider.setOffset(p2.worms.get(p2.nextWormIndex).x, p2.worms.get(p2.nextWormIndex).y);
                    if (p2.worms.get(p2.nextWormIndex).collider.collidesAnywhere() == false) {
                        if (p2.nextWormIndex != 0) p2.waiting = true;
                        else p2.waiting = false;
                    } else {
                        p2.nextWormIndex = Settings.instance.activeWormIndex;
                    }
                }
                Settings.instance.activeWormIndex = p2.nextWormIndex;
            }
        } else {
            if (p2.turnEnding) {
                if (SandboxGame.totalTime - p2.turnStartTime > p2.turnDuration) {
                    p2.turnEnding = false;
                }
            }
        }

        // Every worm from index 1 up is moved onto activeWorm each frame: x shifted by its
        // extraSpeed, y aligned on the collider bottoms, velocities copied.
        for (int i = 1; i < p2.worms.size(); i++) {
            p2.worms.get(i).x = p2.activeWorm.x - p2.worms.get(i).extraSpeed;
            p2.worms.get(i).y = p2.activeWorm.y + p2.activeWorm.collider.minY - p2.worms.get(i).collider.minY;
            p2.worms.get(i).velocityX2 = p2.activeWorm.velocityX2;
            p2.worms.get(i).velocityY2 = p2.activeWorm.velocityY2;
        }

        Game2.instance.lighting.addSampleWorld(p2.activeWorm.center.x, p2.activeWorm.center.y, 0.1f, 0.1f, 0.1f);

        // waiting is recomputed from the active index every frame: true for any worm other than
        // index 0.
        if (Settings.instance.activeWormIndex != 0) p2.waiting = true;
        else p2.waiting = false;

        p2.activePlayer = p2.worms.get(Settings.instance.activeWormIndex);

        chunkManager.drawAll(batch2);
        Projectiles p = chunkManager.projectiles;
        SpriteBatch b = batch2;
        // Hooks are all drawn first and then pruned in reverse, so removal never skips an entry.
        for (int i = 0; i < p.hooks.size(); i++) {
            p.hooks.get(i).render(b);
        }

        for (int i = p.hooks.size() - 1; i >= 0; i--) {
            if (p.hooks.get(i).removable) {
                p.hooks.remove(i);
            }
        }

        if (!SandboxGame.debugMode) {
            PlayerSession p4 = playerSession;
            SpriteBatch p5 = batch2;
            p4.worms.get(Settings.instance.activeWormIndex).render(p5);

            if (p4.switchPending) {
                Shaders.enableOutline();
                // The outline fades in over the first quarter of the turn: alpha is elapsed /
                // (turnDuration / 4), capped at 1, so with turnDuration 2 it is full at 0.5 s. In
                // the ending phase it fades out over the last quarter, clamped to the range 0 to
                // 1.
                p5.setColor(1, 1, 1, Math.min(1, (SandboxGame.totalTime - p4.turnStartTime) / (p4.turnDuration / 4.0f)));
                p4.worms.get(Settings.instance.activeWormIndex).drawFrames(p5);
                p5.setColor(com.badlogic.gdx.graphics.Color.WHITE);
                Shaders.instance.prepareShader();
            } else if (p4.turnEnding) {
                Shaders.enableOutline();
                p5.setColor(1, 1, 1, Math.min(1, Math.max(0, ((-SandboxGame.totalTime + p4.turnStartTime) + p4.turnDuration) / (p4.turnDuration / 4.0f))));
                p4.worms.get(Settings.instance.activeWormIndex).drawFrames(p5);
                p5.setColor(com.badlogic.gdx.graphics.Color.WHITE);
                Shaders.instance.prepareShader();
            }
        }

        // Later draws cover earlier ones, so the foreground covers drops and mobs, and the
        // previews and particles sit on top of everything.
        chunkManager.entityManager.render(batch);

        chunkManager.renderBackdrop(batch);
        entityManager.render(batch);
        backgroundRenderer.render(batch);
        Game2.instance.foreground.render(batch);
        drawBlockHighlight(batch);
        drawPlacementPreview(batch);

        // The first call advances the particles by the frame time; the second draws them.
        particleEmitter.render(SandboxGame.deltaTime);
        particleEmitter.render(batch);

        batch.end();

        if (Settings.instance.postProcessing) {
            batch.setBlendFunction(-1, -1);
            // This blend is set before the buffer ends. The composite uses the same light-shader
            // choice as render(): quality 4 uses lightShader, other qualities use altLightShader,
            // and with shaders off the default shader is restored.
            Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE,  GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_DST_ALPHA);

            SandboxGame.frameBuffer.end();
            if (Settings.instance.lightsEnabled && Settings.instance.shadowsEnabled) {
                if (Settings.instance.shadowQuality == 4) {
                    SandboxGame.spriteBatch.setShader(Shaders.instance.lightShader);
                } else {
                    SandboxGame.spriteBatch.setShader(Shaders.instance.altLightShader);
                }
            }
            else Shaders.resetShader();
            batch.setProjectionMatrix(SandboxGame.cameraMatrix);

            final Texture texture = SandboxGame.frameBuffer.getColorBufferTexture();
            // Nearest filtering keeps world pixels sharp when the buffer is stretched to the
            // window.
            texture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Nearest, com.badlogic.gdx.graphics.Texture.TextureFilter.Nearest);

            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            Gdx.gl20.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            Gdx.gl20.glEnable(GL20.GL_TEXTURE_2D);
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            
            texture.bind();
            // The buffer texture is bound to unit 0 and drawn on a full-window quad with the final
            // shader. The water simulation steps in the middle of this, between shader begin and
            // the mesh draw.
            Shaders.instance.finalShader.begin();
            Shaders.instance.finalShader.setUniformMatrix("u_projTrans", batch.getProjectionMatrix());
            Shaders.instance.finalShader.setUniformi("u_texture", 0);
            WaterSurface.instance.simulate();
            SandboxGame.quadMesh.render(Shaders.instance.finalShader, GL20.GL_TRIANGLES);
            Shaders.instance.finalShader.end();
        }

        Shaders.resetShader();

        // The HUD is drawn under the UI camera, whose position is 0,0, so hud.update and
        // toolbar.update receive (0, viewportHeight).
        applyUiCamera();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        if (!SandboxGame.debugMode) {
            hud.update(camera.position.x, camera.position.y + camera.viewportHeight, SandboxGame.deltaTime);
            hud.overlay.draw(batch);
            for (int i = 0; i < hud.icons.length; i++) hud.icons[i].draw(batch);
            for (int i = 0; i < hud.widgets.length; i++) hud.widgets[i].render(batch);
            hud.backdrop.draw(batch);

            // The toolbar button is placed from the right edge and the top in UI coordinates, four
            // button widths in and 200 units below the top.
            toolbar.button.setPosition(camera.viewportWidth - toolbar.button.getWidth() * 4, camera.viewportHeight - toolbar.button.getHeight() - 200);
            toolbar.button.draw(batch);

            HudOverlay.instance.render(batch);

            toolbar.update(camera.position.x, camera.position.y + camera.viewportHeight);
            toolbar.render(batch);

            healthBar.drawAt(-camera.viewportWidth + 200, camera.viewportHeight - 70, batch);

            loadingIndicator.draw(batch);

            // The label reads "None" when shadows are forced without lights; otherwise
            // shadowQuality indexes Gravity.shadowNames and must lie within that array.
            if (Settings.instance.shadowsEnabled && !Settings.instance.lightsEnabled) Fonts.instance.font.draw(batch, "Shadows: None", camera.viewportWidth - 500, camera.viewportHeight - 25);
            else Fonts.instance.font.draw(batch, "Shadows: " + Gravity.shadowNames[Settings.instance.shadowQuality], camera.viewportWidth - 500, camera.viewportHeight - 25);

            if (SandboxGame.paused) HudOverlay.instance.renderPauseMenu(batch);

        }

        batch.end();

        // The chat is drawn in window pixels (cameraMatrix), where its input box sits.
        batch.setProjectionMatrix(SandboxGame.cameraMatrix);
        // Messages are always drawn; the input box only while chatOpen.
        chat.drawMessages(0, 0);
        if (chatOpen) chat.render();

        // The world camera must be back in place before the next frame's follow and wrap checks.
        restoreCamera();

        screenFlash.render();
        // The flag is cleared at once so each death starts the white fade only once. A hit
        // does not restart the red dim while the screen is fully covered.
        if (playerSession.died) {
            // Death starts a full white fade at speed 2 that also resets and moves the player.
            final ScreenFader flash = GameScreen.screenFlash;
            flash.fadingIn = true;
            flash.resetsPlayer = true;
            flash.teleportsPlayer = true;
            flash.color = com.badlogic.gdx.graphics.Color.WHITE;
            flash.maxAlpha = 1f;
            flash.fadeSpeed = 2f;
            playerSession.died = false;
        }
        else if (playerSession.hurt) {
            // A hit sets a dark red fade to half alpha at speed 2.5. The hurt flag is cleared
            // either way, so one hit triggers at most one fade.
            final ScreenFader flash = GameScreen.screenFlash;
            if (!flash.fullyCovered) {
                flash.fadingIn = true;
                flash.color = new com.badlogic.gdx.graphics.Color(0.50f, 0.10f, 0.10f, 1f);
                flash.maxAlpha = 0.50f;
                flash.fadeSpeed = 2.50f;
            }
            playerSession.hurt = false;
        }
    }

    /**
     * Draws a cursor ring over the targeted tile when a tool or the drill is selected.
     */
    private static void drawPlacementPreview(final SpriteBatch batch) {
        // The ring shows only when an item above 999 in the tool category is selected, or when ID
        // 0 is selected.
        if (toolbar.enabled && !SandboxGame.paused) {
            boolean structureSelected = playerSession.selectedId > 999 && ItemRegistry.instance.get(playerSession.selectedId).category == ItemRegistry.instance.CATEGORY_TOOL;
            boolean drillSelected = playerSession.selectedId == 0;

            if (!structureSelected && !drillSelected) return;

            float radius = 0;

            final Color color = batch.getColor();
            final Vector2 mouse = GameUtils.getMouseWorld();
            int tx = GameUtils.wrapTileX(mouse.x / 16);
            int ty = GameUtils.wrapTileX(mouse.y / 16);

            // With shift held, seven rays are cast from the worm's centre at heights -22 up to +32
            // in steps of 9, toward the mouse. Results with negative y are skipped. The nearest
            // hit that is closer than the pointed tile replaces the target tile.
            if (InputHandler.instance.shiftHeld) { // Snap to terrain.
                Vector2 offset = new Vector2(mouse).sub(playerSession.activeWorm.aimOrigin);
                Vector2 minDistance = new Vector2(1000000, 1000000);
                Vector2 minTile = new Vector2(-1, -1);

                float maxRange = new Vector2(((tx << 4) + 8) - playerSession.activeWorm.center.x, ((ty << 4) + 8) - playerSession.activeWorm.center.y).len();

                int maxDetectionRange = 7;
                for (int i = 0; i < maxDetectionRange; i++) {
                    Vector2 temp = new Vector2(GameUtils.findTileTowardPoint(playerSession.activeWorm.center.x, playerSession.activeWorm.center.y - 22 + i * 9, offset.x, offset.y, 4f));
                    if (temp.y >= 0) {
                        Vector2 value = new Vector2((temp.x * 16) + 8 - playerSession.activeWorm.center.x , (temp.y * 16) + 8 - playerSession.activeWorm.center.y);
                        if (minDistance.len() > value.len() && maxRange > value.len()) {
                            minDistance = value;
                            minTile = temp;
                        }
                    }
                }

                if (minTile.y >= 0) {
                    // Adding 0.1 before wrapTileX keeps a whole-number tile coordinate safely
                    // inside its tile after the float conversion.
                    tx = GameUtils.wrapTileX(minTile.x + 0.1f);
                    ty = GameUtils.wrapTileX(minTile.y + 0.1f);
                }

            }

            if (structureSelected) {
                radius = ItemRegistry.instance.get(playerSession.selectedId).range;
            } else {
                radius = BlockPlacer.reachDistance;
            }

            // Reach is measured from the aim origin to the tile centre. The ring is red beyond the
            // radius and warm yellow within it, and is drawn 3 units larger on each side than the
            // 16-unit tile.
            BlockPlacer.instance.cursorOffset.x = ((tx << 4) + 8) - playerSession.activeWorm.aimOrigin.x;
            BlockPlacer.instance.cursorOffset.y = ((ty << 4) + 8) - playerSession.activeWorm.aimOrigin.y;
            float distanceFromTile = BlockPlacer.instance.cursorOffset.len();
            if (distanceFromTile > radius) batch.setColor(1, 0, 0, 0.40f);
            else batch.setColor(1, 0.85f, 0.60f, 0.40f);
            batch.draw(Assets.instance.cursorRing, (tx << 4) - 3, (ty << 4) - 3, 16 + 6, 16 + 6);
            batch.setColor(color);
        }
    }

    /**
     * Draws a placement preview of the selected block or item, tinted by validity and range.
     */
    private static void drawBlockHighlight(final SpriteBatch batch) {
        if (toolbar.enabled && !SandboxGame.paused) {
            // There are three preview kinds: registry items of the weapon category, tile IDs 1 to
            // 998, and registry items of the build category. Any other selection draws nothing.
            boolean isStructure = playerSession.selectedId > 999 && ItemRegistry.instance.get(playerSession.selectedId).category == ItemRegistry.instance.CATEGORY_WEAPON;
            boolean isBlock = playerSession.selectedId < 999 && playerSession.selectedId > 0;
            boolean isBuilding = playerSession.selectedId > 999 && ItemRegistry.instance.get(playerSession.selectedId).category == ItemRegistry.instance.CATEGORY_BUILD;
            int offsetY = -2;

            boolean iValid = !(!isStructure && !isBlock && !isBuilding);

            if (!iValid) return;

            float radius = 0;
            TextureRegion texture;
            int w = 16; int h = 16;

            final Color color = batch.getColor();
            final Vector2 mouse = GameUtils.getMouseWorld();
            int tx = GameUtils.wrapTileX(mouse.x / 16);
            int ty = GameUtils.wrapTileX(mouse.y / 16);

            // Unlike the cursor ring, distance here is measured from the worm's centre to the tile
            // centre.
            BlockPlacer.instance.cursorOffset.x = ((tx << 4) + 8) - playerSession.activeWorm.center.x;
            BlockPlacer.instance.cursorOffset.y = ((ty << 4) + 8) - playerSession.activeWorm.center.y;
            float distanceFromTile = BlockPlacer.instance.cursorOffset.len();

            boolean validPlacement = true;

            if (isStructure) {
                radius = ItemRegistry.instance.get(playerSession.selectedId).range;
                // Structures take their range, fit test, texture and size in tiles from the item
                // registry; width 2 tiles means 32 units.
                validPlacement = BlockPlacer.instance.canFitStructure(playerSession.selectedId, tx, ty);
                texture = ItemRegistry.instance.get(playerSession.selectedId).region;
                w = ItemRegistry.instance.get(playerSession.selectedId).widthTiles << 4;
                h = ItemRegistry.instance.get(playerSession.selectedId).heightTiles << 4;
            } else if (isBlock) {
                radius = BlockPlacer.reachDistance;
                // Consumed tiles preview with their alternate region; others use the animated tile
                // frame, cycled modulo 10.
                if (TileSet.instance.tiles[playerSession.selectedId].consumed) texture = Assets.instance.tileRegions[playerSession.selectedId][TileSet.instance.altFrame];
                else texture = Assets.instance.tiles[playerSession.selectedId][TileSet.instance.frameIndex % 10];
                validPlacement = BlockPlacer.isPlaceable(Game2.instance.foreground, tx, ty, playerSession.selectedId);

                // Beyond isPlaceable, a block also needs an empty foreground tile and no entity
                // there. A tile that needs support also needs a solid background tile behind it.
                if (validPlacement) {
                    if (Game2.instance.foreground.getTile(tx, ty).id != 0) validPlacement = false;
                    else if (TileMap.entityAt(tx, ty) != null) validPlacement = false;
                    else if (TileSet.instance.tiles[playerSession.selectedId].needsSupport && !Game2.instance.background.getTile(tx, ty).solid) validPlacement = false;
                }
            } else {
                radius = ItemRegistry.instance.get(playerSession.selectedId).range;
                texture = entityManager.getRegion(playerSession.selectedId);
                w = 32;
                h = 32;
                validPlacement = !BlockPlacer.instance.isSpaceBlocked(tx, ty);
            }

            // Invalid placement shows red first; otherwise beyond-range shows orange and in-range
            // shows green.
            if (validPlacement == false) batch.setColor(1, 0, 0, 0.70f);
            else if (distanceFromTile > radius) batch.setColor(1, 0.6666667f, 0, 0.70f);
            else batch.setColor(0, 1, 0, 0.70f);

            if (isBlock) offsetY = 0;
            if (isBuilding) offsetY = -6;

            // For a flipped player, structures are mirrored by drawing from the right edge with a
            // negative width.
            if (playerSession.activePlayer.flipped && isStructure) batch.draw(texture, (tx << 4) + w, (ty << 4) + offsetY, -w, h);
            else batch.draw(texture, (tx << 4), (ty << 4) + offsetY, w, h);

            batch.setColor(color);
        }
    }

    /**
     * Handles pointer input for placing, drilling, or interacting with world tiles.
     */
    private static void handleMouseInput() {
        // Hovering over any HUD icon, tested in UI coordinates with the shared padding, blocks
        // world editing for this frame.
        applyUiCamera();
        boolean iUIHovering = false;
        for (int i = 0; i < hud.icons.length; i++) {
            if (GameUtils.isMouseOver(hud.icons[i], Gravity.hoverPadding)) {
                iUIHovering = true;
            }
        }

        restoreCamera();

        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {

            // The left button edits the foreground; the final true argument is passed only on this
            // path.
            if (!iUIHovering && toolbar.enabled) BlockPlacer.instance.updateFromPointer(playerSession.selectedId, playerSession.selectedSlot, Game2.instance.foreground, SandboxGame.totalTime, true);
        } else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            TileSet set = TileSet.instance;
            // Registry items (above 999) never count as needing support. For tiles, the flag comes
            // from the tile set, and such tiles are never placed on the background with the right
            // button.
            final boolean specialBlock = playerSession.selectedId > 999 ? false : set.tiles[playerSession.selectedId].needsSupport;

            // if !ui element
            if (!iUIHovering && toolbar.enabled) {


                if (specialBlock == false) BlockPlacer.instance.updateFromPointer(playerSession.selectedId, playerSession.selectedSlot, Game2.instance.background, SandboxGame.totalTime, false);
            }
        }
    }

    /**
     * Determines whether the player currently occupies the cave region outside the surface bounds.
     */
    public static boolean isPlayerInCaveArea() {
        // The cave is the region left of caveEdgeX * 16 and within the top caveDepth tiles of the
        // map height. With heightTiles 1000 and caveDepth 200, y must exceed 12800.
        if ((playerSession.activeWorm.x < Game2.caveEdgeX << 4) && (playerSession.activeWorm.y > (Game2.instance.heightTiles << 4) - (Game2.caveDepth << 4)))  {
            return true;
        }
        else return false;
    }
}
