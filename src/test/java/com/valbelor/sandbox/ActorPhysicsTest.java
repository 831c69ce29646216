package com.valbelor.sandbox;

import com.badlogic.gdx.math.Rectangle;
import com.valbelor.sandbox.entity.PhysicsActor;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player's forms against the tiles. */
public class ActorPhysicsTest extends FakeGame {
    @Test
    public void playerFallsAndLandsOnTheFloor() {
        player.x = 1000;
        player.y = 600;
        step(player, 120);

        assertTrue(player.onGround);
        assertEquals(0, player.velocityY2, 0);
        float feet = player.y + player.collider.minY;
        assertTrue("feet at " + feet, feet >= FLOOR_TOP && feet < FLOOR_TOP + 16);
    }

    @Test
    public void wolfWalksIntoAWallAndStops() {
        PhysicsActor wolf = GameScreen.playerSession.worms.get(1);
        wolf.x = 1000;
        wolf.y = FLOOR_TOP;
        // A wall 10 tiles high whose left side is at x = 1120.
        fill(70, 20, 70, 29);
        for (int i = 0; i < 120; i++) {
            wolf.walkRight();
            step(wolf, 1);
        }

        assertEquals(0, wolf.velocityX2, 0);
        // The wolf's collider reaches 70 px right of its x.
        assertTrue("right side at " + (wolf.x + 70), wolf.x + 70 <= 1120 && wolf.x + 70 > 1120 - 16);
        assertTrue(wolf.onGround);
    }

    @Test
    public void theLowest20PixelsAreTheFeetAndTheRestTheBody() {
        CollisionSurface shape = new CollisionSurface(new Rectangle(0, 0, 12, 40), 0);
        // The shape's lowest 15 px overlap the top of the floor: only the feet meet it.
        shape.setOffset(1002, FLOOR_TOP - 15);
        assertTrue(shape.collidesAtOffset(false));
        assertFalse(shape.collidesAtOffset(true));
        assertTrue(shape.isColliding());
        // 30 px into the floor the body meets it too; just above it nothing does.
        shape.setOffset(1002, FLOOR_TOP - 30);
        assertTrue(shape.collidesAtOffset(true));
        shape.setOffset(1002, FLOOR_TOP + 1);
        assertFalse(shape.isColliding());
        assertTrue(shape.hitsFloor());
    }
}
