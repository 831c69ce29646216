/*
 * Draws one 32 by 32 sprite from the entity manager's region at textureIndex, with the stack count
 * written over it above 1. Both the constructor and refreshRegion read textureIndex, so
 * refreshRegion must run after changing it.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class StackSprite {

   public int textureIndex =  0;
   public Sprite sprite;
   public int count;

   public StackSprite(int index) {
      this.sprite = new Sprite(GameScreen.entityManager.getRegion(this.textureIndex));
      this.sprite.setSize(32.0F, 32.0F);
   }

   public final void refreshRegion() {
      this.sprite.setRegion(GameScreen.entityManager.getRegion(this.textureIndex));
      this.sprite.setSize(32.0F, 32.0F);
   }

   public final void render(SpriteBatch batch) {
      this.sprite.draw(batch);
      if (this.count > 1) {
         // The count's x centres the text on a point two thirds across the scaled sprite, less 4:
         // width 32 at scale 1 puts that centre about 17.3 right of the sprite's x. The y is 6
         // plus the text height above the sprite's y.
         Fonts.instance.font.draw(batch, String.valueOf(this.count), this.sprite.getX() + this.sprite.getWidth() * this.sprite.getScaleX() * 2.0F / 3.0F - 4.0F - Fonts.instance.font.getBounds(String.valueOf(this.count)).width / 2.0F, this.sprite.getY() + 6.0F + Fonts.instance.font.getBounds(String.valueOf(this.count)).height);
      }

   }

   public final void setSpriteScale(float scale) {
      this.sprite.setScale(scale);
   }

   public final void setSpritePosition(float x, float y) {
      this.sprite.setPosition(x, y);
   }
}
