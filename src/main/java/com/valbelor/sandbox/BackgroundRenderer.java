package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Draw pass between the item drops and the front tile layer (GameScreen.drawWorld). Nothing in
 * the program says what this pass drew, and every layer it could concern is drawn by its own
 * class, so it draws nothing.
 */
public final class BackgroundRenderer {

    public final void render(final SpriteBatch batch) {
    }
}
