/*
 * Generates a full 2000 by 1500 world through WorldLoadTask, then checks the mix of tiles, the
 * borders, the fixed top-left area and the saved chunk files. A second Game2 with the same name
 * must find the save and turn generation off. Its load must then reproduce both layers tile for
 * tile.
 */
package com.valbelor.sandbox;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new world is generated on the default size and saved; the next start loads it back. */
public class WorldTest {
    @Test
    public void newWorldIsGeneratedSavedAndLoadedBack() throws Exception {
        File local = FakeGame.files();
        TileSet t = TileSet.instance;
        Game2 world = new Game2("calmap2", 2000, 1500);
        // In the new directory from files() no save exists yet, so generation is requested.
        assertTrue(world.generate);
        new MapLoader(4242);
        LoadingScreen screen = new LoadingScreen(world.generate);
        new WorldLoadTask(screen).run();
        assertTrue(screen.ready);
        // The task has run to completion, with progress at exactly 1.0.
        assertEquals(1.0f, screen.targetProgress, 0);

        int[] count = new int[t.tiles.length];
        int shaped = 0;
        for (int x = 0; x < world.width; x++) {
            for (int y = 0; y < world.height; y++) {
                count[world.foreground.tiles[x][y].id]++;
                // Stone whose shape digit is not fullVariant was autotiled against a different
                // neighbour, showing autotiling ran over the generated map.
                if (world.foreground.tiles[x][y] == t.stone && world.foreground.getMeta(x, y) % 10 != t.fullVariant) shaped++;
            }
        }
        for (Tile kind : new Tile[] {t.air, t.dirt, t.grass, t.stone, t.water, t.snow, t.ice, t.sand, t.clay,
                t.moss, t.iron, t.ore, t.coal, t.gold, t.spikes[0], t.border}) {
            // Each listed kind, the first spike tile included, must appear at least once, and the
            // tile's name labels a failure.
            assertTrue(kind.name, count[kind.id] > 0);
        }
        assertTrue(shaped > 0);
        // borders and the pre-made area in the top-left corner
        assertEquals(t.border, world.foreground.tiles[500][1]);
        assertEquals(t.border, world.foreground.tiles[500][world.height - 1]);
        assertEquals(t.border, world.foreground.tiles[500][world.surfaceY + 20]);
        assertEquals(t.stone, world.foreground.tiles[10][world.height - Game2.caveDepth]);
        assertEquals(t.air, world.foreground.tiles[10][world.height - 20]);
        assertEquals(t.stone, world.background.tiles[10][world.height - 20]);
        // The layers are saved as one file per chunk, and this file's presence shows the front
        // layer reached disk.
        assertTrue(new File(local, "save/calmap2/front_7_5.txt").exists());

        Game2 again = new Game2("calmap2", 2000, 1500);
        // The second Game2 finds the save just written, so generation is off and the task loads
        // instead.
        assertFalse(again.generate);
        LoadingScreen loading = new LoadingScreen(again.generate);
        new WorldLoadTask(loading).run();
        assertTrue(loading.ready);
        for (int x = 0; x < world.width; x++) {
            for (int y = 0; y < world.height; y++) {
                assertEquals(world.foreground.tiles[x][y], again.foreground.tiles[x][y]);
                assertEquals(world.background.tiles[x][y], again.background.tiles[x][y]);
            }
        }
    }
}
