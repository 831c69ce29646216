/*
 * Keeps dropped world items in a grid of buckets, each covering 100 by 100 tiles, alongside a flat
 * list of every item. createObject builds an item with its frame from the tile or item sheet, and
 * addObject wraps or clamps its position and files it in the matching bucket. Each frame,
 * updateAndDraw visits the three-by-three block of buckets around the camera, wrapping indexes at
 * the grid edges. It draws their items, drops expired ones from both the bucket and the list, then
 * moves items that have left their bucket. Level.current must be set before construction, since
 * the grid size comes from it.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public final class DropManager {

	private List objects;
	/**
	 * Columns by rows of buckets, sized with integer division; a level 4250 tiles wide gives 42
	 * columns.
	 */
	private List[][] cells;
	private TextureRegion tileSheet, itemSheet;
	private TextureRegion[][] tileFrames, itemFrames;
	/**
	 * Measured in tiles, not pixels.
	 */
	private int cellSize = 100;

	public DropManager() {
		tileSheet = new TextureRegion(Assets.instance.tileSheet);
		itemSheet = new TextureRegion(Assets.instance.itemSheet);
		// Cuts each sheet into 2 rows of 32 frames, indexed [row][column].
		tileFrames = tileSheet.split(tileSheet.getRegionWidth() / 32, tileSheet.getRegionHeight() / 2);
		itemFrames = itemSheet.split(itemSheet.getRegionWidth() / 32, itemSheet.getRegionHeight() / 2);
		cells = new ArrayList[Level.current.width/cellSize][Level.current.height/cellSize];
		
		for (int i=0;i<cells.length;i++) {
			for (int v=0;v<cells[0].length;v++) {
				cells[i][v] = new ArrayList<WorldItem>();
			}
		}
		
		objects = new ArrayList<WorldItem>();
	}
	
	/**
	 * Only builds the item; it is not drawn or tracked until passed to addObject.
	 */
	public final WorldItem createObject(int spriteID, float posX, float posY) {
		return new WorldItem(getFrame(spriteID), spriteID, posX, posY);
	}
	
	// Positions are in pixels, 16 per tile
	public final void addObject(WorldItem s) {
		// Wraps x once: with a level 200 tiles wide (3200 pixels), x 3210 becomes 10 and x -20
		// becomes 3180. y is clamped to the bottom row or to the top tile row.
		float newX = s.sprite.getX();
		float newY = s.sprite.getY();
		
		if (newX >= (Level.current.width << 4)) 
			newX -= (Level.current.width << 4);
		
		if (newX < 0)
			newX = (Level.current.width << 4) + newX;  
		
		if (newY < 0)
			newY = 0;
		  
		if (newY >= (Level.current.height << 4))
			newY = (Level.current.height << 4) - 16; 
		
		s.setX(newX);
		s.setY(newY);
		
		// Pixel / 16 gives the tile, and tile / 100 gives the cell. A strip left over past the last
		// whole cell wraps into the first, as the move pass does.
		cells[GameUtils.floorToInt(newX/16.0F)/cellSize%cells.length][GameUtils.floorToInt(newY/16.0F)/cellSize%cells[0].length].add(s);				
		objects.add(s);
	}
	
	/**
	 * Ids below 1000 pick from the tile sheet, and 1000 and up from the item sheet after
	 * subtracting 1000. Example: 1040 gives 40, so row 1, column 8.
	 */
	public final TextureRegion getFrame(int type) {
		TextureRegion frame;
		
		if (type < 1000) {
			int row = type / 32;
			frame = tileFrames[row][(type-32*row)];
		} else {
			type -= 1000;
			int row = type / 32;
			frame = itemFrames[row][(type-32*row)];
		}
		
		return frame;
	}
	
	public final void updateAndDraw(SpriteBatch b) {
		// Draw the objects in the cells around the camera and drop the expired ones
		for (int i=GameUtils.floorToInt(GameScreen.camera.position.x/16.0F/cellSize)-1;i<=GameUtils.floorToInt(GameScreen.camera.position.x/16.0F/cellSize)+1;i++) {
			int x = i;
			
			if (i < 0)
				x = cells.length + x;
			else if (i >= cells.length)
				x = i - cells.length;
			
			for (int v=GameUtils.floorToInt(GameScreen.camera.position.y/16.0F/cellSize)-1;v<=GameUtils.floorToInt(GameScreen.camera.position.y/16.0F/cellSize)+1;v++) {
				int y = v;
				
				if (v < 0)
					y = cells[0].length + y;
				else if (v >= cells[0].length)
					y = v - cells[0].length;
				
				// All items are drawn before removal, so an expired item still appears this frame.
				for (int t=0;t<cells[x][y].size();t++)
					((WorldItem)cells[x][y].get(t)).draw(b);
				
				// Walks backward so removal keeps the remaining indexes valid. Each expired item
				// runs GameUtils.updateWorld before it is removed.
				for (int t=cells[x][y].size()-1;t>=0;t--) {
					if (((WorldItem)cells[x][y].get(t)).removable) {
						GameUtils.updateWorld();
                        // Finds the item in the flat list by a linear search.
                        objects.remove(objects.indexOf(cells[x][y].get(t)));
						cells[x][y].remove(t);
					}
				}
			}
		}

		// Move objects into the cell that matches their current position
		for (int i=GameUtils.floorToInt(GameScreen.camera.position.x/16.0F/cellSize)-1;i<=GameUtils.floorToInt(GameScreen.camera.position.x/16.0F/cellSize)+1;i++) {
			int x = i;
			
			if (i < 0)
				x = cells.length + x;
			else if (i >= cells.length)
				x = i - cells.length;
			
			for (int v=GameUtils.floorToInt(GameScreen.camera.position.y/16.0F/cellSize)-1;v<=GameUtils.floorToInt(GameScreen.camera.position.y/16.0F/cellSize)+1;v++) {
				int y = v;
				
				if (v < 0)
					y = cells[0].length + y;
				else if (v >= cells[0].length)
					y = v - cells[0].length;
				
				// Walks backward so removing index t leaves the unchecked entries in place. An
				// item moved to a bucket outside the window waits there until the camera comes
				// near.
				for (int t=cells[x][y].size()-1;t>=0;t--) {
					int sx = GameUtils.floorToInt(((WorldItem)cells[x][y].get(t)).sprite.getX()/16.0F)/cellSize;
					
					if (sx < 0)
						sx = cells.length + sx;
					else if (sx >= cells.length)
						sx = sx - cells.length;
					
					int sy = GameUtils.floorToInt(((WorldItem)cells[x][y].get(t)).sprite.getY()/16.0F)/cellSize;
					
					if (sy < 0)
						sy = cells[0].length + sy;
					else if (sy >= cells[0].length)
						sy = sy - cells[0].length;
					 
					if (sx != x || sy != y) {
						cells[sx][sy].add(cells[x][y].get(t));
						cells[x][y].remove(t);
					}
				}
			}
		}
	}

	// The same methods under the names other callers use

	public final ItemDrop spawn(int id, float x, float y) {
		// Returns a WorldItem, so WorldItem must be assignable to ItemDrop.
		return createObject(id, x, y);
	}

	public final ItemDrop create(int id, float x, float y) {
		return createObject(id, x, y);
	}

	public final ItemDrop createDebris(int id, float x, float y) {
		return createObject(id, x, y);
	}

	public final void add(ItemDrop s) {
		// Throws ClassCastException if the drop is not a WorldItem.
		addObject((WorldItem) s);
	}

	public final void addEntity(ItemDrop s) {
		addObject((WorldItem) s);
	}

	public final TextureRegion getRegion(int type) {
		return getFrame(type);
	}

	public final TextureRegion getTexture(int type) {
		return getFrame(type);
	}

	public final void render(SpriteBatch b) {
		updateAndDraw(b);
	}
}
