package com.valbelor.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbelor.sandbox.entity.PhysicsActor;
import org.junit.Test;

/** A player killed in a form is respawned at the spawn point, healed and back in control. */
public class PlayerSessionTest extends FakeGame {
    @Test
    public void deathRespawnsThePlayerHealed() {
        int middle = W / 2;
        fill(middle - 5, 500, middle + 5, 500);
        PlayerSession player = new PlayerSession();
        GameScreen.playerSession = player;
        // the spawn point stands on the highest ground of the middle column
        assertEquals(middle << 4, player.spawnPoint.x, 0);
        assertEquals(501 << 4, player.spawnPoint.y, 0);
        // under a lake it moves right to the shore, past a column with an air pocket under water
        TileSet t = TileSet.instance;
        for (int y = 501; y <= 510; y++) {
            Game2.worldState.foreground.setTile(middle, y, t.water, 0, false);
            Game2.worldState.foreground.setTile(middle + 1, y, y < 504 ? t.stone : y < 506 ? t.air : t.water, 0, false);
        }
        assertEquals(middle + 2 << 4, new PlayerSession().spawnPoint.x, 0);

        player.spawn(200 << 4, 300 << 4);
        Settings.instance.activeWormIndex = 1; // the wolf
        PhysicsActor wolf = player.worms.get(1);
        wolf.velocityX2 = 200;
        player.applyHit(wolf.health - 1, 0, 0, 0);
        assertTrue(player.hurt);
        player.applyHit(50, 0, 0, 0);
        assertTrue(wolf.health <= 0);

        // GameScreen sees the dead form and starts the white fade; input and hits stop
        player.died = true;
        player.update();
        assertTrue(player.teleporting);
        float health = wolf.health;
        player.applyHit(50, 0, 0, 0);
        assertEquals(health, wolf.health, 0);

        // ScreenFader at full cover
        player.teleportTo(player.spawnPoint.x, player.spawnPoint.y);
        player.teleporting = false;
        assertEquals(player.spawnPoint.x, player.player.x, 0);
        assertEquals(player.spawnPoint.y, player.player.y, 0);
        for (PhysicsActor form : player.worms) {
            assertEquals(form.maxHealth, form.health, 0);
            assertFalse(form.removable);
            assertEquals(0, form.velocityX2, 0);
        }
        assertFalse(player.died);
    }
}
