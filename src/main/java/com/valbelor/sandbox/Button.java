/*
 * A rectangular clickable image. It tests a point against its bounds, plays a click sound on a
 * hit, and draws its region stretched to its width and height.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Button {
    public TextureRegion region;
    public float height;
    public float width;
    public float x;
    public float y;

    public Button() {
    }

    /**
     * Size comes from the region's pixel size, so the button is first drawn at its natural size.
     */
    public Button(float x, float y, TextureRegion region) {
        this.x = x;
        this.y = y;
        width = region.getRegionWidth();
        height = region.getRegionHeight();
        this.region = region;
    }

    public final boolean isClicked() {
        Vector2 mouse = WorldUtils.getMouse();
        // Bounds are strict, so a point exactly on an edge is not a hit. A hit plays the click at
        // a pitch between 1.1 and 1.15.
        if (x < mouse.x && x + width > mouse.x && y < mouse.y && y + height > mouse.y) {
            Sounds.instance.clickSound.play(1f, (float) (1.1f + Math.random() / 20.0f), 0f);
            return true;
        }
        return false;
    }

    /**
     * Same test as isClicked, but for a given point instead of the mouse, and it also plays the
     * sound on a hit.
     */
    public final boolean containsPoint(float pointX, float pointY) {
        if (x < pointX && x + width > pointX && y < pointY && y + height > pointY) {
            Sounds.instance.clickSound.play(1f, (float) (1.1f + Math.random() / 20.0f), 0f);
            return true;
        }
        return false;
    }

    public final void draw(SpriteBatch batch) {
        batch.draw(region, x, y, width, height);
    }
}
