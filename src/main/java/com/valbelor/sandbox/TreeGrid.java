package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Each spawned tree is kept in the flat effects list and also in one cellSize-square cell of grid.
 */
public final class TreeGrid {
    public List<Tree> effects;
    public List<Tree>[][] grid;
    public int cellSize = 100;
    private TextureRegion texture;
    private TextureRegion[] firstFrames;
    private TextureRegion[] secondFrames;
    private TextureRegion[] thirdFrames;
    private TextureRegion[] singleFrame;

    public TreeGrid() {
        // Integer division drops the remainder, so a 1050-wide world gives 10 columns.
        grid = new ArrayList[Core.worldState.width / cellSize][Core.worldState.height / cellSize];
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                grid[i][j] = new ArrayList<>();
            }
        }
        effects = new ArrayList<>();
        // The first three sheets are each one row of four equal-width frames. The fourth sheet is
        // taken whole as a single frame.
        firstFrames = new TextureRegion(Assets.instance.firstSheet).split(Assets.instance.firstSheet.getRegionWidth() / 4, Assets.instance.firstSheet.getRegionHeight())[0];
        secondFrames = new TextureRegion(Assets.instance.secondSheet).split(Assets.instance.secondSheet.getRegionWidth() / 4, Assets.instance.secondSheet.getRegionHeight())[0];
        thirdFrames = new TextureRegion(Assets.instance.thirdSheet).split(Assets.instance.thirdSheet.getRegionWidth() / 4, Assets.instance.thirdSheet.getRegionHeight())[0];
        singleFrame = new TextureRegion(Assets.instance.fourthSheet).split(Assets.instance.fourthSheet.getRegionWidth(), Assets.instance.fourthSheet.getRegionHeight())[0];
        texture = GameScreen.entityManager.getRegion(TextureKeys.instance.tree);
    }
    public final void spawn(int x, int y, int variant, float scale) {
        // wrap horizontally around the world, clamp vertically
        if (x >= Core.worldState.width) x -= Core.worldState.width;
        if (x < 0) x = Core.worldState.width + x;
        if (y < 0) y = 0;
        if (y >= Core.worldState.height) y = Core.worldState.height - 1;
        Tree tree = new Tree(x, y, texture, firstFrames, secondFrames, thirdFrames, singleFrame, variant, scale);
        tree.placeAt(x, y);
        tree.occupantType = TileMap.treeType;
        tree.markSolidTiles();
        // The cell is found by integer division, so x = 250 lands in column 2. A strip left over
        // past the last whole cell wraps into the first, as the draw pass reads it.
        grid[x / cellSize % grid.length][y / cellSize % grid[0].length].add(tree);
        effects.add(tree);
    }

    // Planting a sapling (seed 0 picks a random shape) uses this name
    public final void plant(int x, int y, int seed, float growDelay) {
        spawn(x, y, seed, growDelay);
    }
}
