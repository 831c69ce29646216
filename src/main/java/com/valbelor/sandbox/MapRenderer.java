/*
 * Holds a world-sized grid of Tile references with a meta byte per cell, and draws the cells the
 * camera can see through a SpriteBatch. Reads go through getTile and getMeta. These wrap x around
 * the world when GameScreen.cameraBounded is set, and return out-of-bounds placeholders for the
 * two lowest and two highest rows. Each frame, render works out the visible tile range, advances
 * the animation timers, and passes each cell to drawLitTile or drawRotatedTile. Those methods let
 * animateTile step the cell first, then tint the sprite from GameUtils.getTileLight, drawing four
 * separately tinted quarters when GameUtils.isNear says so for the neighbouring light. They read
 * the currentTile field and the shared light vectors, so render sets currentTile right before each
 * call. Outside edit mode the class also reads and drives the renderer held in
 * Core.worldState.mapRenderer, and a second pass draws outlines, grass sprites and edge strips
 * over the tiles.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

/**
 * Draws a width × height grid of Tile tiles with one byte of meta per cell. Every cell
 * starts as TileSet.empty.ground with meta 0.
 */
public final class MapRenderer {
    /**
     * Reseeded from the cell coordinates before each grass sprite is picked, so a given cell picks
     * the same sprite every frame.
     */
    private Random random;
    // TILE MAP
    int width;
    int height;
    /**
     * minX..maxY are the inclusive visible tile range that render recomputes each frame; the tile
     * pass and the outline pass both iterate over it.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    /**
     * Grows by 12 per second of SandboxGame.deltaTime while not in edit mode. While it is above 1,
     * animateTile steps every drawn cell once, and render then resets it to 0. At 60 frames per
     * second it gains 0.2 per frame, so a step comes roughly every fifth or sixth frame.
     */
    private float tileAnimTime;
    /**
     * Same timing as tileAnimTime, but it drives the swap of hidden tiles to their next tile in
     * animateTile.
     */
    private float liquidAnimTime;
    /**
     * Indexed [x][y], with x in 0..width-1 and y in 0..height-1.
     */
    Tile[][] tiles;        // ALL TILES ON MAP
    /**
     * For rotated tiles, the tens digit is the number of quarter turns and the ones digit is the
     * sprite frame. Values are stored through a (byte) cast, so anything outside -128..127 wraps.
     */
    private byte[][] meta;

    /**
     * When true, render does not advance the animation timers and skips locked tiles. Quartered
     * lighting is then allowed from lightingLevel 2 rather than 3.
     */
    boolean editMode = true;
    /** editMode under the name the block placer reads: true for the front layer. */
    boolean layer = true;

    /**
     * Tile of the cell being drawn. render assigns it before each drawLitTile or drawRotatedTile
     * call, and those methods and animateTile read it instead of taking it as a parameter.
     */
    private Tile currentTile;

    /**
     * One flag per chunk, set by markDirty when setTile changes a cell's tile with update on;
     * nothing in this class clears a flag.
     */
    boolean[][] dirtyChunks = new boolean[Core.chunkCols][Core.chunkRows];

    /**
     * Scratch RGB light values (x, y, z) reused for every tile to avoid allocating per draw. Each
     * draw call overwrites them, so they hold meaningful values only within that call.
     */
    private Vector3 centerLight = new Vector3();
    private Vector3 rightLight = new Vector3();
    private Vector3 upLight = new Vector3();
    private Vector3 leftLight = new Vector3();
    private Vector3 downLight = new Vector3();

