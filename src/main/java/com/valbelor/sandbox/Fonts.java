package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * The one font of the game: the font bundled with libGDX.
 */
public final class Fonts {
    public static Fonts instance;

    public BitmapFont font;
    /** ConnectScreen's name for font. */
    public BitmapFont defaultFont;

    public Fonts() {
        font = new BitmapFont();
        defaultFont = font;
    }
}
