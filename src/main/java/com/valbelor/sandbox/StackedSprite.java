/*
 * Draws a 32 by 32 sprite from an entity manager region, with a count label when more than one
 * item is stacked; refreshRegion reloads the region after regionIndex changes.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class StackedSprite {

	public int regionIndex = 0;
	/**
	 * The initializer loads region 0; the constructor then swaps in the requested region.
	 */
	public Sprite sprite = new Sprite(GameScreen.entityManager.getRegion(regionIndex));
	public int count;

	public StackedSprite(int regionIndex) {
		this.regionIndex = regionIndex;
		sprite.setRegion(GameScreen.entityManager.getRegion(regionIndex));
		sprite.setSize(32, 32);
	}

	public final void refreshRegion() {
		sprite.setRegion(GameScreen.entityManager.getRegion(regionIndex));
		sprite.setSize(32, 32);
	}

	public final void draw(SpriteBatch batch) {
		sprite.draw(batch);
		// The label is centred at two thirds of the scaled width minus 4, its top 6 plus text
		// height above the sprite's y.
		if (count > 1)
			Fonts.instance.font.draw(batch,
					"" + count,
					(sprite.getX() + ((sprite.getWidth() * sprite.getScaleX()) * 2.0f) / 3.0f - 4.0f)
							- Fonts.instance.font.getBounds("" + count).width / 2.0f,
					sprite.getY() + 6.0f + Fonts.instance.font.getBounds("" + count).height);
	}

	public final void setScale(float scale) {
		sprite.setScale(scale);
	}

	public final void setPosition(float x, float y) {
		sprite.setPosition(x, y);
	}

}
