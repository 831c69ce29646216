/*
 * Base for things placed in the world; subclasses supply the position through the overridable
 * accessors, which here return 0 and drop writes. The base render only wraps the position across
 * the world's horizontal seam, so subclasses call super.render first.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Entity {
	public float posX = 0;
	
	public boolean flipped = false;
	
	public boolean removable = false;
	
	public boolean enabled = true;
	
	public boolean solid = true;
	
	public float velocityX = 0;
	
	public float velocityY = 0;
	
	public int occupantType = 0;
	
	public float getPosX() {
		return 0;
	}
	
	public float getPosY() {
		return 0;
	}
	
	public void setPosX(float x) {
		
	}

	public void setPosY(float y) {
	
	}
	
	public void render(SpriteBatch batch) {
		adjustToTarget();
	}
	
	// Wraps the entity across the horizontal world seam so it stays near the player
	public final void adjustToTarget() {
		// width << 3 is half the world in pixels and width << 4 all of it; with 100 tiles, an
		// entity left of x 1000 while the player is past 800 moves right by 1600.
		if(getPosX() < 1000 && GameScreen.playerSession.player.x > (Game2.worldState.width << 3))setPosX(getPosX() + (Game2.worldState.width << 4));
		if(getPosX() >= (Game2.worldState.width << 4) - 1000 && GameScreen.playerSession.player.x < (Game2.worldState.width << 3))setPosX(getPosX() - (Game2.worldState.width << 4));
	}
}
