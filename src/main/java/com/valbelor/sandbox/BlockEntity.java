package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

/**
 * Position is stored in tiles, and pixel coordinates are tile * 16.
 */
public final class BlockEntity extends Entity {
	public int tileX;

	public int tileY;

	public int width;

	public int height;

	public int blockId = 0;

	private TextureRegion texture;

	public boolean isMultiPart = false;

	public int[] timers;

	public int[] cooldowns;

	// The player who placed it, for blocks whose item is owned by the player
	public Entity owner;

	public BlockEntity(int x, int y, int blockId) {
		tileX = x;
		tileY = y;
		width = BlockDefinitions.instance.get(blockId).width;
		height = BlockDefinitions.instance.get(blockId).height;
		this.blockId = blockId;
		isMultiPart = BlockDefinitions.instance.get(blockId).multiPart;
		texture = BlockDefinitions.instance.get(blockId).texture;
		if(isMultiPart) {
			// Only multi-part blocks get the 60-slot arrays. For other blocks they stay null,
			// which is why isIdle() checks isMultiPart first.
			timers = new int[60];
			cooldowns = new int[60];
		}
	}

	public final boolean isIdle() {
		if(!isMultiPart)return true;
		for(int i  = 0; i < cooldowns.length; i++)if(cooldowns[i] > 0)return false;
		return true;
	}

	/**
	 * Removing keeps the contents: only a block with no items left in it may be taken away.
	 */
	public final boolean canBeRemoved() {
		return isIdle();
	}

	// Registers the block in the tile occupant map when it is placed; GameScreen registers it
	// again each frame after the map has been cleared.
	public final void init() {
		occupyTiles();
	}

	public final void occupyTiles() {
		for(int x = 0; x < width; x++) {
			// Starting at y = -1 also claims the row directly beneath the block.
			for(int y = -1; y < height; y++) {
				TileMap.place(tileX + x, tileY + y, this);
			}
		}
	}

	@Override
	public final float getPosX() {
		return tileX << 4;
	}

	@Override
	public final float getPosY() {
		return tileY << 4;
	}

	@Override
	public final void setPosX(float x) {
		// The cast truncates toward zero, so x = -8 gives tile 0 rather than -1.
		tileX = (int) (x / 16);
	}

	@Override
	public final void setPosY(float y) {
		tileY = (int) (y / 16);
	}

	@Override
	public final void render(SpriteBatch batch) {
		for(int i = 0; i < width; i++)
			if(!Game2.worldState.tiles.getTile(tileX + i, tileY - 1).solid && !removable) {
				GameScreen.entityManager.addEntity(GameScreen.entityManager.createDebris(blockId, (tileX << 4) + (width << 3), (tileY << 4) + (height << 3)));
				removable = true;
			}
		Vector3 vector = GameUtils.getTileLight(tileX + width / 2, tileY + height / 2);
		batch.setColor(vector.x, vector.y, vector.z, 1F);
		// Drawn 2 px low. When flipped, the sprite starts at the right edge with negative width to
		// mirror it.
		if(!flipped)batch.draw(texture, tileX << 4, (tileY << 4) - 2, width << 4, height << 4);
		else batch.draw(texture, (tileX << 4) + (width << 4), (tileY << 4) - 2, -(width << 4), height << 4);
		batch.setColor(1F, 1F, 1F, 1F);
	}
	
	/**
	 * Bypasses this class's render override to run only Entity's seam wrap.
	 */
	public final void renderBase(SpriteBatch batch) {
		super.render(batch);
	}
}
