/*
 * Holds every user option with its default, as one mutable object reachable through instance,
 * current and GameSettings.instance. Each construction points all three at the new object, so the
 * most recently built Settings is the one every name sees. SandboxGame.setupGame builds a default
 * object and then replaces instance with the one read from the settings file whenever that read is
 * not null. The later fields are the ones the rest of the code reads, for example Projectiles,
 * Shaders and SandboxGame.
 */
package com.valbelor.sandbox;

public class Settings {
    public static Settings instance;
    public boolean debugDraw;
    public boolean showNames;
    /**
     * Applied to the graphics backend in setupGame, after the saved settings are read.
     */
    public boolean vsync;
    public int maxFps;
    public boolean sound;
    public float volume;
    /**
     * Passed on every display mode change, including the aspect corrections in fitViewport.
     */
    public boolean fullscreen;
    public int targetFps;
    public int scale;
    public boolean showGrid;
    public boolean smoothing;
    public boolean particles;
    public boolean shadows;
    public float brightness;
    public boolean showChat;
    public boolean autoSave;
    public boolean invertMouse;
    public boolean showFps;
    public boolean cinematic;
    public boolean tutorial;
    public boolean music;
    public boolean colorBlind;
    public int language;
    public boolean animations;
    public int quality;
    public boolean mirror;
    public boolean hints;
    public boolean tooltips;

    /** The same object as instance (and GameSettings.instance): the constructor assigns them all. */
    public static Settings current;

    // The names the rest of the program reads (the names above stay for settings.json).
    public boolean widescreen;
    /**
     * Index into Gravity.widths. Height is derived from the width: with widescreen on, a width of
     * 1280 gives 720.
     */
    public int resolutionIndex;
    /**
     * Multiplies the frame time only after the game has started, before the 0.03 s cap, so values
     * above 1 are still limited by that cap.
     */
    public float timeScale;
    public boolean fullBright;
    public boolean colorMode;
    public boolean scaleByResolution;
    /**
     * ScreenFader sets this back to 0 when it teleports the player to spawn.
     */
    public int checkpointIndex;
    public boolean showHitboxes;
    public float dayLevel;
    public boolean godMode;
    public boolean unlimited;
    public boolean halfSpeed;
    public boolean shadowsForced;
    public boolean superMagic;

    /**
     * Shaders.prepareShader uses this only while shadowsEnabled and lightsEnabled are both true: 5
     * selects altLightShader and any other value selects lightShader.
     */
    public int shadowQuality;
    public boolean shadowsEnabled;
    public boolean lightsEnabled;
    public boolean rgbLights;
    public boolean fixedWidthViewport;
    public boolean postProcessing;
    public boolean parallaxEnabled;
    public int activeWormIndex;
    public int stepRate;
    public int lightingLevel;
    public boolean simpleRendering;
    public boolean smoothLighting;
    public boolean drawOutlines;
    public boolean flatLighting;
    /**
     * Every Orb that Projectiles spawns receives the negation of this flag.
     */
    public boolean friendlyFire;
    public boolean showDebug;
    public boolean destructibleTerrain;
    public boolean particleEffects;
    public boolean showHud;
    public boolean showStatus;
    public boolean showLabels;
    public int gravityIndex;
    public int zoomLevel;
    public boolean destroyTiles;
    public boolean rippleEffects;

    Settings() {

        debugDraw = false;
        showNames = false;
        vsync = true;
        maxFps = 5;
        sound = true;
        volume = 1F;
        fullscreen = false;
        targetFps = 120;
        scale = 2;
        showGrid = false;
        smoothing = true;
        particles = false;
        shadows = false;
        brightness = 1F;
        showChat = false;
        autoSave = true;
        invertMouse = false;
        showFps = false;
        cinematic = false;
        tutorial = false;
        music = true;
        colorBlind = false;
        language = 0;
        animations = true;
        quality = 2;
        mirror = false;
        hints = false;
        tooltips = true;

        widescreen = true;
        resolutionIndex = 2;
        timeScale = 1F;
        fullBright = false;
        colorMode = true;
        scaleByResolution = false;
        checkpointIndex = 0;
        showHitboxes = false;
        dayLevel = 1F;
        godMode = false;
        unlimited = false;
        halfSpeed = false;
        shadowsForced = false;
        superMagic = false;

        // 3 is the tile light map; 4 and 5 the shader lights, 0-2 the light map with less detail
        shadowQuality = 3;
        shadowsEnabled = false;
        lightsEnabled = false;
        rgbLights = true;
        fixedWidthViewport = false;
        postProcessing = true;
        parallaxEnabled = true;
        activeWormIndex = 0;
        stepRate = 120;
        lightingLevel = 3;
        simpleRendering = false;
        smoothLighting = true;
        drawOutlines = true;
        flatLighting = false;
        friendlyFire = false;
        showDebug = false;
        destructibleTerrain = false;
        particleEffects = true;
        showHud = false;
        showStatus = false;
        showLabels = false;
        gravityIndex = 0;
        zoomLevel = 0;
        // These copy the values at construction time only, so later changes to destructibleTerrain
        // or particleEffects do not reach them.
        destroyTiles = destructibleTerrain;
        rippleEffects = particleEffects;

        // Assigned last, after every field holds its default.
        instance = this;
        current = this;
        GameSettings.instance = this;
    }
}

/**
 * The name Projectile and WorldUtils reach the settings by.
 */
final class GameSettings {
    static Settings instance;
}
