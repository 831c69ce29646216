/*
 * Runs on its own thread to fill Game2.worldState's front and back layers by one of three paths,
 * then autotiles both layers and sets screen.ready. When SandboxGame.joining is set, it waits for
 * the network connection and for layer flags that other code sets on the screen, then decodes the
 * received layers. Otherwise the screen's generate flag chooses between building terrain from
 * seeded noise and loading saved files. Progress is reported only by writing
 * screen.targetProgress, and every IOException is printed while the run goes on with whatever the
 * failed step left.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

final class WorldLoadTask implements Runnable {
    /**
     * Shared with the render thread: this task writes targetProgress, progressSpeed and ready, and
     * reads generate, the ready flags and the received layers.
     */
    private LoadingScreen screen;

    WorldLoadTask(final LoadingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        final LoadingScreen loadingScreen = this.screen;
        // Joining wins over the generate flag, and this path returns early, so it skips the
        // postRunnable call at the end.
        if (SandboxGame.joining) {
        	// WAIT FOR FRONT ARRAY
        	System.out.println(1);
        	// Polls every 200 ms; an interrupt is only printed and the wait goes on, so each such
        	// loop blocks until its flag turns true.
        	while (!NetworkManager.instance.connected) {
        		try {
        			Thread.sleep(200);
        		} catch (InterruptedException ex) {
        			ex.printStackTrace();
        		}
        	}
        	System.out.println(2);
        	// The back layer is requested only once NetworkManager reports the connection.
        	// screen.backReady and screen.backLayer must be set from outside this class.
        	NetworkManager.instance.sendPacket("GetBackLayer");
        	while (!this.screen.backReady) {
        		try {
        			Thread.sleep(200);
        		} catch (InterruptedException ex) {
        			ex.printStackTrace();
        		}
        	}
        	System.out.println(3);
            try {
                // decodeMap gets false for the back layer and true for the front, matching
                // saveLayer and loadMapTiles below; on failure the field keeps its old layer.
                Game2.worldState.backLayer = MapLoader.decodeMap(this.screen.backLayer.layer, false);
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            System.out.println(4);
            while (!this.screen.frontReady) {
        		try {
        			Thread.sleep(200);
        		} catch (InterruptedException ex) {
        			ex.printStackTrace();
        		}
        	}
            System.out.println(5);
            try {
                Game2.worldState.frontLayer = MapLoader.decodeMap(this.screen.frontLayer.layer, true);
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            Game2.worldState.setLayers(Game2.worldState.frontLayer, Game2.worldState.backLayer);
            // Only rows 2 through layerCount-2 are autotiled, because the inner test drops the
            // last row. With layerCount 100, the back pass ends near 0.697 and the front pass near
            // 0.997; this path never sets exactly 1.
            for (int i = 2; i < Game2.worldState.layerCount; ++i) {
                if (i < Game2.worldState.layerCount - 1) {
                    TileAutotiler.instance.autotileRow(Game2.worldState.backLayer, i);
                    loadingScreen.targetProgress = 0.4f + (float) i / (Game2.worldState.layerCount - 1) * 0.3f;
                }
            }
            for (int j = 2; j < Game2.worldState.layerCount; ++j) {
                if (j < Game2.worldState.layerCount - 1) {
                    TileAutotiler.instance.autotileRow(Game2.worldState.frontLayer, j);
                    loadingScreen.targetProgress = 0.7f + (float) j / (Game2.worldState.layerCount - 1) * 0.3f;
                }
            }
            this.screen.ready = true;
            return;
        }
        if (loadingScreen.generate) {
        	// WORLD GENERATOR
            loadingScreen.targetProgress = 0.1f;
            final MapLoader instance = MapLoader.instance;
            // Seeding first makes the noise below repeat for the same seed; the generator is
            // seeded again after the map is built.
            instance.generator.seed(instance.seed);
            // Base row for the surface line; each column's row is this plus 30 times its summed
            // noise.
            final int n = MapLoader.timeLimit + 2;
            // A wide envelope, shifted up by 0.6 and clamped at 0, so it only scales the hill
            // noise below and never flips its sign.
            final float[] noise1d = instance.generator.noise1d(instance.mapWidth, 650);
            for (int i = 0; i < instance.mapWidth; ++i) {
                noise1d[i] = (float) (noise1d[i] + 0.6);
                if (noise1d[i] < 0.0f) {
                    noise1d[i] = 0.0f;
                }
            }
            final float[] noise1d2 = instance.generator.noise1d(instance.mapWidth, 130);
            for (int j = 0; j < instance.mapWidth; ++j) {
                // Hill height is the envelope times 12, clamped at 0, so flat stretches get no
                // hill term.
                noise1d2[j] *= noise1d[j] * 12.0f;
                if (noise1d2[j] < 0.0f) {
                    noise1d2[j] = 0.0f;
                }
            }
            final float[] noise1d3 = instance.generator.noise1d(instance.mapWidth, 11);
            for (int k = 0; k < instance.mapWidth; ++k) {
                // Detail noise is cut to a twentieth and then scaled by hill height times 4, so it
                // vanishes wherever noise1d2 is 0; noise1d4 works the same way.
                noise1d3[k] /= 20.0f;
                noise1d3[k] *= noise1d2[k] * 4.0f;
            }
            final float[] noise1d4 = instance.generator.noise1d(instance.mapWidth, 7);
            for (int l = 0; l < instance.mapWidth; ++l) {
                noise1d4[l] *= noise1d2[l] / 12.0f;
            }
            final float[] noise1d5 = instance.generator.noise1d(instance.mapWidth, 32);
            for (int n2 = 0; n2 < instance.mapWidth; ++n2) {
                noise1d5[n2] /= 4.0f;
            }
            for (int n3 = 0; n3 < instance.mapWidth; ++n3) {
                // Example: terms summing to 0.5 put the surface cell 15 rows past n, and a
                // negative sum puts it before n.
                final int n4 = (int)((noise1d2[n3] + noise1d3[n3] + noise1d4[n3] + noise1d5[n3]) * 30.0f) + n;
                Tile air = TileSet.instance.dirt;
                // Water replaces dirt when the wrapped distance from startX plus 20 times that
                // row's heights value, truncated, is under tickInterval: distance 10 and height
                // 0.5 give 20, which is water if tickInterval is 30.
                if (instance.wrappedDistance(n3, instance.startX) + (int)(instance.heights[n4] * 20.0f) < instance.tickInterval) {
                    air = TileSet.instance.water;
                }
                Game2.worldState.frontLayer.tiles[n3][n4] = air;
            }
            // Each column's run of cave from row 0 is cleared in both layers. The air or water
            // cell just written at row n4 (dirt or water) ends the walk.
            for (int n5 = 0; n5 < instance.mapWidth; ++n5) {
                final int wrappedDistance = instance.wrappedDistance(n5, instance.startX);
                int n6 = 0;
                while (Game2.worldState.frontLayer.tiles[n5][n6] == TileSet.instance.cave) {
                    Tile water = TileSet.instance.dirt;
                    if (wrappedDistance + instance.heights[n6] * 20.0f < instance.tickInterval) {
                        water = TileSet.instance.water;
                    }
                    Game2.worldState.frontLayer.tiles[n5][n6] = water;
                    Game2.worldState.backLayer.tiles[n5][n6] = water;
                    ++n6;
                }
            }
            final int n7 = MapLoader.timeLimit - 35;
            final float[] noise1d6 = instance.generator.noise1d(instance.mapWidth, 100);
            for (int n8 = 0; n8 < instance.mapWidth; ++n8) {
                final int n9 = (int)(noise1d6[n8] * 30.0f + n7);
                // Row n9 is made stone first, so the fill from row 0 stops at the first stone it
                // meets, at n9 at the latest.
                Game2.worldState.frontLayer.tiles[n8][n9] = TileSet.instance.stone;
                int n10 = 0;
                while (Game2.worldState.frontLayer.tiles[n8][n10] != TileSet.instance.stone) {
                    Game2.worldState.frontLayer.tiles[n8][n10] = TileSet.instance.stone;
                    ++n10;
                }
            }
            // Rows from timeLimit-30 onward are zeroed in noiseA and noiseB. In those rows A+B is
            // 0, so no snow or ice appears, while the sand and clay tests reduce to noiseC alone
            // and still fire past 0.72.
            instance.noiseA = instance.generator.noise2d(instance.mapWidth, instance.mapHeight, 8, 8);
            for (int n11 = 0; n11 < instance.mapWidth; ++n11) {
                for (int n12 = MapLoader.timeLimit - 30; n12 < instance.mapHeight; ++n12) {
                    instance.noiseA[n11][n12] = 0.0f;
                }
            }
            instance.noiseB = instance.generator.noise2d(instance.mapWidth, instance.mapHeight, 16, 16);
            for (int n13 = 0; n13 < instance.mapWidth; ++n13) {
                for (int n14 = MapLoader.timeLimit - 30; n14 < instance.mapHeight; ++n14) {
                    instance.noiseB[n13][n14] = 0.0f;
                }
            }
            instance.noiseC = instance.generator.noise2d(instance.mapWidth, instance.mapHeight, 33, 33);
            for (int n15 = 0; n15 < instance.mapWidth; ++n15) {
                for (int n16 = 0; n16 < instance.mapHeight; ++n16) {
                    // Later tests overwrite earlier ones in the same cell, so sand or clay
                    // replaces snow or ice where both match.
                    if (instance.noiseA[n15][n16] + instance.noiseB[n15][n16] > 0.78) {
                        Game2.worldState.frontLayer.tiles[n15][n16] = TileSet.instance.snow;
                    }
                    if (instance.noiseA[n15][n16] + instance.noiseB[n15][n16] < -0.85) {
                        Game2.worldState.frontLayer.tiles[n15][n16] = TileSet.instance.ice;
                    }
                    if (instance.noiseA[n15][n16] * 2.0f * instance.noiseB[n15][n16] + instance.noiseC[n15][n16] < -0.72) {
                        Game2.worldState.frontLayer.tiles[n15][n16] = TileSet.instance.sand;
                    }
                    if (instance.noiseA[n15][n16] * 2.0f * instance.noiseB[n15][n16] + instance.noiseC[n15][n16] > 0.72) {
                        Game2.worldState.frontLayer.tiles[n15][n16] = TileSet.instance.clay;
                    }
                }
            }
            instance.noiseA = null;
            instance.noiseB = null;
            instance.noiseC = null;
            instance.noiseA = instance.generator.noise2d(instance.mapWidth, instance.mapHeight, 25, 25);
            instance.noiseB = instance.generator.noise2d(instance.mapWidth, instance.mapHeight, 15, 15);
            instance.noiseC = instance.generator.noise2d(instance.mapWidth, instance.mapHeight, 10, 10);
            // With noiseA and noiseB zeroed from timeLimit-20, none of the carve, moss, ore or
            // spike tests below can pass in those rows, so this pass leaves them unchanged.
            for (int n17 = 0; n17 < instance.mapWidth; ++n17) {
                for (int n18 = MapLoader.timeLimit - 20; n18 < instance.mapHeight; ++n18) {
                    instance.noiseA[n17][n18] = 0.0f;
                }
            }
            for (int n19 = 0; n19 < instance.mapWidth; ++n19) {
                for (int n20 = MapLoader.timeLimit - 20; n20 < instance.mapHeight; ++n20) {
                    instance.noiseB[n19][n20] = 0.0f;
                }
            }
            for (int n21 = 0; n21 < instance.mapWidth; ++n21) {
                for (int n22 = 0; n22 < instance.mapHeight; ++n22) {
                    // Tests run in order on one cell: carving first, then moss over it, then ore
                    // tests that change only stone.
                    if (instance.noiseA[n21][n22] > 0.25) {
                        Tile air2 = TileSet.instance.dirt;
                        if (instance.wrappedDistance(n21, instance.startX) + (int)(instance.heights[n22] * 20.0f) < instance.tickInterval) {
                            air2 = TileSet.instance.water;
                        }
                        Game2.worldState.frontLayer.tiles[n21][n22] = air2;
                    }
                    if (instance.noiseA[n21][n22] > 0.3 && instance.noiseB[n21][n22] > 0.4f) {
                        Game2.worldState.frontLayer.tiles[n21][n22] = TileSet.instance.moss;
                    }
                    // Each ore needs its own sign pair of noiseC and noiseB beyond 0.45. Spikes
                    // need noiseC above 0.48 and noiseA below -0.45, and they skip cells an ore
                    // test already turned from stone.
                    if (instance.noiseC[n21][n22] > 0.45 && instance.noiseB[n21][n22] > 0.45f && Game2.worldState.frontLayer.tiles[n21][n22] == TileSet.instance.stone) {
                        Game2.worldState.frontLayer.tiles[n21][n22] = TileSet.instance.iron;
                    }
                    if (instance.noiseC[n21][n22] > 0.45 && instance.noiseB[n21][n22] < -0.45f && Game2.worldState.frontLayer.tiles[n21][n22] == TileSet.instance.stone) {
                        Game2.worldState.frontLayer.tiles[n21][n22] = TileSet.instance.ore;
                    }
                    if (instance.noiseC[n21][n22] < -0.45 && instance.noiseB[n21][n22] > 0.45f && Game2.worldState.frontLayer.tiles[n21][n22] == TileSet.instance.stone) {
                        Game2.worldState.frontLayer.tiles[n21][n22] = TileSet.instance.coal;
                    }
                    if (instance.noiseC[n21][n22] < -0.45 && instance.noiseB[n21][n22] < -0.45f && Game2.worldState.frontLayer.tiles[n21][n22] == TileSet.instance.stone) {
                        Game2.worldState.frontLayer.tiles[n21][n22] = TileSet.instance.gold;
                    }
                    if (instance.noiseC[n21][n22] > 0.48 && instance.noiseA[n21][n22] < -0.45f && Game2.worldState.frontLayer.tiles[n21][n22] == TileSet.instance.stone) {
                        Game2.worldState.frontLayer.tiles[n21][n22] = TileSet.instance.spikes[0];
                    }
                }
            }
            instance.noiseA = null;
            instance.noiseB = null;
            instance.noiseC = null;
            // Caves need layered noiseA between -0.05 and 0.15, easiest at 0.05, and noiseB must
            // beat n25. n25 stays at -0.15 down to row timeLimit-120 and then rises by 1/200 per
            // row, reaching 0.35 at row timeLimit-20.
            instance.noiseA = instance.generator.noise2dLayered(instance.mapWidth, instance.mapHeight, 100, 60, 0.5f, 3);
            instance.noiseB = instance.generator.noise2d(instance.mapWidth, instance.mapHeight, 300, 150);
            for (int n23 = 0; n23 < instance.mapWidth; ++n23) {
                for (int n24 = 0; n24 < instance.mapHeight; ++n24) {
                    double n25 = -0.15;
                    if (n24 > MapLoader.timeLimit - 120) {
                        n25 = -0.15 + (n24 - (MapLoader.timeLimit - 120)) / 200.0;
                    }
                    final float n26 = instance.noiseA[n23][n24];
                    final float n27 = instance.noiseB[n23][n24];
                    if (n26 < 0.15 && n26 > -0.05 && -Math.abs(n26 - 0.05) * 1.5 + n27 > n25) {
                        Game2.worldState.frontLayer.tiles[n23][n24] = TileSet.instance.cave;
                    }
                }
            }
            instance.noiseA = null;
            instance.noiseB = null;
            instance.noiseC = null;
            // LOAD TILE IDS

            try {
                // A failed read leaves the previous ID array in place.
                Game2.worldState.bottomIds = Game2.readLayer(Game2.worldState.bottomCompressed);
            } catch (IOException ex7) {
                ex7.printStackTrace();
            }
            try {
                Game2.worldState.topIds = Game2.readLayer(Game2.worldState.topCompressed);
            } catch (IOException ex8) {
                ex8.printStackTrace();
            }
            // Stored IDs are laid against the bottom of the map: with mapHeight 500 and a topIds
            // column of 100, rows 400 to 499 take entries 0 to 99. The row range comes from
            // topIds, so each bottomIds column must be at least as long, or its index goes
            // negative. Apart from the cave walk, this is the only write to the back layer on this
            // path.
            for (int n28 = 0; n28 < Game2.worldState.topIds.length; ++n28) {
                for (int n29 = instance.mapHeight - Game2.worldState.topIds[n28].length; n29 < instance.mapHeight; ++n29) {
                    Game2.worldState.backLayer.tiles[n28][n29] = TileSet.instance.tiles[Game2.worldState.bottomIds[n28][n29 - (instance.mapHeight - Game2.worldState.bottomIds[n28].length)]];
                    Game2.worldState.frontLayer.tiles[n28][n29] = TileSet.instance.tiles[Game2.worldState.topIds[n28][n29 - (instance.mapHeight - Game2.worldState.topIds[n28].length)]];
                }
            }
            for (int n30 = 0; n30 < instance.mapWidth; ++n30) {
                Game2.worldState.frontLayer.tiles[n30][0] = TileSet.instance.border;
                Game2.worldState.frontLayer.tiles[n30][1] = TileSet.instance.border;
                Game2.worldState.frontLayer.tiles[n30][instance.mapHeight - 1] = TileSet.instance.border;
                Game2.worldState.frontLayer.tiles[n30][instance.mapHeight - 2] = TileSet.instance.border;
            }
            // A 20-row border band, surfaceY+15 to surfaceY+34, spans every column.
            for (int n31 = 0; n31 < instance.mapWidth; ++n31) {
                for (int n32 = Game2.worldState.surfaceY + 15; n32 < Game2.worldState.surfaceY + 35; ++n32) {
                    Game2.worldState.frontLayer.tiles[n31][n32] = TileSet.instance.border;
                }
            }
            // A two-column border wall just left of wallColumn, from surfaceY+20 to the map
            // bottom.
            for (int n33 = Game2.worldState.surfaceY + 20; n33 < instance.mapHeight; ++n33) {
                Game2.worldState.frontLayer.tiles[Game2.wallColumn - 1][n33] = TileSet.instance.border;
                Game2.worldState.frontLayer.tiles[Game2.wallColumn - 2][n33] = TileSet.instance.border;
            }
            instance.generator.seed(instance.seed);
            // Target goes from 0.25 to about 0.45 over the back pass, is set to 0.65, and then
            // restarts near 0.454 for the front pass. render never pulls the bar back below 0.8,
            // so only the slow creep can advance it until the target passes it again.
            loadingScreen.targetProgress = 0.25f;
            for (int n34 = 2; n34 < Game2.worldState.layerCount; ++n34) {
                if (n34 < Game2.worldState.layerCount - 1) {
                    TileAutotiler.instance.autotileRow(Game2.worldState.backLayer, n34);
                    loadingScreen.targetProgress = 0.25f + (float) n34 / (Game2.worldState.layerCount - 1) * 0.2f;
                }
            }
            loadingScreen.targetProgress = 0.65f;
            for (int n35 = 2; n35 < Game2.worldState.layerCount; ++n35) {
                if (n35 < Game2.worldState.layerCount - 1) {
                    TileAutotiler.instance.autotileRow(Game2.worldState.frontLayer, n35);
                    loadingScreen.targetProgress = 0.45f + (float) n35 / (Game2.worldState.layerCount - 1) * 0.2f;
                }
            }
            loadingScreen.targetProgress = 0.7f;
            try {
                Game2.saveLayer(Game2.worldState.saveFront, Game2.worldState.frontLayer, true);
            } catch (IOException ex9) {
                ex9.printStackTrace();
            }
            // Speed 0.07 is below render's 0.09 catch-up limit, and the creep is off with target
            // 1, so the bar fills at 0.035 per second: from 0.7 to 1 takes about 8.6 seconds.
            loadingScreen.progressSpeed = 0.07f;
            loadingScreen.targetProgress = 1.0f;
            try {
                Game2.saveLayer(Game2.worldState.saveBack, Game2.worldState.backLayer, false);
                // finish runs only if saving the back layer did not throw, since both calls share
                // one try.
                Game2.worldState.finish();
            } catch (IOException ex10) {
                ex10.printStackTrace();
            }
            loadingScreen.targetProgress = 1.0f;
            loadingScreen.ready = true;
        } else if (!loadingScreen.generate) {
        	// LOAD
            try {
                // Spawns, layer data and decor are read before the tile layers; each failure is
                // printed and the next file is still read.
                MapLoader.loadSpawns(Game2.worldState.spawnFile);
            } catch (IOException ex11) {
                ex11.printStackTrace();
            }
            try {
                MapLoader.loadLayers(Game2.worldState.layersFile);
            } catch (IOException ex12) {
                ex12.printStackTrace();
            }
            try {
                MapLoader.loadDecor(Game2.worldState.decorFile);
            } catch (IOException ex13) {
                ex13.printStackTrace();
            }
            try {
                Game2.worldState.frontLayer = MapLoader.loadMapTiles(Game2.worldState.saveFront, true);
            } catch (IOException ex14) {
                ex14.printStackTrace();
            }
            loadingScreen.targetProgress = 0.2f;
            try {
                Game2.worldState.backLayer = MapLoader.loadMapTiles(Game2.worldState.saveBack, false);
            } catch (IOException ex15) {
                ex15.printStackTrace();
            }
            Game2.worldState.setLayers(Game2.worldState.frontLayer, Game2.worldState.backLayer);
            loadingScreen.targetProgress = 0.4f;
            // Same row range and progress ranges as the joining path, but the target is set to
            // exactly 1 afterwards.
            for (int n36 = 2; n36 < Game2.worldState.layerCount; ++n36) {
                if (n36 < Game2.worldState.layerCount - 1) {
                    TileAutotiler.instance.autotileRow(Game2.worldState.backLayer, n36);
                    loadingScreen.targetProgress = 0.4f + (float) n36 / (Game2.worldState.layerCount - 1) * 0.3f;
                }
            }
            loadingScreen.targetProgress = 0.7f;
            for (int n37 = 2; n37 < Game2.worldState.layerCount; ++n37) {
                if (n37 < Game2.worldState.layerCount - 1) {
                    TileAutotiler.instance.autotileRow(Game2.worldState.frontLayer, n37);
                    loadingScreen.targetProgress = 0.7f + (float) n37 / (Game2.worldState.layerCount - 1) * 0.3f;
                }
            }
            loadingScreen.targetProgress = 1.0f;
            loadingScreen.ready = true;
        }
        // Queues a do-nothing runnable for the render thread; the joining path has already
        // returned before this point.
        Gdx.app.postRunnable(new EmptyRunnable(this));

    }
}
