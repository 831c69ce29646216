package com.valbelor.sandbox;

public class GameSettings {
    public static GameSettings instance;
    public boolean debugDraw;
    public boolean showNames;
    public boolean vsync;
    public int maxFps;
    public boolean sound;
    public float volume;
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

    GameSettings() {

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
    }
}
