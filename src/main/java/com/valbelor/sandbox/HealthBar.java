/*
 * Draws a four-layer health bar whose fill slides left as the player's health drops, with a trail
 * easing after it; the trail keeps its position between drawAt calls.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class HealthBar {
    public HealthBar() {
        frame = new Sprite(Assets.instance.healthBarFrame);
        frame.setScale(scale);
        background = new Sprite(Assets.instance.healthBarBackground);
        background.setScale(scale);
        trail = new Sprite(Assets.instance.healthBarTrail);
        trail.setScale(scale);
        fill = new Sprite(Assets.instance.healthBarFill);
        fill.setScale(scale);
    }

    public void drawAt(final float posX, final float posY, final SpriteBatch batch) {
        frame.setPosition(posX, posY);
        background.setPosition(posX, posY);

        fill.setPosition(
                (frame.getX() -
                        ((GameScreen.playerSession.player.maxHealth - GameScreen.playerSession.player.health) / GameScreen.playerSession.player.maxHealth) *
                                fill.getWidth() * scale) + 12f, posY);

        // Snaps to the fill once the gap exceeds two thirds of the scaled width; otherwise it
        // closes a tenth of the gap per sixtieth of a second, so a 30 px gap shrinks 3 px at 60
        // fps.
        trail.setPosition(
                (((Math.abs(trail.getX() - fill.getX()) > (fill.getWidth() * scale * 2 / 3))) ?
                        fill.getX() :
                        (trail.getX() + ((fill.getX() - trail.getX()) / 10) * SandboxGame.deltaTime * 60)), posY);

        // Back to front, so the frame overlays the rest.
        background.draw(batch);
        trail.draw(batch);
        fill.draw(batch);
        frame.draw(batch);
    }

    private Sprite frame;
    private Sprite background;
    private Sprite trail;
    private Sprite fill;
    private float scale = 4;
}
