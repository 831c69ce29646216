/*
 * Files BlockEntity objects in a grid of buckets, each covering 100 by 100 tiles, plus a flat
 * list; spawnObject wraps or clamps the tile position, builds and initializes the entity, and adds
 * it to both.
 */
package com.valbelor.sandbox;

import java.util.ArrayList;
import java.util.List;

public final class SpatialGrid {

	public List<BlockEntity>[][] cells;
	public List<BlockEntity> allObjects;
	
	public int cellSize = 100;
	
	public SpatialGrid() {
		cells = new ArrayList[Level.current.width/cellSize][Level.current.height/cellSize];
		
		for (int i=0;i<cells.length;i++) {
			for (int v=0;v<cells[0].length;v++) {
				cells[i][v] = new ArrayList<BlockEntity>();
			}
		}
		
		allObjects = new ArrayList<BlockEntity>();
	}
	
	/**
	 * Takes tile coordinates, not pixels.
	 */
	public final void spawnObject(int x, int y, int blockId, int[] itemIds, int[] itemCounts, boolean flipped) {
		if (x >= Level.current.width)
			x -= Level.current.width;
		if (x < 0)
			x = Level.current.width + x;
		if (y < 0)
			y = 0;
		if (y >= Level.current.height)
			y = Level.current.height - 1;
	
		BlockEntity newObject = new BlockEntity(x, y, blockId);
		
		newObject.occupantType = TileMap.furnitureType;
		
		// The item arrays are kept only for multi-part entities and otherwise ignored.
		if (newObject.isMultiPart) {
			newObject.timers = itemIds;
			newObject.cooldowns = itemCounts;
		}
	
		newObject.flipped = flipped;
		
		// Called after flipped and the arrays are set.
		newObject.init();
		
		// The modulo sends a leftover strip past the last whole bucket into the first one.
		cells[x/cellSize%cells.length][y/cellSize%cells[0].length].add(newObject);
		allObjects.add(newObject);
	}
}
