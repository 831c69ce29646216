package com.valbelor.sandbox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TileMapTest extends FakeGame {
    /** The occupant map wraps columns across the seam, clamps rows, and a cleared frame is empty. */
    @Test
    public void occupantMapWrapsColumnsClampsRowsAndClears() {
        int w = W, h = H;
        Entity e = new Entity();
        e.occupantType = TileMap.entityMarker;
        TileMap.place(-1, 5, e);
        assertSame(e, TileMap.entityAt(w - 1, 5));
        assertSame(e, TileMap.entityAt(2 * w - 1, 5));
        assertEquals(TileMap.entityMarker, TileMap.typeAt(-1, 5));
        // pixel -16 is the first pixel of tile -1
        assertSame(e, TileMap.entityAt(GameUtils.floorToInt(-16f / 16), 5));
        TileMap.place(3, h - 1, e);
        assertSame(e, TileMap.entityAt(3, h + 10));
        TileMap.clearTiles();
        assertEquals(-1, TileMap.typeAt(w - 1, 5));
        assertEquals(-1, TileMap.typeAt(3, h - 1));
    }

    /** The world is 750 tiles wide and high: the strip past the seventh 100-tile cell wraps into the first. */
    @Test
    public void treesMobsDropsAndFurniturePastTheLastWholeCellGoToTheFirst() {
        int x = 720;
        GameScreen.chunkManager.trees.plant(x, FLOOR_ROW, 0, 20f);
        assertEquals(1, GameScreen.chunkManager.trees.grid[0][0].size());
        GameScreen.chunkManager.entityManager.spawn(x << 4, x << 4, 3);
        assertEquals(1, GameScreen.chunkManager.entityManager.grid[0][0].size());
        GameScreen.chunkManager.grid.spawnObject(x, FLOOR_ROW, 1002, null, null, false);
        assertEquals(1, GameScreen.chunkManager.grid.cells[0][0].size());
        GameScreen.entityManager.add(GameScreen.entityManager.spawn(TileSet.instance.wood.id, x << 4, x << 4));
    }
}
