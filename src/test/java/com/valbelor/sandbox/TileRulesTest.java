/*
 * Checks world rules on a Game2 built fresh for each test: the shapes TileAutotiler chooses, grass
 * and dirt turning into each other, PerlinNoise output, and the chunked save format of a layer.
 * The shape helper sets a tile and its eastern neighbours in the foreground, autotiles only the
 * first and returns its meta, so each case reads the variant chosen for one tile. Cases sit far
 * apart so earlier placements do not touch later ones.
 */
package com.valbelor.sandbox;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the world rests on: autotiling, the noise, and the layer encoding. */
public class TileRulesTest {
    private Game2 world;
    private TileSet t;

    @Before
    public void setUp() throws Exception {
        FakeGame.files();
        t = TileSet.instance;
        world = new Game2("calmap2", 750, 750);
    }

    /**
     * Neighbours go to x + 1, x + 2 and so on along row y and are not autotiled; only the meta of
     * (x, y) is returned.
     */
    private int shape(Tile tile, int x, int y, Tile... east) {
        world.foreground.setTile(x, y, tile, 0, false);
        for (int i = 0; i < east.length; i++) world.foreground.setTile(x + 1 + i, y, east[i], 0, false);
        TileAutotiler.instance.autotileTile(world.foreground, x, y);
        return world.foreground.getMeta(x, y);
    }

    @Test
    public void autotilingPicksTheShapeFromTheConnectedNeighbours() {
        assertEquals(t.singleVariant, shape(t.stone, 100, 200));
        // east only: the left wall, turned once
        assertEquals(t.wallVariant + 10, shape(t.stone, 110, 200, t.stone));
        // natural tiles join one another, and every tile joins the border
        assertEquals(t.wallVariant + 10, shape(t.stone, 180, 200, t.dirt));
        assertEquals(t.wallVariant + 10, shape(t.stone, 170, 200, t.border));
        // a player's block joins only its own kind
        assertEquals(t.singleVariant, shape(t.planks, 160, 200, t.stone));
        // Fills the 3x3 block around (120, 200), so the centre has stone on all eight sides,
        // diagonals included.
        for (int x = 119; x <= 121; x++)
            for (int y = 199; y <= 201; y++) world.foreground.setTile(x, y, t.stone, 0, false);
        TileAutotiler.instance.autotileTile(world.foreground, 120, 200);
        // % 10 drops the tens that carry the turn (as in wallVariant + 10 above), leaving the
        // shape alone.
        assertEquals(t.fullVariant, world.foreground.getMeta(120, 200) % 10);
    }

    @Test
    public void openDirtGrowsGrassAboveSeaLevelAndCoveredGrassTurnsBack() {
        // seaLevel 100 falls between rows 200 and 50, so of the two open dirt tiles only the one
        // at row 200 turns to grass.
        world.seaLevel = 100;
        shape(t.dirt, 130, 200);
        assertEquals(t.grass, world.foreground.getTile(130, 200));
        shape(t.dirt, 130, 50);
        assertEquals(t.dirt, world.foreground.getTile(130, 50));
        // With these two, plus the west stone and the east stone placed by shape, the grass at
        // (150, 200) is covered on all four sides and reverts to dirt.
        world.foreground.setTile(149, 200, t.stone, 0, false);
        world.foreground.setTile(150, 201, t.stone, 0, false);
        world.foreground.setTile(150, 199, t.stone, 0, false);
        shape(t.grass, 150, 200, t.stone);
        assertEquals(t.dirt, world.foreground.getTile(150, 200));
    }

    @Test
    public void noiseIsSeededZeroOnTheLatticeAndWraps() {
        // The layered call with arguments 0.5f and 1 must match the plain call element for
        // element, and another seed must change a sample.
        float[][] a = new PerlinNoise(7).noise2d(200, 100, 20, 10);
        float[][] b = new PerlinNoise(7).noise2dLayered(200, 100, 20, 10, 0.5f, 1);
        for (int x = 0; x < 200; x++) assertArrayEquals(a[x], b[x], 0);
        assertFalse(a[33][47] == new PerlinNoise(8).noise2d(200, 100, 20, 10)[33][47]);
        // (40, 30) lies on the lattice for cell sizes 20 and 10 (40 / 20 = 2, 30 / 10 = 3), where
        // gradient noise is zero.
        assertEquals(0, a[40][30], 0);
        // One-dimensional noise over 1000 samples with cell 50: every value stays within [-1, 1],
        // and every 50th sample is a lattice point and so exactly 0.
        float[] line = new PerlinNoise(3).noise1d(1000, 50);
        for (int x = 0; x < 1000; x++) {
            assertTrue(Math.abs(line[x]) <= 1);
            if (x % 50 == 0) assertEquals(0, line[x], 0);
        }
        // the last cell leads back into the first gradient, so the ends meet
        assertTrue(Math.abs(line[999] - line[0]) < 0.05f);
    }

    @Test
    public void layersEncodeToChunksAndDecodeBack() throws Exception {
        for (int x = 0; x < world.width; x++)
            for (int y = 0; y < world.height; y++) world.foreground.setTile(x, y, t.tiles[(x * 7 + y) % t.tiles.length], 0, false);
        // saveLayer writes the layer into saveFront chunk by chunk, and loadMapTiles rebuilds the
        // tiles from those entries; every column must come back identical.
        Game2.saveLayer(world.saveFront, world.foreground, true);
        MapRenderer read = MapLoader.loadMapTiles(world.saveFront, true);
        for (int x = 0; x < world.width; x++) assertArrayEquals(world.foreground.tiles[x], read.tiles[x]);

        // only chunks changed since the last save are written again
        world.saveFront[0][0].writeString("untouched", false);
        // A marker string sits in chunk [0][0]. Only (600, 300) changes, set here with the last
        // argument true unlike the setup above, and the marker surviving the save shows chunk
        // [0][0] was not rewritten.
        world.foreground.setTile(600, 300, t.gold, 0, true);
        Game2.saveLayer(world.saveFront, world.foreground, true);
        assertEquals("untouched", world.saveFront[0][0].readString());
        // The marker is replaced with a real encoding of chunk [0][0] before reloading, since
        // loadMapTiles reads every chunk; the gold must then come back from its own rewritten
        // chunk.
        world.saveFront[0][0].writeString(Game2.encodeChunk(world.foreground, 0, 0), false);
        assertEquals(t.gold, MapLoader.loadMapTiles(world.saveFront, true).tiles[600][300]);

        // topCompressed decodes to caveEdgeX columns of caveDepth rows, with stone at row 0 and
        // air at row 10 of the first column.
        int[][] area = Game2.readLayer(world.topCompressed);
        assertEquals(Game2.caveEdgeX, area.length);
        assertEquals(Game2.caveDepth, area[0].length);
        assertEquals(t.stone.id, area[0][0]);
        assertEquals(t.air.id, area[0][10]);
    }
}
