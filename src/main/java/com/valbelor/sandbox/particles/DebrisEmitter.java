package com.valbelor.sandbox.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.Assets;

import java.util.ArrayList;

/**
 * Short-lived bits thrown out of a point: chips of a tile when it is broken or hit by the hook,
 * and hit particles where an actor takes damage. Each bit flies off with a random velocity within
 * baseVelocity (upward), falls with gravity, spins and fades out over its lifetime.
 * render(float) advances them and render(SpriteBatch) draws them.
 */
public final class DebrisEmitter {

	/** Largest horizontal speed either way, and the largest upward speed. */
	public Vector2 baseVelocity = new Vector2(64f, 64f);

	/** When set, one more bit of the last burst is thrown out every update. */
	public boolean autoSpawn = false;

	public boolean randomRotation = false;

	public float lifetime = 0.5f;

	/** Largest spin either way, in degrees per second. */
	public float maxSpin = 0f;

	public float baseScale = 1f;

	public float scaleVariance = 0f;

	public float gravity = 0f;

	// Hit particles are small squares of the blank texture in this colour.
	private static final Color hitColor = new Color(0.8f, 0.1f, 0.1f, 1f);
	private static final float hitSize = 4f;

	private ArrayList<Bit> bits = new ArrayList<Bit>();

	private TextureRegion lastRegion;
	private float lastX, lastY;
	private boolean hasBurst = false;

	private static final class Bit {
		TextureRegion region; // null for a hit particle
		float x, y, velX, velY, rotation, spin, scale, age;
	}

	// Throws out n chips of the given region at x, y.
	public final void emit(int n, TextureRegion region, float x, float y) {
		for (int i = 0; i < n; i++) {
			add(region, x, y);
		}
		lastRegion = region;
		lastX = x;
		lastY = y;
		hasBurst = true;
	}

	// Throws out n hit particles at x, y.
	public final void emit(int n, float x, float y) {
		emit(n, null, x, y);
	}

	private void add(TextureRegion region, float x, float y) {
		Bit bit = new Bit();
		bit.region = region;
		bit.x = x;
		bit.y = y;
		bit.velX = MathUtils.random(-baseVelocity.x, baseVelocity.x);
		bit.velY = MathUtils.random(0, baseVelocity.y);
		bit.rotation = randomRotation ? MathUtils.random(0f, 360f) : 0f;
		bit.spin = MathUtils.random(-maxSpin, maxSpin);
		bit.scale = baseScale + MathUtils.random(-scaleVariance, scaleVariance);
		bits.add(bit);
	}

	// Advances every bit by dt seconds and drops the ones past their lifetime.
	public final void render(float dt) {
		if (autoSpawn && hasBurst) {
			add(lastRegion, lastX, lastY);
		}
		for (int i = bits.size() - 1; i >= 0; i--) {
			Bit bit = bits.get(i);
			bit.age += dt;
			if (bit.age > lifetime) {
				bits.remove(i);
				continue;
			}
			bit.velY -= gravity * dt;
			bit.x += bit.velX * dt;
			bit.y += bit.velY * dt;
			bit.rotation += bit.spin * dt;
		}
	}

	public final void render(SpriteBatch batch) {
		Color old = batch.getColor().cpy();
		for (int i = 0; i < bits.size(); i++) {
			Bit bit = bits.get(i);
			float alpha = 1f - bit.age / lifetime;
			if (bit.region == null) {
				float size = hitSize * bit.scale;
				batch.setColor(hitColor.r, hitColor.g, hitColor.b, alpha);
				batch.draw(Assets.instance.blank, bit.x - size / 2, bit.y - size / 2, size, size);
			} else {
				float width = bit.region.getRegionWidth() * bit.scale;
				float height = bit.region.getRegionHeight() * bit.scale;
				batch.setColor(old.r, old.g, old.b, old.a * alpha);
				batch.draw(bit.region, bit.x - width / 2, bit.y - height / 2, width / 2, height / 2, width, height, 1,
						1, bit.rotation);
			}
		}
		batch.setColor(old);
	}
}
