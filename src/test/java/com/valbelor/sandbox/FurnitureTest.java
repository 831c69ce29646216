/*
 * Checks how furniture holds its tiles. frame() copies what GameScreen does each frame: it clears
 * every tile occupant, then each BlockEntity that is not removable occupies its tiles again. A
 * chest spawned through the grid therefore blocks canFitStructure, can only be removed once its
 * slot cooldown reaches 0, and frees its tiles on the first frame after it is marked removable.
 */
package com.valbelor.sandbox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FurnitureTest extends FakeGame {
    /**
     * Y is the floor row, so the furniture stands on the stone ground that FakeGame lays under it.
     */
    private static final int X = 60, Y = FLOOR_ROW, CRATE = 1002, CHEST = 1020;

    /** One frame as GameScreen runs it for the furniture: occupants cleared, blocks kept registered. */
    private static void frame() {
        TileMap.clearTiles();
        for (BlockEntity block : GameScreen.chunkManager.grid.allObjects) {
            // Removable blocks are skipped, and that is what frees their tiles after the clear.
            if (!block.removable) block.occupyTiles();
        }
    }

    /** A placed chest holds its tiles; once empty it can be removed, which frees them. */
    @Test
    public void placedChestBlocksItsTilesUntilRemoved() {
        BlockPlacer placer = new BlockPlacer();
        assertTrue(placer.canFitStructure(CRATE, X, Y));
        GameScreen.chunkManager.grid.spawnObject(X, Y, CHEST, new int[60], new int[60], false);
        BlockEntity chest = GameScreen.chunkManager.grid.allObjects.get(0);
        frame();
        assertEquals(TileMap.furnitureType, TileMap.typeAt(X, Y));
        assertFalse(placer.canFitStructure(CRATE, X, Y));

        // While slot 5 holds wood with a cooldown of 4, canBeRemoved refuses; at cooldown 0 it
        // allows removal.
        chest.timers[5] = TileSet.instance.wood.id;
        chest.cooldowns[5] = 4;
        assertFalse(chest.canBeRemoved());
        chest.cooldowns[5] = 0;
        assertTrue(chest.canBeRemoved());

        chest.removable = true;
        frame();
        assertNull(TileMap.entityAt(X, Y));
        assertTrue(placer.canFitStructure(CRATE, X, Y));
    }
}
