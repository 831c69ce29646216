/*
 * Draws a block of text centred and wrapped with a BitmapFont, and puts the font's colour back as
 * it found it.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class BannerText {
    Color color;
    BitmapFont font;
    float x;
    float y;
    float width;
    boolean visible;
    String text;

    public BannerText(float x, float y, String text, BitmapFont font, boolean flag) {
        width = 800.0f;
        visible = false;
        visible = true;
        // Position is fixed at (640, 190) with a wrap width of 800, so draw lays the text across x
        // 240 to 1040.
        this.x = 640.0f;
        this.y = 190.0f;
        this.text = text;
        this.font = font;
        color = Color.WHITE;
    }

    /**
     * Draws the text centred on x, wrapped at width, with its first line's top at y.
     */
    public void draw(SpriteBatch batch) {
        if (!visible) return;
        // The colour is copied first so that it can be put back on the font after drawing.
        Color previous = font.getColor().cpy();
        font.setColor(color);
        font.drawWrapped(batch, text, x - width / 2, y, width, BitmapFont.HAlignment.CENTER);
        font.setColor(previous);
    }
}
