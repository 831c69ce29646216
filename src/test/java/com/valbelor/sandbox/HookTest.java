/*
 * Checks the grappling hook. fire() spawns a hook through the projectiles from the player's
 * ropeAnchor and expects it to be the first hook and the player's body. frame() runs one game
 * frame in order: the clock advances, the player's onPostUpdate runs, then onStart to reel in or
 * onLand to pay out, then the player updates and finally the hook. setUp stands the player on the
 * floor and steps it once before any firing.
 */
package com.valbelor.sandbox;

import com.valbelor.sandbox.entity.Worm;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The grappling hook: fired from the player's rope anchor, holding on tiles, reeling and letting go. */
public class HookTest extends FakeGame {
    @Before
    public void setUp() {
        player.x = 1000;
        player.y = FLOOR_TOP;
        step(player, 1);
    }

    private Hook fire(float velX, float velY, float maxLength) {
        GameScreen.chunkManager.projectiles.spawn(player, player.ropeAnchor.x, player.ropeAnchor.y, velX, velY,
                maxLength, null, null);
        Hook hook = GameScreen.chunkManager.projectiles.hooks.get(0);
        assertSame(hook, player.body);
        return hook;
    }

    /** One frame as the game runs it: input flags, the player, then the hook. */
    private void frame(Hook hook, boolean reelIn, boolean payOut) {
        SandboxGame.totalTime += DT;
        player.onPostUpdate();
        if (reelIn) player.onStart();
        if (payOut) player.onLand();
        player.update();
        hook.update();
    }

    @Test
    public void theHookHoldsOnTheCeilingReelsTheWormUpAndLetsGo() {
        // A ceiling whose underside is at y = 640.
        fill(50, 40, 80, 41);
        Hook hook = fire(0, 400, 600);
        // The hook gets at most 60 frames to reach the ceiling.
        for (int i = 0; i < 60 && !hook.touching; i++) frame(hook, false, false);
        assertTrue(hook.touching && hook.attached);
        // Rows 40 and 41 are filled, so the underside is at 40 × 16 = 640, and the hook must stop
        // less than 32 px below it.
        assertTrue(hook.worldY < 640 && hook.worldY >= 640 - 32);

        float length = hook.length;
        frame(hook, false, true);
        // One frame of paying out adds 500 × (1/60) ≈ 8.33 px to the length.
        assertEquals(length + 500 * DT, hook.length, 0.01f);
        for (int i = 0; i < 60; i++) frame(hook, true, false);
        assertTrue(hook.length < length);
        assertTrue("worm at " + player.y, player.y > FLOOR_TOP + 100);
        assertTrue(hook.touching);

        // onExit releases the hook; the worm then falls to the floor, and 240 further frames later
        // the hook is removable.
        player.onExit();
        assertFalse(hook.attached);
        for (int i = 0; i < 120; i++) frame(hook, false, false);
        assertTrue(player.onGround);
        assertEquals(FLOOR_TOP, player.y + player.collider.minY, 16);
        for (int i = 0; i < 240; i++) frame(hook, false, false);
        assertTrue(hook.removable);
    }

    @Test
    public void aHookThatFindsNothingWithinItsLengthLetsGo() {
        // The hook is fired sideways with a maximum length of 100 px, and it meets no tile within
        // that distance.
        Hook hook = fire(400, 100, 100);
        for (int i = 0; i < 30; i++) frame(hook, false, false);
        assertFalse(hook.touching);
        assertFalse(hook.attached);
    }

    @Test
    public void resetBringsTheHookToThePlayersSideOfTheSeam() {
        Hook hook = fire(0, 0, 600);
        // The world is 750 × 16 = 12000 px wide. With the hook at -40 and the player at 11970,
        // reset moves the hook to -40 + 12000 = 11960.
        int worldWidth = W * 16;
        hook.worldX = -40;
        player.x = worldWidth - 30;
        hook.reset();
        assertEquals(worldWidth - 40, hook.worldX, 0);
    }
}