    /**
     * Reads the world size from Core.worldState, so that must already be set up; layer starts
     * equal to editMode.
     */
    public MapRenderer (boolean editMode) {
        random = new Random();

        this.editMode = editMode;
        layer = editMode;

        width = Core.worldState.width;      // WORLD SIZE
        height = Core.worldState.height;

        tiles = new Tile[width][height];

        // Fills all width × height cells, so the work grows with world area.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                tiles[x][y] = TileSet.empty.ground;
            }
        }
        meta = new byte[width][height];
    }

    /**
     * In bounded-camera mode x wraps: with width 100, x = -3 becomes 97 and x = 205 becomes 5.
     * Otherwise any x outside 0..width-1 gives the out-of-bounds tile. In both modes rows 0, 1,
     * height-2 and height-1 return TileSet.empty.outOfBounds instead of the stored tile.
     */
    public final Tile getTile(int x, int y) {
        if (GameScreen.cameraBounded) {
            if (y < 2 || y >= height - 2) {
                return TileSet.empty.outOfBounds;
            }

            // Repeated add and subtract handle any offset, taking one pass per full world width
            // that x lies outside the grid.
            while (x < 0) {
                x = width + x;
            }
            while (x > width - 1) {
                x = x - width;
            }
        }
        else {
            if (x < 0 || x >= width || y < 2 || y >= height - 2) {
                return TileSet.empty.outOfBounds;
            }
        }
        return tiles[x][y];
    }


    /** getTile under the names other callers use. */
    public final Tile get(int x, int y) {
        return getTile(x, y);
    }

    public final Tile tileAt(int x, int y) {
        return getTile(x, y);
    }

    /** getMeta under the name the backdrop drawing uses. */
    final int getTileLight(int x, int y) {
        return getMeta(x, y);
    }

    /**
     * Uses the same wrapping and edge-row rule as getTile, returning TileSet.empty.outOfBoundsMeta
     * instead. The stored byte widens to int with its sign, so a value written as 200 reads back
     * as -56.
     */
    final int getMeta(int x, int y) {
        if (GameScreen.cameraBounded) {
            if (y < 2 || y >= height - 2) {
                return TileSet.empty.outOfBoundsMeta;
            }

            while (x < 0) {
                x = width + x;
            }
            while (x > width - 1) {
                x = x - width;
            }
        }
        else {
            if (x < 0 || x >= width || y < 2 || y >= height - 2) {
                return TileSet.empty.outOfBoundsMeta;
            }
        }

        return meta[x][y];
    }


    /**
     * Only x is wrapped or rejected. y indexes the arrays directly, so callers must pass
     * 0..height-1. Unlike the getters, the edge rows are writable. With cameraBounded off, an x
     * outside the grid makes the call do nothing.
     */
    public final void setTile(int x, int y, Tile type, int m, boolean update) {
        if (x < 0 || x >= width) {
            if (GameScreen.cameraBounded) {
                while (x < 0) {
                    x = width + x;
                }
                while (x > width - 1) {
                    x = x-width;
                }
            }
            else {
                return;
            }
        }

        // The tile is compared by reference. A change of meta alone, or any call with update false
        // (as animateTile makes), leaves dirtyChunks untouched.
        if (tiles[x][y] != type && update) {
            markDirty(x, y);
        }
        tiles[x][y] = type;
        meta[x][y] = (byte)m;
    }

    /**
     * Maps a cell to its chunk by proportion. With width 1000 and 10 chunk columns, x = 437 gives
     * 0.437 × 10 = 4.37, so chunk column 4. x and y must be below width and height to stay inside
     * the array.
     */
    private void markDirty(int x, int y) {
        int chunkX = (int)((((float)x / width) * dirtyChunks.length));
        int chunkY = (int)((((float)y / height) * dirtyChunks[0].length));

        dirtyChunks[chunkX][chunkY] = true;
    }

    /**
     * Two independent steps, both written with update false. When currentTile.dirty and the tile
     * timer has ticked, meta goes up by one and is reset to 0 once it passes 5, so 4 becomes 5 and
     * 5 becomes 0. When currentTile.hidden and the liquid timer has ticked, the cell becomes
     * currentTile.next with its meta kept. currentTile itself is not reassigned, so the rest of
     * this draw still uses the old tile.
     */
    private void animateTile( int x, int y) {
        if (currentTile.dirty && tileAnimTime > 1) {
            setTile(x, y, currentTile, (byte) (getMeta(x, y) + 1), false);
            if (getMeta(x, y) > 5) {
                setTile(x, y, currentTile, 0, false);
            }
        }

        if (currentTile.hidden && liquidAnimTime > 1) {
            setTile(x, y, currentTile.next, getMeta(x, y), false);
        }
    }

    /**
     * meta / 10 gives quarter turns and meta % 10 the frame: meta 23 draws frame 3 turned 180
     * degrees. Origin (8, 8) is the centre of the 16-pixel tile, so the sprite turns in place; x
     * << 4 is x × 16 pixels.
     */
    private void drawRotatedTile(SpriteBatch batch, Color baseColor, int x, int y) {
        animateTile(x, y);

        int angle = 90 * (getMeta(x, y) / 10);

        // Simple rendering skips all light lookups and draws with whatever color the batch already
        // has.
        if (Settings.current.simpleRendering) {
            batch.draw(Assets.instance.tileRegions[currentTile.cost][getMeta(x, y) % 10], (x << 4), (y << 4), 8, 8, 16, 16, 1, 1, angle);
            return;
        }

        centerLight.set(GameUtils.getTileLight(x, y));

        // true when the tile is drawn as four separately lit quarters
        boolean blendLighting = false;

        // Neighbour light is fetched only at lightingLevel 3 and up, or 2 and up in edit mode, and
        // only when the cell in Core.worldState.mapRenderer lacks hasCooldown. Otherwise
        // blendLighting stays false and one tinted sprite is drawn.
        if (Settings.current.lightingLevel > 1 && (editMode || Settings.current.lightingLevel >= 3) && !Core.worldState.mapRenderer.getTile(x, y).hasCooldown) {
            rightLight.set(GameUtils.getTileLight(x + 1, y));
            upLight.set(GameUtils.getTileLight(x, y + 1));
            leftLight.set(GameUtils.getTileLight(x - 1, y));
            downLight.set(GameUtils.getTileLight(x, y - 1));

            // Red (x) is tested first. Green and blue are tested only while the result is still
            // false and smoothLighting is on, so the first channel that isNear accepts decides.
            if (Settings.current.lightingLevel > 1) {
                blendLighting = GameUtils.isNear(centerLight.x, leftLight.x, rightLight.x, upLight.x, downLight.x);
            }

            if (!blendLighting && Settings.current.smoothLighting) {
                blendLighting = GameUtils.isNear(centerLight.y, leftLight.y, rightLight.y, upLight.y, downLight.y);
            }

            if (!blendLighting && Settings.current.smoothLighting) {
                blendLighting = GameUtils.isNear(centerLight.z, leftLight.z, rightLight.z, upLight.z, downLight.z);
            }
        }

        // Draws the tile as four 8×8 quarters. xx/yy pick the source quarter; xxAjusted/yyAjusted
        // pick where it lands and which neighbours light it, so the lighting follows the rotation.
        if (blendLighting) {
            for (int xx = 0; xx < 2; xx++) {
                for (int yy = 0; yy < 2; yy++) {

                    int xxAjusted = xx;
                    int yyAjusted = yy;

                    // Quarter mapping as (xx,yy) to (adjusted). For 180, both indices flip. For
                    // 90: (0,0)→(0,1), (0,1)→(1,1), (1,1)→(1,0), (1,0)→(0,0). For 270:
                    // (0,0)→(1,0), (0,1)→(0,0), (1,1)→(0,1), (1,0)→(1,1). Other angles, from meta
                    // 40 and up, keep the unrotated placement.
                    if (angle != 0) {
                        if (angle == 180) {
                            xxAjusted = (xx == 0 ? 1 : 0);
                            yyAjusted = (yy == 0 ? 1 : 0);
                        }
                        else if (angle == 90) {
                            if (xx != 0) {
                                if (yy == 1) {
                                    yyAjusted = 0;
                                }
                                else {
                                    xxAjusted = 0;
                                }
                            }
                            else {
                                if (yy != 0) {
                                    xxAjusted = 1;
                                }
                                else {
                                    yyAjusted = 1;
                                }
                            }
                        }
                        else if (angle == 270) {
                            if (xx == 0) {
                                if (yy == 0) {
                                    xxAjusted = 1;
                                }
                                else {
                                    yyAjusted = 0;
                                }
                            }
                            else {
                                if (yy == 1) {
                                    xxAjusted = 0;
                                }
                                else {
                                    yyAjusted = 1;
                                }
                            }
                        }
                    }

                    // Column 0 takes its horizontal light from the left neighbour and column 1
                    // from the right. Row 0 is drawn 8 pixels up (1 - yyAjusted), so it takes the
                    // upper neighbour's light and row 1 the lower.
                    Vector3 xLight = this.leftLight;
                    if (xxAjusted == 1) {
                        xLight = rightLight;
                    }

                    Vector3 yLight = this.upLight;
                    if (yyAjusted == 1) {
                        yLight = downLight;
                    }

                    // Each channel is (2 × centre + side + vertical) / 4 times the base color. For
                    // example, red 1.0 centre, 0.2 left and 0.6 up gives (2 + 0.2 + 0.6) / 4 = 0.7
                    // for the upper-left quarter.
                    Vector3 blendColor = new Vector3();
                    blendColor.add(centerLight);
                    blendColor.add(centerLight);
                    blendColor.add(xLight);
                    blendColor.add(yLight);

                    batch.setColor( (blendColor.x / 4) * baseColor.r, (blendColor.y / 4) * baseColor.g, (blendColor.z / 4) * baseColor.b, 1);

                    // In quarterTiles, frames sit in a grid three columns wide with 10-pixel
                    // cells, each quarter 4 pixels apart. For example, frame 5 is column 2, row 1,
                    // so quarter (1,0) reads from offset + 24 across and offset + 10 down. That
                    // 4×4 source is drawn at 8×8 and turned about its own centre.
                    int atlasX = Assets.instance.tileAtlasOffsets[currentTile.cost].atlasX + ((getMeta(x, y) % 10) % 3) * 10 + 4 * xx;
                    int atlasY = Assets.instance.tileAtlasOffsets[currentTile.cost].atlasY + ((getMeta(x, y) % 10) / 3) * 10 + 4 * yy;

                    batch.draw(Assets.instance.quarterTiles, (x << 4) + 8 * xxAjusted, (y << 4) + 8 * (1 - yyAjusted), 4, 4, 8, 8, 1, 1, angle, atlasX, atlasY, 4, 4, false, false);

                    if (!(Math.abs(xLight.x - centerLight.x) < .05f) && Math.abs(yLight.x - centerLight.x) < .05f && Settings.current.smoothLighting && (Math.abs(xLight.y - centerLight.y) < .05f || Math.abs(yLight.y - centerLight.y) < .05f)) {
                        if (!(Math.abs(xLight.z - centerLight.z) < .05f)) {
                            float z = yLight.z;
                            float z2 = centerLight.z;
                        }
                    }
                }
            }
        }
        else {
            // Reached when the lighting condition fails or no channel qualified: one sprite tinted
            // by the centre light only.
            batch.setColor(centerLight.x * baseColor.r, centerLight.y * baseColor.g, centerLight.z * baseColor.b, 1);
            batch.draw(Assets.instance.tileRegions[currentTile.cost][getMeta(x, y) % 10], (x << 4), (y << 4), 8, 8, 16, 16, 1, 1, angle);
        }
    }

    /**
     * Same lighting scheme as drawRotatedTile but never rotated. Here the whole meta value indexes
     * tileRegions, and the quarter path lays frames out nine columns wide.
     */
    private void drawLitTile(SpriteBatch batch, Color baseColor, int x, int y) {
        animateTile(x, y);

        if (Settings.current.simpleRendering) {
            // Draws at 16×16 with no tint change and no rotation.
            batch.draw(Assets.instance.tileRegions[currentTile.cost][getMeta(x, y)], (x << 4), (y << 4), 16, 16);
            return;
        }

        centerLight.set(GameUtils.getTileLight(x, y));

        // true when the tile is drawn as four separately lit quarters
        boolean blendLighting = false;

        if (Settings.current.lightingLevel > 1 && (editMode || Settings.current.lightingLevel >= 3) && !Core.worldState.mapRenderer.getTile(x, y).hasCooldown) {
            rightLight.set(GameUtils.getTileLight(x + 1, y));
            upLight.set(GameUtils.getTileLight(x, y + 1));
            leftLight.set(GameUtils.getTileLight(x - 1, y));
            downLight.set(GameUtils.getTileLight(x, y - 1));

            if (Settings.current.lightingLevel > 1) {
                blendLighting = GameUtils.isNear(centerLight.x, leftLight.x, rightLight.x, upLight.x, downLight.x);
            }

            if (!blendLighting && Settings.current.smoothLighting) {
                blendLighting = GameUtils.isNear(centerLight.y, leftLight.y, rightLight.y, upLight.y, downLight.y);
            }

            if (!blendLighting && Settings.current.smoothLighting) {
                blendLighting = GameUtils.isNear(centerLight.z, leftLight.z, rightLight.z, upLight.z, downLight.z);
            }

            // Unblended lit case: one sprite tinted by the centre light, drawn through the
            // origin/rotation overload with angle 0.
            if (!blendLighting) {
                batch.setColor(centerLight.x * baseColor.r, centerLight.y * baseColor.g, centerLight.z * baseColor.b, 1);
                batch.draw(Assets.instance.tileRegions[currentTile.cost][getMeta(x, y)], (x << 4), (y << 4), 8, 8, 16, 16, 1, 1, 0);
                return;
            }
        }

        // Without rotation, each quarter keeps its own position. For example, meta 11 is column 2,
        // row 1 (11 % 9, 11 / 9), so atlasX = offset + 20 + 4 × xx and atlasY = offset + 10 + 4 ×
        // yy.
        if (blendLighting) {
            for (int xx = 0; xx < 2; xx++) {
                for (int yy = 0; yy < 2; yy++) {

                    int xxAjusted = xx;
                    int yyAjusted = yy;

                    Vector3 xLight = this.leftLight;
                    if (xxAjusted == 1) {
                        xLight = rightLight;
                    }

                    Vector3 yLight = this.upLight;
                    if (yyAjusted == 1) {
                        yLight = downLight;
                    }

                    Vector3 blendColor = new Vector3();
                    blendColor.add(centerLight);
                    blendColor.add(centerLight);
                    blendColor.add(xLight);
                    blendColor.add(yLight);

                    batch.setColor( (blendColor.x / 4) * baseColor.r, (blendColor.y / 4) * baseColor.g, (blendColor.z / 4) * baseColor.b, 1);

                    int atlasX = Assets.instance.tileAtlasOffsets[currentTile.cost].atlasX + ((getMeta(x, y) % 9) * 10) + 4 * xx;
                    int atlasY = Assets.instance.tileAtlasOffsets[currentTile.cost].atlasY + ((getMeta(x, y) / 9) * 10) + 4 * yy;

                    batch.draw(Assets.instance.quarterTiles, (x << 4) + 8 * xxAjusted, (y << 4) + 8 * (1 - yyAjusted), 4, 4, 8, 8, 1, 1, 0, atlasX, atlasY, 4, 4, false, false);

                    if (!(Math.abs(xLight.x - centerLight.x) < .05f) && Math.abs(yLight.x - centerLight.x) < .05f && Settings.current.smoothLighting && (Math.abs(xLight.y - centerLight.y) < .05f || Math.abs(yLight.y - centerLight.y) < .05f)) {
                        if (!(Math.abs(xLight.z - centerLight.z) < .05f)) {
                            float z = yLight.z;
                            float z2 = centerLight.z;
                        }
                    }
                }
            }
        }
        else {
            // Reached only when the neighbour-lighting condition above was false, since the
            // blended-false case already returned.
            batch.setColor(centerLight.x * baseColor.r, centerLight.y * baseColor.g, centerLight.z * baseColor.b, 1);
            batch.draw(Assets.instance.tileRegions[currentTile.cost][getMeta(x, y)], (x << 4), (y << 4), 16, 16);
        }
    }

    /**
     * The visible range adds a 32-pixel (two-tile) margin per side. With the camera at x = 800,
     * zoom 1 and a 640-wide viewport, minX = (800 - 320 - 32) / 16 = 28 and maxX = (800 + 320 +
     * 32) / 16 = 72. The int cast truncates toward zero.
     */
    public final void render(SpriteBatch batch) {
        float w = GameScreen.camera.viewportWidth;
        float h = GameScreen.camera.viewportHeight;

        minX = (int) (((GameScreen.camera.position.x - ((GameScreen.camera.zoom * w) / 2) - 32)) / 16);
        minY = (int) (((GameScreen.camera.position.y - ((GameScreen.camera.zoom * h) / 2) - 32)) / 16);
        maxX = (int) (((GameScreen.camera.position.x + ((GameScreen.camera.zoom * w) / 2) + 32)) / 16);
        maxY = (int) (((GameScreen.camera.position.y + ((GameScreen.camera.zoom * h) / 2) + 32)) / 16);

        // With a bounded camera, x may stay negative or past width, because getTile and getMeta
        // wrap it. y is clamped to 1..height-2 in both modes, and getTile still returns the
        // out-of-bounds tile for rows 1 and height-2.
        if (!GameScreen.cameraBounded) {
            if (this.minX < 0)                 this.minX = 0;
            if (this.maxX > this.width - 1)    this.maxX = this.width - 1;
        }
        if (this.minY <= 0)                this.minY = 1;
        if (this.maxY > this.height-2)    this.maxY = this.height-2;

        // The batch's starting color, used as the tint multiplier and restored after each tinted
        // or white draw.
        Color baseColor = batch.getColor();

        // The timers of the renderer in Core.worldState.mapRenderer are advanced here too, since
        // its draw methods run below for locked tiles and their animateTile checks its own timers.
        if (!editMode) {
            tileAnimTime += SandboxGame.deltaTime * 12;
            liquidAnimTime += SandboxGame.deltaTime * 12;

            Core.worldState.mapRenderer.tileAnimTime += SandboxGame.deltaTime * 12;
            Core.worldState.mapRenderer.liquidAnimTime += SandboxGame.deltaTime * 12;
        }

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                currentTile = getTile(x, y);

                // Ground cells are never drawn, and in edit mode locked tiles are skipped. Outside
                // edit mode a cell is drawn only when GameUtils.isBlockedTile rejects the world
                // renderer's cell, or that cell is selected.
                if (currentTile != TileSet.empty.ground
                        && (editMode || !GameUtils.isBlockedTile(Core.worldState.mapRenderer.getTile(x, y), Core.worldState.mapRenderer.getMeta(x, y)) || Core.worldState.mapRenderer.getTile(x, y).selected)
                        && (!editMode || !currentTile.locked)) {

                    // consumed tiles use the unrotated path; all others read rotation from meta.
                    if (currentTile.consumed) {
                        drawLitTile(batch, baseColor, x, y);
                    }
                    else {
                        drawRotatedTile(batch, baseColor, x, y);
                    }
                }

                // RENDER LOCKED TILES OF THE WORLD'S MAP RENDERER
                if (!editMode && Core.worldState.mapRenderer.getTile(x, y).locked) {
                    // That renderer's draw methods read its own currentTile, so it must be
                    // assigned first. The draw uses white so this renderer's base color does not
                    // tint it, and the batch color is restored afterwards.
                    Core.worldState.mapRenderer.currentTile = Core.worldState.mapRenderer.getTile(x, y);

                    batch.setColor(Color.WHITE);

                    if (Core.worldState.mapRenderer.currentTile.consumed) {
                        Core.worldState.mapRenderer.drawLitTile(batch, Color.WHITE, x, y);
                    }
                    else {
                        Core.worldState.mapRenderer.drawRotatedTile(batch, Color.WHITE, x, y);
                    }

                    batch.setColor(baseColor);
                }
            }
        }

        // Reset only after the whole pass, so every visible cell sees the same animation tick in
        // this frame.
        if (tileAnimTime > 1) {
            tileAnimTime = 0;
        }

        if (liquidAnimTime > 1) {
            liquidAnimTime = 0;
        }

        // A second pass over the same range, so outlines, grass and edges land on top of every
        // tile.
        if (Settings.current.drawOutlines) {
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    // OUTLINES
                    if (!editMode) {

                        Tile centerTile = Core.worldState.mapRenderer.getTile(x, y);

                        // Outlines are drawn only for a cell with nonzero cost and no hasCooldown
                        // that is selected in neither the world renderer nor the tile map.
                        if (centerTile.cost != 0 && (!centerTile.hasCooldown) && (!centerTile.selected && !Core.worldState.tileMap.getTile(x, y).selected)) {

                            Tile leftTile = Core.worldState.mapRenderer.getTile((x - 1), y);
                            Tile rightTile = Core.worldState.mapRenderer.getTile((x + 1), y);
                            Tile topTile = Core.worldState.mapRenderer.getTile(x, (y + 1));
                            Tile bottomTile = Core.worldState.mapRenderer.getTile(x, (y - 1));

                            // Below surfaceY, a side gets an outline where that neighbour is
                            // selected in the world renderer. From surfaceY up, the neighbour must
                            // also be unselected in Core.worldState.tileMap. Each of the 16 side
                            // combinations picks one sprite, or none when no side qualifies.
                            // Sprites reaching left or down start 8 pixels earlier, and region
                            // sizes are doubled.
                            if (y < Core.worldState.surfaceY) {
                                if (leftTile.selected) {
                                    if (rightTile.selected) {
                                        if (topTile.selected) {
                                            if (bottomTile.selected) {
                                                batch.draw(Assets.instance.edgeAll, (x << 4) - 8, (y << 4) - 8, Assets.instance.edgeAll.getRegionWidth() << 1, Assets.instance.edgeAll.getRegionHeight() << 1);
                                            }
                                            else {
                                                batch.draw(Assets.instance.edgeLRU, (x<<4)-8, (y<<4), Assets.instance.edgeLRU.getRegionWidth()<<1, Assets.instance.edgeLRU.getRegionHeight()<<1);		    	// ALL BUT BOTTOM OUTLINE
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected){
                                                batch.draw(Assets.instance.edgeLRD, (x<<4)-8, (y<<4)-8, Assets.instance.edgeLRD.getRegionWidth()<<1, Assets.instance.edgeLRD.getRegionHeight()<<1);	    	// ALL BUT TOP OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeLR, (x<<4)-8, (y<<4), Assets.instance.edgeLR.getRegionWidth()<<1, Assets.instance.edgeLR.getRegionHeight()<<1);	    		// LEFT + RIGHT OUTLINE
                                            }
                                        }
                                    }
                                    else{
                                        if(topTile.selected){
                                            if(bottomTile.selected){
                                                batch.draw(Assets.instance.edgeLUD, (x<<4)-8, (y<<4)-8, Assets.instance.edgeLUD.getRegionWidth()<<1, Assets.instance.edgeLUD.getRegionHeight()<<1);		    // ALL BUT RIGHT OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeLU, (x<<4)-8, (y<<4), Assets.instance.edgeLU.getRegionWidth()<<1, Assets.instance.edgeLU.getRegionHeight()<<1);			// LEFT + TOP OUTLINE
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected){
                                                batch.draw(Assets.instance.edgeLD, (x<<4)-8, (y<<4)-8, Assets.instance.edgeLD.getRegionWidth()<<1, Assets.instance.edgeLD.getRegionHeight()<<1);			// LEFT + BOTTOM OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeL, (x<<4)-8, (y<<4), Assets.instance.edgeL.getRegionWidth()<<1, Assets.instance.edgeL.getRegionHeight()<<1);				    // LEFT OUTLINE ONLY
                                            }
                                        }
                                    }
                                }
                                else{
                                    if(rightTile.selected){
                                        if(topTile.selected){
                                            if(bottomTile.selected){
                                                batch.draw(Assets.instance.edgeRUD, (x<<4), (y<<4)-8, Assets.instance.edgeRUD.getRegionWidth()<<1, Assets.instance.edgeRUD.getRegionHeight()<<1);	    // ALL BUT LEFT OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeRU, (x<<4), (y<<4), Assets.instance.edgeRU.getRegionWidth()<<1, Assets.instance.edgeRU.getRegionHeight()<<1);			// RIGHT + TOP OUTLINE
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected){
                                                batch.draw(Assets.instance.edgeRD, (x<<4), (y<<4)-8, Assets.instance.edgeRD.getRegionWidth()<<1, Assets.instance.edgeRD.getRegionHeight()<<1);			// RIGHT + BOTTOM OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeR, (x<<4), (y<<4), Assets.instance.edgeR.getRegionWidth()<<1, Assets.instance.edgeR.getRegionHeight()<<1);				// RIGHT OUTLINE ONLY
                                            }
                                        }
                                    }
                                    else{
                                        if(topTile.selected){
                                            if(bottomTile.selected) {
                                                batch.draw(Assets.instance.edgeUD, (x << 4), (y << 4) - 8, Assets.instance.edgeUD.getRegionWidth() << 1, Assets.instance.edgeUD.getRegionHeight() << 1);    // TOP + BOTTOM OUTLINE
                                            }
                                            else {
                                                batch.draw(Assets.instance.edgeU, (x << 4), (y << 4), Assets.instance.edgeU.getRegionWidth() << 1, Assets.instance.edgeU.getRegionHeight() << 1);                // TOP OUTLINE ONLY
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected) {
                                                batch.draw(Assets.instance.edgeD, (x << 4), (y << 4) - 8, Assets.instance.edgeD.getRegionWidth() << 1, Assets.instance.edgeD.getRegionHeight() << 1);    	// BOTTOM OUTLINE ONLY
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                // Tile-map neighbours, used below to drop sides where the cell is
                                // already selected there.
                                Tile lt = Core.worldState.tileMap.getTile((x - 1), y);
                                Tile rt = Core.worldState.tileMap.getTile((x + 1), y);
                                Tile tt = Core.worldState.tileMap.getTile(x, (y + 1));
                                Tile bt = Core.worldState.tileMap.getTile(x, (y - 1));

                                if (leftTile.selected && !lt.selected) {
                                    if (rightTile.selected && !rt.selected) {
                                        if(topTile.selected && !tt.selected) {
                                            if(bottomTile.selected && !bt.selected) {
                                                batch.draw(Assets.instance.edgeAll, (x << 4) - 8, (y << 4) - 8, Assets.instance.edgeAll.getRegionWidth() << 1, Assets.instance.edgeAll.getRegionHeight() << 1);
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeLRU, (x<<4)-8, (y<<4), Assets.instance.edgeLRU.getRegionWidth()<<1, Assets.instance.edgeLRU.getRegionHeight()<<1);		    	// ALL BUT BOTTOM OUTLINE
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected && !bt.selected){
                                                batch.draw(Assets.instance.edgeLRD, (x<<4)-8, (y<<4)-8, Assets.instance.edgeLRD.getRegionWidth()<<1, Assets.instance.edgeLRD.getRegionHeight()<<1);	    	// ALL BUT TOP OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeLR, (x<<4)-8, (y<<4), Assets.instance.edgeLR.getRegionWidth()<<1, Assets.instance.edgeLR.getRegionHeight()<<1);	    		// LEFT + RIGHT OUTLINE
                                            }
                                        }
                                    }
                                    else{
                                        if(topTile.selected && !tt.selected){
                                            if(bottomTile.selected && !bt.selected){
                                                batch.draw(Assets.instance.edgeLUD, (x<<4)-8, (y<<4)-8, Assets.instance.edgeLUD.getRegionWidth()<<1, Assets.instance.edgeLUD.getRegionHeight()<<1);		    // ALL BUT RIGHT OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeLU, (x<<4)-8, (y<<4), Assets.instance.edgeLU.getRegionWidth()<<1, Assets.instance.edgeLU.getRegionHeight()<<1);			// LEFT + TOP OUTLINE
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected && !bt.selected){
                                                batch.draw(Assets.instance.edgeLD, (x<<4)-8, (y<<4)-8, Assets.instance.edgeLD.getRegionWidth()<<1, Assets.instance.edgeLD.getRegionHeight()<<1);			// LEFT + BOTTOM OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeL, (x<<4)-8, (y<<4), Assets.instance.edgeL.getRegionWidth()<<1, Assets.instance.edgeL.getRegionHeight()<<1);				    // LEFT OUTLINE ONLY
                                            }
                                        }
                                    }
                                }
                                else{
                                    if(rightTile.selected && !rt.selected){
                                        if(topTile.selected && !tt.selected){
                                            if(bottomTile.selected && !bt.selected){
                                                batch.draw(Assets.instance.edgeRUD, (x<<4), (y<<4)-8, Assets.instance.edgeRUD.getRegionWidth()<<1, Assets.instance.edgeRUD.getRegionHeight()<<1);	    // ALL BUT LEFT OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeRU, (x<<4), (y<<4), Assets.instance.edgeRU.getRegionWidth()<<1, Assets.instance.edgeRU.getRegionHeight()<<1);			// RIGHT + TOP OUTLINE
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected && !bt.selected){
                                                batch.draw(Assets.instance.edgeRD, (x<<4), (y<<4)-8, Assets.instance.edgeRD.getRegionWidth()<<1, Assets.instance.edgeRD.getRegionHeight()<<1);			// RIGHT + BOTTOM OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeR, (x<<4), (y<<4), Assets.instance.edgeR.getRegionWidth()<<1, Assets.instance.edgeR.getRegionHeight()<<1);				// RIGHT OUTLINE ONLY
                                            }
                                        }
                                    }
                                    else{
                                        if(topTile.selected && !tt.selected){
                                            if(bottomTile.selected && !bt.selected){
                                                batch.draw(Assets.instance.edgeUD, (x<<4), (y << 4) - 8, Assets.instance.edgeUD.getRegionWidth() << 1, Assets.instance.edgeUD.getRegionHeight() << 1);	   // TOP + BOTTOM OUTLINE
                                            }
                                            else{
                                                batch.draw(Assets.instance.edgeU, (x << 4), (y << 4), Assets.instance.edgeU.getRegionWidth() << 1, Assets.instance.edgeU.getRegionHeight() << 1);                // TOP OUTLINE ONLY
                                            }
                                        }
                                        else{
                                            if(bottomTile.selected && !bt.selected){
                                                batch.draw(Assets.instance.edgeD, (x << 4), (y << 4) - 8, Assets.instance.edgeD.getRegionWidth() << 1, Assets.instance.edgeD.getRegionHeight() << 1);	    // BOTTOM OUTLINE ONLY
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Edge strips follow the same visibility rule used for drawing the tile in
                        // the first pass.
                        if (!GameUtils.isBlockedTile(Core.worldState.mapRenderer.getTile(x, y), Core.worldState.mapRenderer.getMeta(x, y)) || Core.worldState.mapRenderer.getTile(x, y).selected) {
                            drawEdges(batch, baseColor, x, y);
                        }
                    }
                    else {
                        // In edit mode, a grass sprite goes on a decoration cell above surfaceY -
                        // 10 whose upper neighbour's tile is not enabled. The seed (wrapped x × 2)
                        // + y fixes the choice per cell: x = 5, y = 40 seeds 50.
                        if (y > Core.worldState.surfaceY - 10 && TileSet.empty.decoration == Core.worldState.mapRenderer.getTile(x, y) && !Core.worldState.mapRenderer.getTile(x, y + 1).enabled) {
                            random.setSeed((GameUtils.wrapTileX(x) << 1) + (y));
                            if (!Settings.current.simpleRendering) {
                                centerLight.set(GameUtils.getTileLight(x, y));
                                batch.setColor(centerLight.x * baseColor.r, centerLight.y * baseColor.g, centerLight.z * baseColor.b, 1);
                            }
                            // advances the seeded generator once before the sprite is picked
                            random.nextInt(4);
                            // Drawn 16×32, two tiles tall, so the grass reaches into the cell
                            // above.
                            batch.draw(Assets.instance.grassSprites[random.nextInt(4)], x << 4, y << 4, 16, 32);
                            batch.setColor(baseColor);
                        }
                        // In edit mode edge strips are drawn for every visible cell, with no
                        // blocked or selected check.
                        drawEdges(batch, baseColor, x, y);
                    }
                }
            }
        }
    }

    /**
     * Works on each tile's base. A side gets a strip when that neighbour's base differs, is
     * neither flagged nor checked, and has a larger maxValue. tile.score picks the strip sprite.
     * Right and top strips start 14 pixels in and are 4 wide, reaching 2 pixels into the
     * neighbour. Left and bottom use a negative size from 2 pixels in, drawing the same sprite
     * mirrored across the tile border.
     */
    private void drawEdges(SpriteBatch batch, Color baseColor, int x, int y) {
        Tile tile = getTile(x, y).base;

        if (tile.ready) {
            Tile right = getTile(x + 1, y).base;
            Tile left = getTile(x - 1, y).base;
            Tile top = getTile(x, y + 1).base;
            Tile bottom = getTile(x, y - 1).base;

            boolean drawR = ((right != tile) && !right.flagged && !right.checked && tile.maxValue < right.maxValue) ? true : false;
            boolean drawL = ((left != tile) && !left.flagged && !left.checked && tile.maxValue < left.maxValue) ? true : false;
            boolean drawT = ((top != tile) && !top.flagged && !top.checked && tile.maxValue < top.maxValue) ? true : false;
            boolean drawB = ((bottom != tile) && !bottom.flagged && !bottom.checked && tile.maxValue < bottom.maxValue) ? true : false;

            // The batch is tinted only when at least one strip will be drawn, and the later block
            // restores it under the same condition, so cells with no strips leave the color
            // untouched.
            if (!Settings.current.simpleRendering) {
                if (drawR || drawL || drawT || drawB) {
                    centerLight.set(GameUtils.getTileLight(x, y));
                    batch.setColor(centerLight.x * baseColor.r, centerLight.y * baseColor.g, centerLight.z * baseColor.b, 1);
                }
            }

            if (drawR) {
                batch.draw(Assets.instance.verticalEdges[tile.score], (x << 4) + 14, y << 4, 4, 16);
            }
            if (drawL) {
                batch.draw(Assets.instance.verticalEdges[tile.score], (x << 4) + 2, y << 4, -4, 16);
            }
            if (drawT) {
                batch.draw(Assets.instance.horizontalEdges[tile.score], x << 4, (y << 4) + 14, 16, 4);
            }
            if (drawB) {
                batch.draw(Assets.instance.horizontalEdges[tile.score], x << 4, (y << 4) + 2, 16, -4);
            }

            if (!Settings.current.simpleRendering) {
                if (drawR || drawL || drawT || drawB) {
                    batch.setColor(baseColor);
                }
            }
        }
    }
}
