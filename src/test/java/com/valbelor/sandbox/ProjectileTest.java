/*
 * Fires orbs through Projectiles.spawn into the FakeGame world and steps them frame by frame with
 * fly. The tests check where tiles stop an orb, that destructible terrain is carved, that a mob
 * takes the orb's damage and that a falling orb bounces. Each frame follows the game loop's order:
 * advance the clock, clear the occupant map, let every mob register its tiles, then update the
 * orb. Hits on actors depend on that registration coming first.
 */
package com.valbelor.sandbox;

import com.valbelor.sandbox.entity.PhysicsActor;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Orbs fired into the world: tiles stop them, actors take their hits, they explode. */
public class ProjectileTest extends FakeGame {
    private Projectiles projectiles;

    @Before
    public void setUp() {
        projectiles = GameScreen.chunkManager.projectiles;
        // The player is parked at x 200 on the floor, away from the orbs, which start at x 1000.
        player.x = 200;
        player.y = FLOOR_TOP;
    }

    private static void fly(Orb orb, int frames) {
        for (int i = 0; i < frames; i++) {
            // totalTime moves by DT each frame, so time-based checks in the orb, such as its
            // removal after the explosion, see the frames pass.
            SandboxGame.totalTime += DT;
            TileMap.clearTiles();
            for (PhysicsActor mob : GameScreen.chunkManager.entityManager.entities) mob.registerTiles();
            orb.update();
        }
    }

    @Test
    public void anOrbStopsAtAWallAndExplodesWithARipple() {
        // At 16 pixels per tile, column 70 spans pixels 1120 to 1135 and rows 20 to 29 cover y 400
        // (row 25), so an orb flying right from x 1000 must stop within a tile of the wall's left
        // face.
        fill(70, 20, 70, 29);
        projectiles.spawn(1000, 400, 800, 0, 4, null, 5);
        Orb orb = projectiles.active.get(0);
        fly(orb, 20);

        assertTrue(orb.getPosX() >= 1120 - 16 && orb.getPosX() < 1136);
        float stoppedAt = orb.getPosX();
        fly(orb, 10);
        assertEquals(stoppedAt, orb.getPosX(), 0);
        assertEquals(1, WaterSurface.instance.ripples.size());
        // Finished one second after the explosion.
        assertFalse(orb.removable);
        fly(orb, 60);
        assertTrue(orb.removable);
    }

    @Test
    public void whereTerrainIsDestructibleAnOrbBreaksTheTilesInItsPath() {
        Settings.instance.destructibleTerrain = true;
        fill(70, 20, 72, 29);
        projectiles.spawn(1000, 400, 400, 0, 4, null, 5);
        Orb orb = projectiles.active.get(0);
        fly(orb, 30);

        // Row 25 is the orb's row (400 / 16). The row below stays solid, so only the path is cut,
        // and the orb ends up past column 72.
        for (int x = 70; x <= 72; x++) assertFalse(Game2.worldState.foreground.getTile(x, 25).solid);
        assertTrue(Game2.worldState.foreground.getTile(70, 26).solid);
        assertTrue(orb.getPosX() > 73 * 16);
    }

    @Test
    public void anOrbHurtsTheMobItFliesInto() {
        GameScreen.chunkManager.entityManager.spawn(1200, FLOOR_TOP, 3);
        PhysicsActor insect = GameScreen.chunkManager.entityManager.entities.get(0);
        projectiles.spawn(1000, FLOOR_TOP + 20, 800, 0, 4, null, 7);
        fly(projectiles.active.get(0), 60);

        // The spawned mob starts at 50 health, so the damage argument of 7 leaves 43.
        assertEquals(50 - 7, insect.health, 0.001f);
        assertEquals(1, WaterSurface.instance.ripples.size());
    }

    @Test
    public void aBouncingOrbComesBackUpFromTheFloor() {
        projectiles.spawn(1000, 400, 0, -100, 2, null, 1);
        Orb orb = projectiles.active.get(0);
        float lowest = orb.getPosY();
        int frames = 0;
        // Loops while y keeps falling, capped at 120 frames. It exits on the first frame y rises,
        // and the lowest point must not be below the floor top.
        while (orb.getPosY() <= lowest && frames++ < 120) {
            lowest = orb.getPosY();
            fly(orb, 1);
        }
        assertTrue(lowest >= FLOOR_TOP);
        fly(orb, 3);
        assertTrue(orb.getPosY() > lowest);
    }
}
