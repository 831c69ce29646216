package com.valbelor.sandbox;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DropTest extends FakeGame {
    @Before
    public void setUp() {
        player.x = 800;
        player.y = FLOOR_TOP;
    }

    /** A drop near the player is pulled in and lands in the toolbar. */
    @Test
    public void dropNearThePlayerIsPickedUp() {
        ItemDrop drop = GameScreen.entityManager.spawn(TileSet.instance.wood.id, player.x + 60, player.y + 70);
        GameScreen.entityManager.add(drop);
        drop.count = 3;
        for (int i = 0; i < 600 && !drop.removable; i++) drop.update();
        assertTrue(drop.removable);
        assertEquals(3, GameScreen.toolbar.countOf(TileSet.instance.wood.id));
        assertEquals(1, played(Sounds.instance.pickup).plays);
    }

    /** Away from the player a drop falls onto the ground, and after 300 s it is gone. */
    @Test
    public void dropAwayFromThePlayerFallsAndExpires() {
        ItemDrop drop = GameScreen.entityManager.spawn(TileSet.instance.wood.id, player.x + 400, player.y + 200);
        SandboxGame.deltaTime = 0.5f;
        for (int i = 0; i < 100; i++) drop.update();
        assertEquals(FLOOR_TOP - 13, drop.getPosY(), 13);
        assertFalse(drop.removable);
        for (int i = 0; i < 520; i++) drop.update();
        assertTrue(drop.removable);
        assertEquals(0, GameScreen.toolbar.countOf(TileSet.instance.wood.id));
    }
}
