/*
 * Checks mobs and the player's forms in combat. The mob manager's spawn takes a position and a
 * type number, and the tests then run frames that advance the clock before each update, so timed
 * behaviour such as the boss's attack delay and the freeze after a hit runs on totalTime.
 * takeHit's damage is scaled by armor, and health reaching 0 marks a mob removable.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.entity.ChaserEnemy;
import com.valbelor.sandbox.entity.MobManager;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.entity.Walker;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Mobs spawned by the mob manager: chasing, biting, damage and death. */
public class MobTest extends FakeGame {
    private MobManager mobs;

    @Before
    public void setUp() {
        mobs = GameScreen.chunkManager.entityManager;
    }

    @Test
    public void aWolfThatWasHitChasesAndBitesThePlayer() {
        player.x = 1000;
        player.y = FLOOR_TOP;
        // Type 2 gives a ChaserEnemy that marks its tiles with TileMap.entityMarker.
        mobs.spawn(1300, FLOOR_TOP, 2);
        PhysicsActor wolf = mobs.entities.get(0);
        assertTrue(wolf instanceof ChaserEnemy);
        assertEquals(TileMap.entityMarker, wolf.occupantType);

        // A hit of 1 sets the wolf on the player; the loop then runs up to 600 frames and stops at
        // the first damage the player takes.
        wolf.takeHit(1, 0, wolf.x, wolf.y);
        for (int i = 0; i < 600 && player.health == player.maxHealth; i++) {
            SandboxGame.totalTime += DT;
            player.update();
            wolf.update();
        }

        // The bite deals the wolf's attack power; the player's armor of 100 leaves it as is.
        assertEquals(player.maxHealth - wolf.attackPower, player.health, 0.001f);
        assertTrue(GameScreen.playerSession.hurt);
        // The wolf must have moved more than 100 px toward the player from where it spawned.
        assertTrue(wolf.x < 1300 - 100);
    }

    @Test
    public void theInsectBossFiresThreeShotsOneSecondIntoItsAttack() {
        // After 55 frames (about 0.92 s) there are no shots; 10 frames later (about 1.08 s) there
        // are three, all more than 150 px toward the target on the right.
        PhysicsActor boss = GameScreen.playerSession.worms.get(2);
        boss.x = 1000;
        boss.y = 600;
        boss.setTarget(new Vector2(1600, 700));
        boss.attackNearby();
        step(boss, 55);
        assertTrue(GameScreen.chunkManager.projectiles.active.isEmpty());
        step(boss, 10);

        assertEquals(3, GameScreen.chunkManager.projectiles.active.size());
        for (Orb shot : GameScreen.chunkManager.projectiles.active) assertTrue(shot.getPosX() > boss.x + 150);
    }

    @Test
    public void armorScalesHitsAFreezeIgnoresTheNextOnesAndAnInsectDies() {
        // Type 3 gives a Walker; the hit at armor 200 with a 0.5 s freeze leaves it at 45, and the
        // second hit, landing during the freeze, changes nothing.
        mobs.spawn(1300, FLOOR_TOP, 3);
        PhysicsActor insect = mobs.entities.get(0);
        assertTrue(insect instanceof Walker);
        insect.armor = 200;
        insect.takeHit(10, 0.5f, insect.x, insect.y);
        assertEquals(45, insect.health, 0.001f);
        insect.takeHit(10, 0, insect.x, insect.y);
        assertEquals(45, insect.health, 0.001f);

        // The freeze ends once 0.5 s have passed; even a tiny hit then takes at least 1.
        step(insect, 40);
        // At armor 200, 40 frames (about 0.67 s) ends the freeze; the 0.1 hit still costs 1,
        // leaving 44. At armor 100, 43 damage leaves 1, so the insect lives, and 1 more brings it
        // to 0, so it becomes removable.
        insect.takeHit(0.1f, 0, insect.x, insect.y);
        assertEquals(44, insect.health, 0.001f);
        insect.armor = 100;
        insect.takeHit(43, 0, insect.x, insect.y);
        assertFalse(insect.removable);
        insect.takeHit(1, 0, insect.x, insect.y);
        assertTrue(insect.removable);
    }
}
