/*
 * Spawns tree entities and files each one both in a flat list and in a coarse grid of 100-unit
 * buckets over the world, so trees can be looked up by cell. The constructor cuts the sprite
 * sheets into frames once, and the same arrays are handed to every tree. Assets.instance and
 * GameScreen.entityManager must be ready before an instance is built.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

public final class EntityGrid {
    public java.util.List[][] cells;
    public int cellSize = 100;
    public List entities;
    private TextureRegion baseRegion;
    private TextureRegion[] frameA, frameB, frameC, frameD;

    public EntityGrid() {
        // Integer division, so a world 1050 wide gives 10 columns of cells.
        cells = new java.util.ArrayList[WorldConfig.size.width / cellSize][WorldConfig.size.height / cellSize];

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                cells[i][j] = new java.util.ArrayList();
            }
        }

        entities = new java.util.ArrayList();
        // Takes the first row of the sheet cut into four equal frames. sheetD below is kept whole
        // as a single frame.
        frameA = new TextureRegion(Assets.instance.sheetA).split(Assets.instance.sheetA.getRegionWidth() / 4, Assets.instance.sheetA.getRegionHeight())[0];
        frameB = new TextureRegion(Assets.instance.sheetB).split(Assets.instance.sheetB.getRegionWidth() / 4, Assets.instance.sheetB.getRegionHeight())[0];
        frameC = new TextureRegion(Assets.instance.sheetC).split(Assets.instance.sheetC.getRegionWidth() / 4, Assets.instance.sheetC.getRegionHeight())[0];
        frameD = new TextureRegion(Assets.instance.sheetD).split(Assets.instance.sheetD.getRegionWidth(), Assets.instance.sheetD.getRegionHeight())[0];
        baseRegion = GameScreen.entityManager.getRegion(TextureKeys.instance.tree);
    }

    public final void spawn(int col, int row, int x, float scale) {
        // Columns wrap around the world horizontally, rows are clamped
        if (col >= WorldConfig.size.width) col -= WorldConfig.size.width;
        if (col < 0) col = WorldConfig.size.width + col;
        if (row < 0) row = 0;
        if (row >= WorldConfig.size.height) row = WorldConfig.size.height - 1;
        Tree entity = new Tree(col, row, baseRegion, frameA, frameB, frameC, frameD, x, scale);
        entity.placeAt(col, row);
        entities.size();
        entity.occupantType = TileMap.treeType;
        entity.markSolidTiles();
        // The bucket comes from the wrapped and clamped position. For example, col 250, row 130
        // goes to cell [2][1]. A strip left over past the last whole cell wraps into the first.
        cells[col / cellSize % cells.length][row / cellSize % cells[0].length].add(entity);
        entities.add(entity);
    }
}
