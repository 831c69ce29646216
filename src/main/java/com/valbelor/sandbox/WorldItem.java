package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A dropped item (ItemDrop) under the names the drop manager (DropManager) uses.
 */
public final class WorldItem extends ItemDrop {

	public WorldItem(TextureRegion region, int itemId, float x, float y) {
		super(region, itemId, x, y);
	}

	public final void setX(float x) {
		setPosX(x);
	}

	public final void setY(float y) {
		setPosY(y);
	}

	public final void draw(SpriteBatch b) {
		render(b);
	}
}
