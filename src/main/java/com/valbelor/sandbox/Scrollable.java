/*
 * Base for objects placed along the world's horizontal span that must cross its seam to stay near
 * the player. In this class the position and velocity accessors are stubs, so wrapAround only has
 * an effect through overrides. draw does nothing but wrap.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Scrollable {
    public boolean visibleFlag;
    public boolean alive;
    public float position;
    public float offset;
    public float velocity;
    public boolean moving;
    public boolean wrapped;
    public int lives;

    public Scrollable() {
        position = 0;
        moving = false;
        wrapped = false;
        alive = true;
        visibleFlag = true;
        offset = 0.0f;
        velocity = 0.0f;
        lives = 0;
    }

    public float getPosition() {
        return 0.0f;
    }

    public float getVelocity() {
        return 0.0f;
    }

    public void setPosition(float pos) {
    }

    public void setVelocity(float vel) {
    }

    public void draw(SpriteBatch batch) {
        wrapAround();
    }

    // Moves the object across the world's horizontal seam to stay near the hero
    public final void wrapAround() {
        // The span is width << 4 and its middle is width << 3. With width 500, an object below
        // 1000 moves up by 8000 when the player is past 4000, and one at 7000 or more moves down
        // by 8000 when the player is below 4000.
        if (getPosition() < 1000f && GameScreen.playerSession.player.x > WorldConfig.size.width << 3) {
            setPosition((WorldConfig.size.width << 4) + getPosition());
        }
        if (getPosition() >= (WorldConfig.size.width << 4) - 1000 && GameScreen.playerSession.player.x < WorldConfig.size.width << 3) {
            setPosition(0 + (getPosition() - (WorldConfig.size.width << 4)));
        }
    }
}
