package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * One cell of the toolbar: an item id (0 = empty) and a stack count. The icon is a StackSprite
 * made on the first draw, so slots can be filled and counted before any texture exists.
 */
public class Slot {
	public int itemId = 0;
	public int count = 0;
	public StackSprite icon;
	// Bottom-left corner in UI coordinates, set by Toolbar.update.
	public float x, y;

	/**
	 * Refreshes the icon after the id or the count changed.
	 */
	public final void tick() {
		if (icon != null) {
			icon.textureIndex = itemId;
			icon.count = count;
			icon.refreshRegion();
		}
	}

	/**
	 * Same as tick.
	 */
	public final void update() {
		tick();
	}

	public final boolean isEmpty() {
		return itemId == 0 || count <= 0;
	}

	public final void clear() {
		itemId = 0;
		count = 0;
	}

	/**
	 * Draws the icon at (x, y) with the given scale; empty slots draw nothing.
	 */
	public final void render(SpriteBatch batch, float scale) {
		if (isEmpty()) return;
		if (icon == null) {
			icon = new StackSprite(itemId);
			tick();
		}
		icon.setSpriteScale(scale);
		icon.setSpritePosition(x, y);
		icon.render(batch);
	}
}
