package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class ItemDrop extends Entity {
    public ItemDrop(final TextureRegion sprite, final int itemId,
                        final float posX, final float posY) {
        this.sprite = new Sprite(sprite);
        this.removable = false;
        this.itemId = itemId;

        this.sprite.setSize(32, 32);
        this.sprite.setScale(0.7f);
        // The size is 32 by 32, and scaling does not change getWidth or getHeight, so subtracting
        // 16 centres the unscaled box on the given point.
        setPosX(posX - (this.sprite.getWidth() / 2));
        setPosY(posY - (this.sprite.getHeight() / 2));
    }

    @Override
    public float getPosX() {
        return sprite.getX();
    }

    @Override
    public float getPosY() {
        return sprite.getY();
    }

    @Override
    public void setPosX(final float x) {
        sprite.setX(x);
    }

    @Override
    public void setPosY(final float y) {
        sprite.setY(y);
    }

    /**
     * Falls, or is pulled to the player and picked up, and expires; render runs it each frame.
     */
    public void update() {
        // A frame of one second or longer skips all movement, but the drop is still lit and
        // drawn.
        if (SandboxGame.deltaTime < 1) {
            float deltaTime = SandboxGame.deltaTime;
            timeExisted += deltaTime;
            // After 300 seconds of updated frames, removable is set even if items remain.
            if (timeExisted > totalTime) {
                removable = true;
            }
            // Cap the step so one long frame can't fling the drop far
            if (deltaTime > 0.05f) {
                deltaTime = 0.05f;
            }

            final float quarterGrid = 15;

            float friction = 1.f;

            float prevY = sprite.getY();
            float distX =
                    sprite.getX() - (GameScreen.playerSession.player.x + GameScreen.playerSession.player.velocityX / 2);
            float distY =
                    sprite.getY() - (GameScreen.playerSession.player.y + GameScreen.playerSession.player.velocityY / 2);
            // The ±60 offset keeps the divisor at least 60 in size, so the pull stays finite. For
            // example, distX = 40 gives 90000 / 100 = 900 per second.
            float cornerDistX = (distX >= 0) ? 60 : -60;
            float cornerDistY = (distY >= 0) ? 60 : -60;


            // Beyond 100 px on either axis, or once the toolbar is full, the drop stops chasing
            // and falls.
            if (!(Math.abs(distX) < 100 && Math.abs(distY) < 100) ||
                    GameScreen.toolbar.isFull(itemId)) {

                velocity.y -= gravity * deltaTime;
                velocity.x *= 0.9f;

                // Vertical speed is clamped to ±240.
                if (velocity.y > terminalSpeed * 2) {
                    velocity.y = terminalSpeed * 2;
                } else if (velocity.y < -terminalSpeed * 2) {
                    velocity.y = -terminalSpeed * 2;
                }

                setPosX(getPosX() + velocity.x * deltaTime);
                setPosY(getPosY() + velocity.y * deltaTime);

                // Only the tile below is checked, and only while falling
                boolean collisionY = false;
                if (velocity.y < 0) {
                    // Tiles are 16 px, and the probe sits 13 px above the sprite's bottom edge.
                    collisionY = Game2.worldState.mapRenderer.getTile(
                            GameUtils.floorToInt((getPosX() + sprite.getWidth() / 2) / 16),
                            GameUtils.floorToInt((getPosY() + 13) / 16)).solid;
                }

                if (collisionY) {
                    setPosY(prevY);
                    velocity.y = 0;
                }
            } else {
                // Contact means within 15 px horizontally and 38 px vertically of the player's
                // centre.
                if (Math.abs(distX) < quarterGrid &&
                        Math.abs(distY) < 38 &&
                        !GameScreen.toolbar.locked
                        && count > 0) {
                    Sounds.instance.pickup.play();
                    // This picks up every remaining item in one frame, or stops early when the toolbar
                    // is full.
                    do {
                        GameScreen.toolbar.pickUp(itemId);
                        GameUtils.updateWorld();
                        --count;
                    } while (count > 0 &&
                            !GameScreen.toolbar.isFull(itemId));
                }

                float accX = (1 / (distX + cornerDistX)) * 300 * 300 * deltaTime;
                float accY = (1 / (distY + cornerDistY)) * 200 * 300 * deltaTime;
                // Subtracting moves the drop toward the player on both axes.
                velocity = new Vector2(velocity.x - accX, velocity.y - accY);

                // With friction 1 and a 0.05 step, velocity keeps 95% per frame.
                velocity.x *= 1.f - deltaTime * friction;
                velocity.y *= 1.f - deltaTime * friction;

                setPosX(sprite.getX() + velocity.x * deltaTime);
                setPosY(sprite.getY() + velocity.y * deltaTime);
            }

            if (count <= 0) {
                removable = true;
            }
        }
    }

    @Override
    public void render(final SpriteBatch batch) {
        super.render(batch);
        update();
        {
            final Vector3 lightColor = GameUtils.getTileLight((int) ((sprite.getX() + sprite.getWidth() / 2) / 16),
                    (int) ((sprite.getY() + sprite.getHeight() / 2) / 16));
            sprite.setColor(lightColor.x, lightColor.y, lightColor.z, 1);
        }
        sprite.draw(batch);
    }

    private Vector2 velocity = new Vector2();
    private float terminalSpeed = 0.2f * 600;
    private float gravity = 2f * 600;
    private float timeExisted = 0;
    private float totalTime = 300;

    private int itemId;

    public Sprite sprite;

    public int count = 1;
}
