package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.valbelor.sandbox.entity.MobManager;
import com.valbelor.sandbox.particles.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

public final class TileMap {
	
	public Projectiles sprites;
	public ParticleSystem particles; 
	
	SpatialGrid grid;
	TreeGrid trees;
	DropManager drops;
	
	// The same objects as sprites and particles, under the names the callers use
	public Projectiles projectiles;
	public ParticleSystem effects;
	
	// Mobs and remote players
	public MobManager entityManager;
	
	/**
	 * Static and replaced by each constructor, so every static method uses the latest manager's
	 * grid.
	 */
	private static Entity[][] tileGrid;
	
	// Cells set since the last clear, so that only those are reset
	private static List changedCells = new ArrayList<>(); 
	
	// The occupant tags: trees, furniture (placed blocks), actors
	public static int treeType = 1, furnitureType = 2, entityMarker = 3;
	
	public TileMap() {
		sprites = new Projectiles();
		particles = new ParticleSystem();
		drops = GameScreen.entityManager;
		trees = new TreeGrid();
		grid = new SpatialGrid();
		tileGrid = new Entity[Level.current.width][Level.current.height];
		projectiles = sprites;
		effects = particles;
		entityManager = new MobManager();
	}
	
	public static int typeAt(int x, int y) {
		Entity result = entityAt(x, y);
		
		if (result == null)
			return -1;
		
		return result.occupantType;
	}

	/**
	 * x wraps by one grid width; y is clamped to the first or last row, not wrapped.
	 */
	public static Entity entityAt(int x, int y) {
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
	 * Unlike entityAt, y is neither clamped nor wrapped and must already be in range.
	 */
	public static void place(int x, int y, Entity tile) {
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

	/**
	 * The pass between the mobs and the item drops. Every kind of object this map holds already
	 * has its own pass in GameScreen (trees, furniture, orbs and hooks, mobs, drops), so nothing
	 * is left to draw here.
	 */
	public final void renderBackdrop(SpriteBatch batch) {
	}

	// Draw all projectiles, then remove the expired ones
	public final void drawAll(SpriteBatch b) {
		Projectiles s = sprites;

		for (int i = 0; i < s.active.size(); i++) {
			s.active.get(i).render(b);
		}

		for (int i = 0; i < s.active.size(); i++) {
			if (s.active.get(i).removable) {
				// Orbs not drawn as sprites hold pooled effects, which go back to their pools before the
				// projectile leaves the list.
				if (!s.active.get(i).useSprite) {
					// explode stopped the flight trail; a pooled copy must loop again when reused.
					s.active.get(i).primaryEffect.getEmitters().get(0).setContinuous(true);
					s.active.get(i).primaryEffect.free();
					s.active.get(i).secondaryEffect.free();
				}
				s.active.remove(i);
				i--;
			}
		}	
	}
}
