package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.valbelor.sandbox.particles.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

public final class EntityManager {
	
	public Projectiles sprites;
	public ParticleSystem particles; 
	
	SpatialGrid grid;
	EntityGrid lights;
	SpriteManager tiles;
	
	/**
	 * Static and replaced by each constructor, so every static method uses the latest manager's
	 * grid.
	 */
	private static Scrollable[][] tileGrid;
	
	// Cells set since the last clear, so that only those are reset
	private static List changedCells = new ArrayList<>(); 
	
	public static int typeGround = 1, typeWall = 2, typeWater = 3;
	
	public EntityManager() {
		sprites = new Projectiles();
		particles = new ParticleSystem();
		tiles = GameState.items;
		lights = new EntityGrid();
		grid = new SpatialGrid();
		tileGrid = new Scrollable[Level.current.width][Level.current.height];
	}
	
	public static int getTileId(int x, int y) {
		Scrollable result = getTile(x, y);
		
		if (result == null)
			return -1;
		
		return result.lives;
	}

	/**
	 * x wraps by one grid width; y is clamped to the first or last row, not wrapped.
	 */
	public static Scrollable getTile(int x, int y) {
		if (x < 0)
			x = tileGrid.length + x;
		if (x > tileGrid.length - 1)
			x = 0 + (x - tileGrid.length);
		
		if (y < 0)
			y = 0;
		if (y > tileGrid[0].length - 1)
			y = tileGrid[0].length - 1;
	
		return tileGrid[x][y];
	}
	
	/**
	 * Unlike getTile, y is neither clamped nor wrapped and must already be in range.
	 */
	public static void setTile(int x, int y, Scrollable tile) {
		if (x < 0)
			x = tileGrid.length + x;
		if (x > tileGrid.length - 1)
			x = 0 + (x - tileGrid.length);
	
		tileGrid[x][y] = tile;
		
		changedCells.add(new int[] {x, y});
	}
	
	public static void clearTiles() {
		// Walks backward so remove(i) shifts no entry still to be visited.
		for (int i=changedCells.size()-1;i>=0;i--) {
			tileGrid[((int[])changedCells.get(i))[0]][((int[])changedCells.get(i))[1]] = null;
			changedCells.remove(i);
		}
	}

	// Draw all projectiles, then remove the expired ones
	public final void drawAll(SpriteBatch b) {
		Projectiles s = sprites;

		for (int i = 0; i < s.active.size(); i++) {
			((Projectile)s.active.get(i)).draw(b);
		}

		for (int i = 0; i < s.active.size(); i++) {
			if (((Projectile)s.active.get(i)).expired) {
				// Projectiles not in spriteMode hold effects, which are disposed before the
				// projectile leaves the list.
				if (!((Projectile)s.active.get(i)).spriteMode) {
					((Projectile)s.active.get(i)).effect.dispose();
					((Projectile)s.active.get(i)).trailEffect.dispose();
				}
				s.active.remove(i);
			}
		}	
	}
}
