/*
 * Keeps a per-tile RGB light field for a world that wraps horizontally, and spreads that light in
 * fixed sub-steps over the visible tiles. Storage covers only a 3x3 block of 250-tile chunks
 * around the view. Chunks that fall out of that block are moved into free slots and zeroed. Light
 * enters through three lists: samples, raised into the grid after each sub-step; pendingDeposits
 * from castRays, merged in after the sub-steps; and deposits, which hold the values those rays
 * covered and are written back before the next sub-steps. step consumes these lists and advances
 * the field, and sampleColor and lightAt read it.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public final class LightMap {

    /**
     * Indexed [x][y] over the whole world, but only the cells of the nine active chunks hold a
     * ColorVector. Every other entry is null, and chunk moves hand the same objects between slots.
     */
    private ColorVector[][] grid;
    /**
     * View-relative buffer for one sub-step. The view's width and height, margin included, must
     * fit its 200 by 200 size.
     */
    private ColorVector[][] scratchGrid;

    /**
     * Light sources raised into the grid after every sub-step inside the view, then cleared once
     * the sub-steps of a call are done.
     */
    private List samples;
    /**
     * Ray light queued by castRays; it is merged into the grid only after a call to step has run
     * at least one sub-step.
     */
    private List pendingDeposits;
    /**
     * The grid values that pending deposits covered, saved just before the merge and written back
     * at the start of the next sub-steps. Ray light therefore lasts only until the next sub-steps.
     */
    private List deposits;

    /**
     * Decay per sub-step for buried cells; retentionFactor is the decay for all other cells.
     */
    private float spreadFactor = 0.8F;
    private float retentionFactor = 0.975F;
    /**
     * Light at or below this level is cut to zero.
     */
    private float threshold = 0.02F;
    private float timeStep = 0.008333334F;
    /**
     * Starts above any time step, so the first call to step runs sub-steps at once.
     */
    private float accumulator = 10.0F;
    /**
     * Change of Settings.current.dayLevel per unit of SandboxGame.deltaTime; it may be negative.
     */
    public float dayRate = 0.0F;
    private int chunkSize = 250;
    private ArrayList chunks;
    private int centerChunkX = 0;
    private int centerChunkY = 0;
    private boolean paused = false;
    private int cellY;
    private int cellX;
    /**
     * Integer division, so world tiles beyond the last full chunk belong to no chunk.
     */
    private int chunksX;
    private int chunksY;
    /**
     * Tile rectangle of the view plus the zoom margin; the max bounds are exclusive.
     */
    private int viewMinX;
    private int viewMinY;
    private int viewMaxX;
    private int viewMaxY;
    /**
     * Shared result of sampleColor, also used as a temporary in step. A caller must copy it before
     * the next call to either method.
     */
    private Vector3 sample = new Vector3();

    public LightMap() {
        // The world must span at least three chunks, 750 tiles, in each direction, or the cell
        // loop below runs out of bounds.
        this.grid = new ColorVector[Game2.world.width][Game2.world.height];
        this.chunksX = Game2.world.width / this.chunkSize;
        this.chunksY = Game2.world.height / this.chunkSize;
        this.scratchGrid = new ColorVector[200][200];

        for (int i = 0; i < this.scratchGrid.length; ++i) {
            for (int j = 0; j < this.scratchGrid[0].length; ++j) {
                this.scratchGrid[i][j] = new ColorVector(0.0F, 0.0F, 0.0F);
            }
        }

        this.chunks = new ArrayList();

        for (int i = 0; i < 9; ++i) {
            // Starts the nine active chunks at (0,0)..(2,2), in the same place as the block of
            // cells allocated below.
            this.chunks.add(new GridPoint(i % 3, i / 3));
        }

        for (int i = 0; i < this.chunkSize * 3; ++i) {
            for (int j = 0; j < this.chunkSize * 3; ++j) {
                this.grid[i][j] = new ColorVector(0.0F, 0.0F, 0.0F);
            }
        }

        this.samples = new ArrayList();
        this.pendingDeposits = new ArrayList();
        this.deposits = new ArrayList();
    }

    /**
     * Returns black for tiles outside the last view. In grey mode, channel 0 is copied to all
     * three components.
     */
    public final Vector3 sampleColor(int x, int y) {
        if (x >= this.viewMinX && x < this.viewMaxX && y >= this.viewMinY && y < this.viewMaxY) {
            // X wraps by one world width and y is clamped, so a view that crosses the seam reads
            // the far edge.
            if (x >= Game2.world.width) {
                x -= Game2.world.width;
            }

            if (x < 0) {
                x += Game2.world.width;
            }

            if (y >= Game2.world.height) {
                y = Game2.world.height - 1;
            }

            if (y < 0) {
                y = 0;
            }

            // The view is wider than the three active chunks right after a zoom-out (J, H): cells
            // outside them have no light yet.
            if (this.grid[x][y] == null) {
                this.sample.set(0, 0, 0);
                return this.sample;
            }

            if (!Settings.current.colorMode) {
                this.sample.x = this.grid[x][y].values[0];
                this.sample.y = this.grid[x][y].values[0];
                this.sample.z = this.grid[x][y].values[0];
            } else {
                this.sample.x = this.grid[x][y].values[0];
                this.sample.y = this.grid[x][y].values[1];
                this.sample.z = this.grid[x][y].values[2];
            }
        } else {
            this.sample.x = 0.0F;
            this.sample.y = 0.0F;
            this.sample.z = 0.0F;
        }

        return this.sample;
    }

    /**
     * Wraps x once and clamps y, so x may lie in [-width, 2*width). Unlike sampleColor, it reads
     * the cell directly with no view or null check.
     */
    public final float lightAt(int x, int y, int channel) {
        if (x >= Game2.world.width) {
            x -= Game2.world.width;
        }

        if (x < 0) {
            x += Game2.world.width;
        }

        if (y >= Game2.world.height) {
            y = Game2.world.height - 1;
        }

        if (y < 0) {
            y = 0;
        }

        return this.grid[x][y].values[channel];
    }

    /**
     * Coordinates here are view-relative, not world tiles.
     */
    private float scratchAt(int x, int y, int channel) {
        return this.scratchGrid[x][y].values[channel];
    }

    private void setScratch(int x, int y, float value, int channel) {
        this.scratchGrid[x][y].values[channel] = value;
    }

    /**
     * Runs at most three fixed sub-steps per call and then drops any leftover time. When the view
     * is 150 tiles wide or more, it only drops the lights queued for it.
     */
    public final void step() {
        // For example, a stepRate of 120 gives a sub-step of about 0.00833 time units.
        this.timeStep = 1.0F / Settings.current.stepRate;
        Settings.current.dayLevel = Settings.current.dayLevel + SandboxGame.deltaTime * this.dayRate;

        // Keeps dayLevel within [0.1, 1].
        if (Settings.current.dayLevel < 0.1F) {
            Settings.current.dayLevel = 0.1F;
        }

        if (Settings.current.dayLevel > 1.0F) {
            Settings.current.dayLevel = 1.0F;
        }

        // Screen y runs upward here, so the top-left corner is (0, height) and the bottom-right is
        // (width, 0).
        Vector2 topLeft = TileUtils.screenToTile(0.0F, Gdx.graphics.getHeight());
        Vector2 bottomRight = TileUtils.screenToTile(Gdx.graphics.getWidth(), 0.0F);
        this.viewMinX = (int) topLeft.x - Gravity.offsets[Settings.current.zoomLevel];
        this.viewMinY = (int) topLeft.y - Gravity.offsets[Settings.current.zoomLevel];
        this.viewMaxX = (int) bottomRight.x + Gravity.offsets[Settings.current.zoomLevel] + 1;
        this.viewMaxY = (int) bottomRight.y + Gravity.offsets[Settings.current.zoomLevel] + 1;

        // The view width is measured in tiles, without the margin.
        if (bottomRight.x - topLeft.x < 150.0F) {
            this.accumulator += SandboxGame.deltaTime;
            int i = 0;

            // Only y is clamped here; x stays unwrapped and is wrapped for each cell, so the view
            // may cross the world seam.
            if (this.viewMaxY > Game2.world.height - 1) {
                this.viewMaxY = Game2.world.height - 1;
            }

            if (this.viewMinY < 0) {
                this.viewMinY = 0;
            }

            int viewWidth = this.viewMaxX - this.viewMinX;
            int max = this.viewMaxY - this.viewMinY;

            // The saved values go back before any chunk moves or diffusion, so last step's ray
            // light does not spread.
            if (this.accumulator > this.timeStep) {
                for (int j = 0; j < this.deposits.size(); ++j) {
                    int tileX = ((Deposit) this.deposits.get(j)).tileX;
                    int tileY = ((Deposit) this.deposits.get(j)).tileY;
                    float red = ((Deposit) this.deposits.get(j)).red;
                    float green = ((Deposit) this.deposits.get(j)).green;
                    float blue = ((Deposit) this.deposits.get(j)).blue;

                    // A chunk moved on a frame without a step took its cells along, zeroed.
                    if (this.grid[tileX][tileY] == null) continue;
                    this.grid[tileX][tileY].values[0] = red;
                    this.grid[tileX][tileY].values[1] = green;
                    this.grid[tileX][tileY].values[2] = blue;
                }

                this.deposits = new ArrayList();
            }

            // The chunk under the view's centre, with x wrapped. For example, viewMinX 1000 and
            // viewWidth 120 give chunk 1060/250 = 4.
            this.centerChunkX = GameUtils.wrapToSize((this.viewMinX + viewWidth / 2) / this.chunkSize, this.chunksX);
            // Clamped to [1, chunksY-2], so the 3x3 block never goes past the top or bottom of the
            // world.
            this.centerChunkY = Math.min(this.chunksY - 2, Math.max(1, (this.viewMinY + max / 2) / this.chunkSize));

            int k;

            // Move chunks that fell out of the 3x3 area around the view into a free slot of that area
            for (k = 0; k < this.chunks.size(); ++k) {
                int moveChunkX = Math.abs(((GridPoint) this.chunks.get(k)).x - this.centerChunkX);
                int moveChunkY = Math.abs(((GridPoint) this.chunks.get(k)).y - this.centerChunkY);

                // A chunk is stale when it is more than one chunk away in y, or in x without being
                // a wrap neighbour. For example, with 8 chunks across and centre x 7, chunk x 0
                // has a distance of 7, which is not below 7, so it stays.
                if (moveChunkX > 1 && moveChunkX < Game2.world.width / this.chunkSize - 1 || moveChunkY > 1) {
                    int newChunkX = -404;
                    int newChunkY = -404;

                    // Scans the 3x3 block around the centre; the last inactive slot found is the
                    // one used.
                    for (int l = this.centerChunkX - 1; l <= this.centerChunkX + 1; ++l) {
                        for (int m = this.centerChunkY - 1; m <= this.centerChunkY + 1; ++m) {
                            int cx = GameUtils.wrapToSize(l, this.chunksX);

                            if (!this.isActiveChunk(cx, m)) {
                                newChunkX = cx;
                                newChunkY = m;
                            }
                        }
                    }

                    int oldStartX = ((GridPoint) this.chunks.get(k)).x * this.chunkSize;
                    int oldStartY = ((GridPoint) this.chunks.get(k)).y * this.chunkSize;
                    int newStartX = newChunkX * this.chunkSize;
                    int newStartY = newChunkY * this.chunkSize;

                    // Moves the cell objects themselves, zeroed, and nulls the old slot, so the
                    // number of allocated cells stays at nine chunks.
                    for (int m = 0; m < this.chunkSize; ++m) {
                        for (int n = 0; n < this.chunkSize; ++n) {
                            this.grid[newStartX + m][newStartY + n] = this.grid[oldStartX + m][oldStartY + n];
                            this.grid[newStartX + m][newStartY + n].values[0] = 0.0F;
                            this.grid[newStartX + m][newStartY + n].values[1] = 0.0F;
                            this.grid[newStartX + m][newStartY + n].values[2] = 0.0F;
                            this.grid[oldStartX + m][oldStartY + n] = null;
                        }
                    }

                    ((GridPoint) this.chunks.get(k)).x = newChunkX;
                    ((GridPoint) this.chunks.get(k)).y = newChunkY;
                }
            }

            // The sub-step count i caps catch-up work at three sub-steps per call.
            while (this.accumulator > this.timeStep && i < 3) {
                ++i;
                this.accumulator = this.accumulator - this.timeStep;
                // Grey mode spreads only channel 0.
                int channels = 3;

                if (!Settings.current.colorMode) {
                    channels = 1;
                }

                int i1;
                int j1;

                // Every sub-step reads the grid and writes the scratch buffer. Each cell therefore
                // sees its neighbours' old values, and the order of the scan does not change the
                // result.
                for (k = 0; k < channels; ++k) {
                    for (i1 = 0; i1 < viewWidth; ++i1) {
                        for (j1 = 0; j1 < max; ++j1) {
                            this.cellX = i1 + this.viewMinX;
                            this.cellY = j1 + this.viewMinY;
                            Tile tile = Game2.world.foreground.get(this.cellX, this.cellY);
                            Tile tile1 = Game2.world.background.get(this.cellX, this.cellY);

                            // A buried cell is one where the cell and its four neighbours are all
                            // opaque (not selected). Its light spreads from both the orthogonal and the
                            // diagonal neighbours and decays by spreadFactor. Any other cell uses
                            // only the orthogonal neighbours and decays by the slower
                            // retentionFactor.
                            if (!tile.selected && !Game2.world.foreground.get(this.cellX + 1, this.cellY).selected && !Game2.world.foreground.get(this.cellX - 1, this.cellY).selected && !Game2.world.foreground.get(this.cellX, this.cellY - 1).selected && !Game2.world.foreground.get(this.cellX, this.cellY + 1).selected) {
                                // spread with equal inputs v returns v, so uniform light keeps its
                                // level apart from the decay factor. For example, inputs 1,1,1,1
                                // give 1, times 0.8 gives 0.8.
                                float materialWeight = this.spread(this.lightAt(this.cellX, this.cellY + 1, k), this.lightAt(this.cellX, this.cellY - 1, k), this.lightAt(this.cellX + 1, this.cellY, k), this.lightAt(this.cellX - 1, this.cellY, k), 1.0F);

                                // The diagonal check runs only when the orthogonal result already
                                // passes the threshold.
                                if (materialWeight > this.threshold) {
                                    // Each diagonal is first scaled by 0.88. For example, a single
                                    // lit diagonal of 1 gives 0.5*0.88 + 0.88/8 = 0.55.
                                    materialWeight = Math.max(materialWeight, this.spread(this.lightAt(this.cellX + 1, this.cellY + 1, k), this.lightAt(this.cellX - 1, this.cellY - 1, k), this.lightAt(this.cellX + 1, this.cellY - 1, k), this.lightAt(this.cellX - 1, this.cellY + 1, k), 0.88F));

                                    if (materialWeight * this.spreadFactor > this.threshold) {
                                        this.setScratch(i1, j1, materialWeight * this.spreadFactor, k);
                                    } else {
                                        this.setScratch(i1, j1, 0.0F, k);
                                    }
                                } else {
                                    this.setScratch(i1, j1, 0.0F, k);
                                }
                            } else {
                                // For example, one lit neighbour of 1 gives 0.5 + 1/8 = 0.625,
                                // times 0.975 gives about 0.609.
                                float wet = this.spread(this.lightAt(this.cellX, this.cellY + 1, k), this.lightAt(this.cellX, this.cellY - 1, k), this.lightAt(this.cellX + 1, this.cellY, k), this.lightAt(this.cellX - 1, this.cellY, k), 1.0F);

                                if (wet * this.retentionFactor > this.threshold) {
                                    this.setScratch(i1, j1, wet * this.retentionFactor, k);
                                } else {
                                    this.setScratch(i1, j1, 0.0F, k);
                                }

                                // Above surfaceLevel, a see-through background (the sky) keeps at least
                                // dayLevel of light.
                                if (this.cellY > Game2.world.surfaceLevel && tile1.selected && this.scratchAt(i1, j1, k) < Settings.current.dayLevel) {
                                    this.setScratch(i1, j1, Settings.current.dayLevel, k);
                                }
                            }

                            // A luminous tile lifts its cell to at least its light plus 0.1, but
                            // never lowers it.
                            if (tile.luminous) {
                                if (Settings.current.colorMode) {
                                    this.setScratch(i1, j1, Math.max(tile.light[k] + 0.1F, this.scratchAt(i1, j1, k)), k);
                                } else {
                                    // Grey mode uses the brightest of the tile's three channels.
                                    this.setScratch(i1, j1, Math.max(Math.max(tile.light[0], Math.max(tile.light[1], tile.light[2])) + 0.1F, this.scratchAt(i1, j1, k)), k);
                                }
                            }

                            if (tile1.luminous) {
                                if (Settings.current.colorMode) {
                                    // Background light is weaker, and weaker still (×0.54 in
                                    // total) when an opaque foreground tile sits in front of it.
                                    float lightStrength = tile1.light[k] * 0.9F;

                                    if (!tile.selected) {
                                        lightStrength *= 0.6F;
                                    }

                                    this.setScratch(i1, j1, Math.max(lightStrength + 0.1F, this.scratchAt(i1, j1, k)), k);
                                } else {
                                    float lightStrength = Math.max(tile1.light[0], Math.max(tile1.light[1], tile1.light[2])) * 0.9F;

                                    if (!tile.selected) {
                                        lightStrength *= 0.6F;
                                    }

                                    this.setScratch(i1, j1, Math.max(lightStrength + 0.1F, this.scratchAt(i1, j1, k)), k);
                                }
                            }
                        }
                    }
                }

                // Copy the computed scratch values back into the world grid
                for (i1 = 0; i1 < viewWidth; ++i1) {
                    for (j1 = 0; j1 < max; ++j1) {
                        if (!Settings.current.colorMode) {
                            this.sample.x = this.scratchGrid[i1][j1].values[0];
                            this.sample.y = this.scratchGrid[i1][j1].values[0];
                            this.sample.z = this.scratchGrid[i1][j1].values[0];
                        } else {
                            this.sample.x = this.scratchGrid[i1][j1].values[0];
                            this.sample.y = this.scratchGrid[i1][j1].values[1];
                            this.sample.z = this.scratchGrid[i1][j1].values[2];
                        }

                        // The same wrap and clamp as lightAt map each view cell back to its world
                        // cell.
                        int gridX = i1 + this.viewMinX;
                        int gridY = j1 + this.viewMinY;

                        if (gridX >= Game2.world.width) {
                            gridX -= Game2.world.width;
                        }

                        if (gridX < 0) {
                            gridX += Game2.world.width;
                        }

                        if (gridY >= Game2.world.height) {
                            gridY = Game2.world.height - 1;
                        }

                        if (gridY < 0) {
                            gridY = 0;
                        }

                        // In grey mode only channel 0 is written; the other two keep older values.
                        if (Settings.current.colorMode) {
                            this.grid[gridX][gridY].values[0] = this.sample.x;
                            this.grid[gridX][gridY].values[1] = this.sample.y;
                            this.grid[gridX][gridY].values[2] = this.sample.z;
                        } else {
                            this.grid[gridX][gridY].values[0] = this.sample.x;
                        }
                    }
                }

                // Samples are raised into the grid after every sub-step, so a source keeps feeding
                // the next sub-step instead of fading.
                for (i1 = 0; i1 < this.samples.size(); ++i1) {
                    j1 = ((Deposit) this.samples.get(i1)).tileX;
                    int sampleY = ((Deposit) this.samples.get(i1)).tileY;

                    // The bounds check uses the raw tile, before wrapping, against the unwrapped
                    // view.
                    if (j1 >= this.viewMinX && j1 < this.viewMaxX && sampleY >= this.viewMinY && sampleY < this.viewMaxY) {
                        if (j1 >= Game2.world.width) {
                            j1 -= Game2.world.width;
                        }

                        if (j1 < 0) {
                            j1 += Game2.world.width;
                        }

                        if (sampleY >= Game2.world.height) {
                            sampleY = Game2.world.height - 1;
                        }

                        if (sampleY < 0) {
                            sampleY = 0;
                        }

                        // Each channel only rises to the sample's value and never drops.
                        if (this.grid[j1][sampleY].values[0] < ((Deposit) this.samples.get(i1)).red) {
                            this.grid[j1][sampleY].values[0] = ((Deposit) this.samples.get(i1)).red;
                        }

                        if (this.grid[j1][sampleY].values[1] < ((Deposit) this.samples.get(i1)).green) {
                            this.grid[j1][sampleY].values[1] = ((Deposit) this.samples.get(i1)).green;
                        }

                        if (this.grid[j1][sampleY].values[2] < ((Deposit) this.samples.get(i1)).blue) {
                            this.grid[j1][sampleY].values[2] = ((Deposit) this.samples.get(i1)).blue;
                        }
                    }
                }
            }

            // Runs only when a sub-step ran, so queued rays wait across calls that do not step.
            if (i > 0) {
                // Saves the current values under each ray tile before the merge. The next
                // sub-steps restore these values.
                for (k = 0; k < this.pendingDeposits.size(); ++k) {
                    int i1 = ((Deposit) this.pendingDeposits.get(k)).tileX;
                    int j1 = ((Deposit) this.pendingDeposits.get(k)).tileY;

                    if (this.grid[i1][j1] != null) {
                        this.deposits.add(new Deposit(i1, j1, this.grid[i1][j1].values[0], this.grid[i1][j1].values[1], this.grid[i1][j1].values[2]));
                    }
                }

                // Merges ray light by taking the larger value of each channel. Cells outside the
                // active chunks are skipped.
                for (k = 0; k < this.pendingDeposits.size(); ++k) {
                    int i1 = ((Deposit) this.pendingDeposits.get(k)).tileX;
                    int j1 = ((Deposit) this.pendingDeposits.get(k)).tileY;
                    float red = ((Deposit) this.pendingDeposits.get(k)).red;
                    float green = ((Deposit) this.pendingDeposits.get(k)).green;
                    float blue = ((Deposit) this.pendingDeposits.get(k)).blue;

                    if (this.grid[i1][j1] != null) {
                        if (this.grid[i1][j1].values[0] < red) {
                            this.grid[i1][j1].values[0] = red;
                        }

                        if (this.grid[i1][j1].values[1] < green) {
                            this.grid[i1][j1].values[1] = green;
                        }

                        if (this.grid[i1][j1].values[2] < blue) {
                            this.grid[i1][j1].values[2] = blue;
                        }
                    }
                }

                this.pendingDeposits = new ArrayList();
                this.samples = new ArrayList();
                // Drops any leftover time instead of carrying it forward.
                this.accumulator = 0.0F;
            }
        } else {
            // Wide views discard queued light and leave the grid as it is.
            this.pendingDeposits = new ArrayList();
            this.samples = new ArrayList();
        }
    }

    /**
     * Linear scan over the nine active chunks.
     */
    private boolean isActiveChunk(int chunkX, int chunkY) {
        for (int i = 0; i < this.chunks.size(); ++i) {
            if (((GridPoint) this.chunks.get(i)).x == chunkX && ((GridPoint) this.chunks.get(i)).y == chunkY) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns half the brightest input plus an eighth of the sum of all four. For example, inputs
     * 1,0,0,0 give 0.5 + 0.125 = 0.625. A weight other than 1 scales all four inputs first.
     */
    private float spread(float q, float r, float s, float t, float diagonalWeight) {
        if (diagonalWeight != 1.0F) {
            q *= diagonalWeight;
            r *= diagonalWeight;
            s *= diagonalWeight;
            t *= diagonalWeight;
        }

        float max = q;

        if (r > q) {
            max = r;
        }

        if (s > max) {
            max = s;
        }

        if (t > max) {
            max = t;
        }

        // Every call sets both factors back to 0.8 and 0.975, so a change made to them elsewhere
        // lasts only until the next spread call.
        this.spreadFactor = 0.8F;
        this.retentionFactor = 0.975F;
        return 0.5F * max + (q + r + s + t) / 8.0F;
    }

    /**
     * Takes world units, 16 per tile. The (int) cast truncates toward zero, so x = -8 maps to tile
     * 0.
     */
    public final void addSampleWorld(float x, float y, float red, float green, float blue) {
        int tileX = (int) (x / 16.0F);
        int tileY = (int) (y / 16.0F);

        if (Settings.current.colorMode) {
            this.samples.add(new Deposit(tileX, tileY, red, green, blue));
        } else {
            // Grey intensity averages the brightest channel with the three channels. For example,
            // (1,0,0) gives (1+1)/4 = 0.5, and (1,1,1) gives 1.
            float intensity = (Math.max(red, Math.max(green, blue)) + red + green + blue) / 4.0F;
            this.samples.add(new Deposit(tileX, tileY, intensity, intensity, intensity));
        }
    }

    /**
     * Same as addSampleWorld, but takes tile coordinates.
     */
    private void addSample(int x, int y, float red, float green, float blue) {
        if (Settings.current.colorMode) {
            this.samples.add(new Deposit(x, y, red, green, blue));
        } else {
            float intensity = (Math.max(red, Math.max(green, blue)) + red + green + blue) / 4.0F;
            this.samples.add(new Deposit(x, y, intensity, intensity, intensity));
        }
    }

    /**
     * Wraps x by one world width and clamps y, like lightAt.
     */
    private void queueDeposit(int tileX, int tileY, float red, float green, float blue) {
        int x = tileX;
        int y = tileY;

        if (tileX >= Game2.world.width) {
            x = tileX - Game2.world.width;
        }

        if (x < 0) {
            x += Game2.world.width;
        }

        if (y >= Game2.world.height) {
            y = Game2.world.height - 1;
        }

        if (y < 0) {
            y = 0;
        }

        // Held until the end of the next call to step that runs a sub-step.
        this.pendingDeposits.add(new Deposit(x, y, red, green, blue));
    }

    /**
     * Sweeps rays 0.5 degrees apart from a world-space start and marches each ray in steps of 4
     * world units. Light is queued on each new tile the ray enters, and a ray fades through open
     * tiles, near its end and through opaque tiles.
     */
    public final void castRays(Vector2 start, Vector2 baseDirection, int spreadAngle, float red, float green, float blue, boolean dynamic, float intensity) {
        // Changes the caller's vector: its length becomes 1000 world units, about 62 tiles, and it
        // turns by -spreadAngle degrees.
        baseDirection.setLength(1000.0F);
        baseDirection.rotate(-spreadAngle);
        int angleRange = spreadAngle;
        Vector2 currentDirection = new Vector2(baseDirection);
        // The start tile always gets a quarter-strength sample, even when spreadAngle is 0 and no
        // rays are cast.
        this.addSampleWorld(start.x, start.y, 0.25F * red, 0.25F * green, 0.25F * blue);

        // This gives 4*spreadAngle rays, and ray i points (i+1)/2 degrees from the original
        // direction.
        for (int i = -angleRange << 1; i < angleRange << 1; ++i) {
            // Weight falls off from the centre ray and turns negative once |i| exceeds about 1.21
            // times the range. For example, with spreadAngle 10, i = -12 gives 0.04 and is cast,
            // while i = -13 gives -0.04 and is skipped.
            float angleWeight = 0.2F + 0.8F * (angleRange - Math.abs(i)) / angleRange;
            currentDirection.rotate(0.5F);
            boolean reachedEnd = false;
            float distanceProgress = 0.0F;
            int lastTileX = 0;
            int lastTileY = 0;

            // A ray ends at its full length or once its weight drops to 0.03 or below.
            while (!reachedEnd && angleWeight > 0.03F) {
                distanceProgress += 4.0F;

                if (distanceProgress >= baseDirection.len()) {
                    distanceProgress = baseDirection.len();
                    reachedEnd = true;
                }

                // Sets the direction's length to the distance marched so far.
                currentDirection.clamp(distanceProgress, distanceProgress);
                // floorToInt, unlike the cast in addSampleWorld, keeps negative positions on the
                // correct tile.
                int tileX = GameUtils.floorToInt((start.x + currentDirection.x) / 16.0F);
                int tileY = GameUtils.floorToInt((start.y + currentDirection.y) / 16.0F);

                // Light is added only on entering a new tile, so several 4-unit steps inside one
                // 16-unit tile count once.
                if (lastTileX != tileX || lastTileY != tileY) {
                    this.queueDeposit(tileX, tileY, angleWeight * red, angleWeight * green, angleWeight * blue);

                    // Only a few rays also seed lasting samples: i = 0, plus or minus a quarter
                    // and a half of the range, and twice a third of it, in integer division. For
                    // example, spreadAngle 10 gives 0, ±2, ±5 and ±6.
                    if (i == 0 || i == angleRange / 4 || i == -angleRange / 4 || i == angleRange / 2 || i == -angleRange / 2 || i == angleRange / 3 << 1 || i == -angleRange / 3 << 1) {
                        this.addSample(tileX, tileY, angleWeight / 3.0F * red, angleWeight / 3.0F * green, angleWeight / 3.0F * blue);
                    }

                    // Opaque (not selected) tiles cut the weight by 0.7, and by 0.49 on a diagonal move.
                    if (!Game2.world.foreground.get(tileX, tileY).selected) {
                        angleWeight *= 0.7F;

                        if (lastTileX != tileX && lastTileY != tileY) {
                            angleWeight *= 0.7F;
                        }

                        // An opaque tile also gets a sample at half the reduced weight, so walls
                        // hit by a ray stay lit and spread light.
                        this.addSample(tileX, tileY, angleWeight / 2.0F * red, angleWeight / 2.0F * green, angleWeight / 2.0F * blue);
                    }

                    // Open tiles fade the weight by 2% each. For example, after 10 open tiles it
                    // is about 0.82.
                    angleWeight *= 0.98F;

                    // Adds an extra fade in the last 200 world units, 12.5 tiles, of the ray.
                    if (baseDirection.len() - distanceProgress < 200.0F) {
                        angleWeight *= 0.9F;
                    }

                    if (angleWeight < 0.0F) {
                        angleWeight = 0.0F;
                    }

                    // A diagonal move costs an extra 0.01 after the fades above.
                    if (lastTileX != tileX && lastTileY != tileY) {
                        angleWeight -= 0.01F;
                    }

                    lastTileX = tileX;
                    lastTileY = tileY;
                }
            }
        }
    }

    // The names Projectile and WorldUtils use.

    public final Vector3 getColor(int x, int y) {
        // Returns the same shared vector as sampleColor.
        return sampleColor(x, y);
    }

    public final float getBrightness(int x, int y, int channel) {
        // Same wrapping and clamping as lightAt.
        return lightAt(x, y, channel);
    }

    public final void add(float x, float y, float red, float green, float blue) {
        // Takes world units, like addSampleWorld.
        addSampleWorld(x, y, red, green, blue);
    }
}
