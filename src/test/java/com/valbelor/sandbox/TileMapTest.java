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
        e.hitPoints = TileMap.entityMarker;
        TileMap.place(-1, 5, e);
        assertSame(e, TileMap.entityAt(w - 1, 5));
        assertSame(e, TileMap.entityAt(2 * w - 1, 5));
        assertEquals(TileMap.entityMarker, TileMap.getTileId(-1, 5));
        TileMap.place(3, h - 1, e);
        assertSame(e, TileMap.entityAt(3, h + 10));
        TileMap.clearTiles();
        assertEquals(-1, TileMap.getTileId(w - 1, 5));
        assertEquals(-1, TileMap.getTileId(3, h - 1));
    }
}
