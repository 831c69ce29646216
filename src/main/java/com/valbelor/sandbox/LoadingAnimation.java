/*
 * Draws two ring sprites, spinning the outer one, and fades them in or out depending on the done
 * flag. Time accumulates from SandboxGame.deltaTime, and each time it passes duration a LoadTask
 * is started on a new thread and the count restarts.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class LoadingAnimation {
	private Sprite innerSprite;
	private Sprite outerSprite;

	/**
	 * Cycle length in deltaTime units: 2.0 × 60 = 120.
	 */
	private float duration = 2.0f * 60;
	private float elapsed = 0;
	boolean done = false;
	private float alpha = 0;

	public LoadingAnimation() {
		elapsed = 0;
		innerSprite = new Sprite(Assets.instance.innerRing);
		outerSprite = new Sprite(Assets.instance.outerRing);
		innerSprite.setOriginCenter();
		outerSprite.setOriginCenter();
		innerSprite.setScale(5f);
		outerSprite.setScale(5f);
		innerSprite.setPosition(1100, -580);
		outerSprite.setPosition(1100, -580);
	}

	public final void renderFrame(SpriteBatch batch) {
		elapsed += SandboxGame.deltaTime;
		// libGDX rotation is in degrees, counter-clockwise positive, so -720 per unit of deltaTime
		// spins the outer ring clockwise.
		outerSprite.rotate(-720 * SandboxGame.deltaTime);
		// Fades in at 3 per unit while done is set and out at 2 otherwise, clamped to [0, 1]; from
		// 0, full opacity takes 1/3 unit.
		if (done) {
			alpha += 3 * SandboxGame.deltaTime;
			if (alpha > 1) {
				alpha = 1;
			}
		} else {
			alpha -= 2 * SandboxGame.deltaTime;
			if (alpha < 0) {
				alpha = 0;
			}
		}
		outerSprite.setColor(1, 1, 1, alpha);
		innerSprite.setColor(1, 1, 1, alpha);
		if (alpha > 0) {
			outerSprite.draw(batch);
			innerSprite.draw(batch);
		}

		// done is set one unit before the cycle ends, so with duration 120 it flips once elapsed
		// passes 119.
		if (elapsed > duration - 1) {
			done = true;
		}
		if (elapsed > duration) {
			// periodic background task, run off the render thread
			new Thread(new LoadTask(this)).start();
			// Restarting at zero makes the next task start one full duration later; any overshoot
			// past duration is dropped.
			elapsed = 0;
		}
	}
}
