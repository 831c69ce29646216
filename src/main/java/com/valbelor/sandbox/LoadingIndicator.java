/*
 * Spinner that fades in while loading is true and fades out otherwise, and starts a background
 * LoadTask each time elapsed passes cycleDuration. draw must be called every frame, because it
 * advances the timer and the fade. The load thread writes loading, and draw reads it.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class LoadingIndicator {

	private Sprite outerSprite;
	private Sprite innerSprite;
	private float cycleDuration = 120f;
	private float elapsed = 0;
	boolean loading = false;
	private float alpha = 0f;
	public LoadingIndicator() {
		elapsed = 0;
		outerSprite = new Sprite(Assets.instance.outerRingTexture);
		innerSprite = new Sprite(Assets.instance.innerRingTexture);
		outerSprite.setOriginCenter();
		innerSprite.setOriginCenter();
		outerSprite.setScale(5);
		innerSprite.setScale(5);
		outerSprite.setPosition(1100, -580);
		innerSprite.setPosition(1100, -580);
	}
	
	public void draw(SpriteBatch batch) {
		elapsed += SandboxGame.deltaTime;
		innerSprite.rotate(-720f*SandboxGame.deltaTime);
		if(loading) {
			alpha += 3*SandboxGame.deltaTime;
			if(alpha > 1) alpha = 1;
		} else {
			alpha -= 2*SandboxGame.deltaTime;
			if(alpha < 0) alpha = 0;
		}
		
		innerSprite.setColor(1, 1, 1, alpha);
		outerSprite.setColor(1, 1, 1, alpha);
		if(alpha > 0.0f) {
			innerSprite.draw(batch);
			outerSprite.draw(batch);
		}
		// In SandboxGame.deltaTime units, the spinner starts fading in once elapsed passes 119;
		// after 120 a LoadTask thread starts and the timer restarts.
		if(elapsed > (cycleDuration-1)) {
			loading = true;
		}
		if(elapsed > cycleDuration) {
			new Thread(new LoadTask(this)).start();
			elapsed = 0;
		}
	}
}
