package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The pause button over the HUD and the pause menu shown while the game is paused. Both are drawn
 * with GameScreen's UI camera (origin 0,0, zoom 2), where the view spans -viewportWidth to
 * viewportWidth and -viewportHeight to viewportHeight.
 */
public final class HudOverlay {
    public static HudOverlay instance;

    private static final String TITLE = "Paused";
    private static final String HINT = "Esc, P or the pause button to resume";

    /** A click on it toggles the pause (GameScreen.toggleOverlay). */
    public Sprite pauseButton;

    private float titleX, titleY, hintX, hintY;

    public HudOverlay() {
        pauseButton = new Sprite(Assets.instance.blank);
        pauseButton.setSize(64, 64);
        pauseButton.setColor(0, 0, 0, 0.5f);
    }

    /**
     * Draws the pause button in the top right corner: a dark square with two bars.
     */
    public final void render(final SpriteBatch batch) {
        final OrthographicCamera camera = GameScreen.camera;
        pauseButton.setPosition(camera.viewportWidth - pauseButton.getWidth() - 30, camera.viewportHeight - pauseButton.getHeight() - 30);
        pauseButton.draw(batch);

        final Color color = batch.getColor();
        batch.setColor(Color.WHITE);
        batch.draw(Assets.instance.blank, pauseButton.getX() + 18, pauseButton.getY() + 14, 10, 36);
        batch.draw(Assets.instance.blank, pauseButton.getX() + 36, pauseButton.getY() + 14, 10, 36);
        batch.setColor(color);
    }

    /**
     * Dims the view and shows the pause text. Opens the menu state on the first paused frame; the
     * text is laid out again after each open.
     */
    public final void renderPauseMenu(final SpriteBatch batch) {
        final PauseMenuState menu = PauseMenuState.instance;
        if (menu.enabled) {
            menu.enabled = false;
            menu.visible = true;
            menu.active = true;
        }

        final BitmapFont font = Fonts.instance.font;
        // At the UI camera's zoom of 2 the text is drawn twice as large to keep its window size.
        final float scale = font.getScaleX();
        font.setScale(scale * 2);
        if (menu.active) {
            // Centred on the UI origin, the hint one and a half lines below the title.
            TextBounds bounds = font.getBounds(TITLE);
            titleX = -bounds.width / 2;
            titleY = bounds.height / 2 + font.getLineHeight();
            bounds = font.getBounds(HINT);
            hintX = -bounds.width / 2;
            hintY = bounds.height / 2 - font.getLineHeight() / 2;
            menu.active = false;
        }

        final OrthographicCamera camera = GameScreen.camera;
        final Color color = batch.getColor();
        batch.setColor(0, 0, 0, 0.4f);
        batch.draw(Assets.instance.blank, -camera.viewportWidth, -camera.viewportHeight, camera.viewportWidth * 2, camera.viewportHeight * 2);
        batch.setColor(color);

        font.setColor(Color.WHITE);
        font.draw(batch, TITLE, titleX, titleY);
        font.draw(batch, HINT, hintX, hintY);
        font.setScale(scale);
    }
}
