/*
 * Base for movable actors, driven once per frame by update(): it runs updateAi only while
 * initialized is false, then onPreUpdate, mirrors the collider to the facing, lets updateMotion
 * set velocities and lets applyMovement move the actor against the collider, then ends the freeze
 * and hurt windows once their time has passed. render tints the sprite by the light of the tile at
 * the actor's centre, or swaps to the hurt shader while hurt, and can overlay the hitboxes.
 * takeHit scales damage by armor and marks the actor removable once health reaches zero. setFrame
 * stores twice the frame's pixel size in the inherited velocityX and velocityY, which drawing then
 * uses as width and height.
 */
package com.valbelor.sandbox.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.valbelor.sandbox.Assets;
import com.valbelor.sandbox.CollisionSurface;
import com.valbelor.sandbox.Entity;
import com.valbelor.sandbox.GameScreen;
import com.valbelor.sandbox.GameUtils;
import com.valbelor.sandbox.MirroredRectangles;
import com.valbelor.sandbox.Perk;
import com.valbelor.sandbox.SandboxGame;
import com.valbelor.sandbox.Settings;
import com.valbelor.sandbox.Shaders;
import com.valbelor.sandbox.TileMap;

import java.util.ArrayList;

public class PhysicsActor extends Entity
{
	// generic data for every kind of physics actor
	public ArrayList frames = new ArrayList();
	public float x = 0;
	public float y = 0;
	public float velocityX2 = 0;
	public float velocityY2 = 0;
	public float accelX = 0;
	public float gravity = 0;
	private int tilesWide = 1;
	private int tilesHigh = 1;
	public float extraSpeed = 0;
	Vector2 target = new Vector2();
	public float maxSpeed = 250;
	public float maxFallSpeed = 1000;

	public CollisionSurface collider;
	public MirroredRectangles hitboxes;

	public boolean onGround = false;

	// health settings /////////////
	private boolean hurt = false;
	private float hurtDuration = 0.05f;
	private float hurtStartTime = 0f;

	private boolean frozen = false;
	private float freezeStart = 0;
	private float freezeDuration = 0.1f;

	public float maxHealth = 100;

	// state data //////////////////
	public int variant = 0;

	public float health = 100;
	public float armor = 100;
	public float attackPower = 10;

	public boolean initialized = false;
	public boolean ready = false;

	public final void renderBase(SpriteBatch spriteBatch) {
		super.render(spriteBatch);
	}

	public final void setFrame(int index) {
		// set size from index
		this.velocityX = ((TextureRegion) frames.get(index)).getRegionWidth() << 1;
		this.velocityY = ((TextureRegion) frames.get(index)).getRegionHeight() << 1;
		tilesWide = GameUtils.floorToInt(velocityX / 16f) + 1;
		tilesHigh = GameUtils.floorToInt(velocityY / 16f) + 1;
	}

	public final void registerTiles() {
		// Places this actor in every 16-pixel tile that any hitbox touches, counting both edges. A
		// rect at x=0 with width 16 therefore claims tiles 0 and 1.
		ArrayList rects = hitboxes.getRects(flipped);

		for (int i = 0; i < rects.size(); i++) {
			Rectangle r = (Rectangle) rects.get(i);

			for (int tx = GameUtils.floorToInt((x + r.x) / 16f); tx <= GameUtils
					.floorToInt((x + r.x + r.width) / 16f); tx++) {
				for (int ty = GameUtils.floorToInt((y + r.y) / 16f); ty <= GameUtils
						.floorToInt((y + r.y + r.height) / 16f); ty++) {
					TileMap.place(tx, ty, this);
				}
			}
		}
	}

	// apply damage with defense
	public void takeHit(float damage, float freeze, float hitX, float hitY) {
		// Hits that land while the actor is frozen are dropped entirely, so a freeze also gives a
		// short window with no damage.
		if (!frozen) {
			// At the default armor of 100, damage is unchanged; at armor 50, a 10-point hit
			// becomes 20. After scaling, at least 1 point is always dealt.
			damage *= (100f / armor);
			damage = Math.max(damage, 1f);

			// A freeze of zero or less leaves the current freeze state and duration as they are.
			if (freeze > 0) { // update timers if freeze is bigger than 0
				freezeDuration = freeze;

				frozen = true;
				freezeStart = SandboxGame.totalTime;
			}

			// apply damage
			health -= damage;
			if (health <= 0) {
				removable = true;
			}

			hurtStartTime = SandboxGame.totalTime;
			hurt = true;

			// spawn particle effect
			GameScreen.particleEmitter.emit((int) damage, hitX, hitY);
		}
	}

	public final boolean isFalling() {
		// Checks with the collider mirrored opposite to the facing. The method reports false as
		// soon as either offset check hits.
		collider.mirrored = !flipped;

		if (collider.collidesAtOffset(true) || collider.collidesAtOffset(false)) {
			collider.mirrored = flipped;
			return false;
		}
		return true;
	}

	// apply velocity and check collision
	public void applyMovement() {
		// The actor moves on the vertical axis first and then on the horizontal one. Each step is
		// undone on its own if it collides, so blocking on one axis doesn't cancel the other.
		float oldX = this.x;
		float oldY = this.y;

		float speedDir = 0;

		// vertical axis
		this.y += velocityY2 * SandboxGame.deltaTime;
		collider.setOffset(this.x, this.y);

		// collide from top/bottom
		onGround = false;
		// The step is undone on a true-check hit. A false-check hit undoes it only when velocityY2
		// is not positive, so the actor can still rise through what that check detects.
		if (collider.collidesAtOffset(true) || (collider.collidesAtOffset(false) && velocityY2 <= 0)) {
			this.y = oldY;
			velocityY2 = 0;
		}

		// onGround is cleared above and set again on every call, so it reflects only this frame's
		// contact.
		if (collider.hitsFloor() || (collider.collidesAtOffset(false))) {
			onGround = true;
		}
		collider.setOffset(this.x, this.y);

		// get slope
		if (collider.collidesAtOffset(false)) {
			speedDir = 1;
		} else {
			speedDir = 0;
		}

		// horizontal axis
		this.x += velocityX2 * SandboxGame.deltaTime;
		collider.setOffset(this.x, this.y);

		// collide from sides
		if (collider.collidesAtOffset(true)
				|| (collider.hitsCeiling() && speedDir == 0 && collider.collidesAtOffset(false))) {
			this.x = oldX;
            velocityX2 = 0;
        }

        // raise up slopes
		else if (collider.collidesAtOffset(false)) {
			// The actor is lifted by maxSpeed*2.4*dt, which is 8 px for maxSpeed 200 at 60 fps. If
			// that lift collides, a smaller 0.2*maxSpeed*dt lift is tried. If that also collides,
			// y returns to its value before the lift.
			oldY = this.y;
			this.y += (Math.abs(maxSpeed) * 2.4f * SandboxGame.deltaTime);

			collider.setOffset(this.x, this.y);

			// colliding again, so set it back
			if (collider.collidesAtOffset(true)) {
				this.y = oldY;
				this.y += (maxSpeed * 0.2f * SandboxGame.deltaTime);
				collider.setOffset(this.x, this.y);
				if (collider.collidesAtOffset(true)) {
					this.y = oldY;
				}
			}
		}

		// update collider
		collider.setOffset(this.x, this.y);

	}

	// override and put this code in
	public void onPostUpdate() {}

	public void onPreUpdate() {}

	public void updateMotion() {}

	public void onBlockHit() {}

	public void onWallHit() {}

	public void onEnter() {}

	public void onLand() {}

	public void onExit() {}

	public void drawFrames(SpriteBatch spriteBatch) {
		for (int i = 0; i < frames.size(); i++) {
			if (!flipped) {
				spriteBatch.draw(((TextureRegion) frames.get(i)), x, y, velocityX, velocityY);
			} else {
				// A negative width mirrors the sprite. Shifting the start by velocityX + posX
				// keeps the sprite over the same area.
				spriteBatch.draw(((TextureRegion) frames.get(i)), x + velocityX + posX, y, -velocityX,
						velocityY);
			}
		}
	}

	public final void update() {
		// updateAi is skipped once initialized becomes true.
		if (!initialized) {
			updateAi();
		}
		onPreUpdate();

		// The collider is mirrored before updateMotion and applyMovement run, so their collision
		// checks use the current facing.
		collider.mirrored = flipped;

		// set rates of acceleration and movement
		updateMotion();
		applyMovement();

		if (frozen) { // check for player freeze cancel
			if (SandboxGame.totalTime > freezeStart + freezeDuration) {
				frozen = false;
			}
		}

		if (hurt) {
			if ((SandboxGame.totalTime > hurtStartTime + hurtDuration)) {
				hurt = false;
			}
		}
	}

	@Override
	public final void render(SpriteBatch spriteBatch) {
		// The light is sampled from the tile near the sprite's centre: the tile under x,y plus
		// half the tiles spanned.
		Vector3 light = GameUtils.getTileLight(
				GameUtils.floorToInt(x / 16) + GameUtils.floorToInt(tilesWide / 2),
				GameUtils.floorToInt(y / 16) + GameUtils.floorToInt(tilesHigh / 2));

		if (hurt) { // change shader if hurt//
			SandboxGame.spriteBatch.setShader(Shaders.instance.hurtShader);
		} else { // change global color
			spriteBatch.setColor(light.x, light.y, light.z, 1.0f);
		}

		// draw frames
		drawFrames(spriteBatch);

		if (hurt) {
			Shaders.instance.reset();
		} else { // reset color
			spriteBatch.setColor(1, 1, 1, 1);
		}

		// draw hitZones
		if (Settings.instance.showHitboxes) {
			Color oldColor = spriteBatch.getColor();

			collider.debugDraw();

			spriteBatch.setColor(1, 0, 0, 0.4f);
			// Each hitbox is drawn at its world position with translucent red. The caller's color
			// is restored afterwards.
			for (int i = 0; i < hitboxes.rects.size(); i++) {
				spriteBatch.draw(Assets.instance.hitboxTexture,
						x + ((Rectangle) hitboxes.getRects(flipped).get(i)).x,
						y + ((Rectangle) hitboxes.getRects(flipped).get(i)).y,
						((Rectangle) hitboxes.getRects(flipped).get(i)).width,
						((Rectangle) hitboxes.getRects(flipped).get(i)).height);
			}

			spriteBatch.setColor(oldColor);
		}

	}

	public void updateAi() {}

	public void walkRight() {}

	public void walkLeft() {}

	public void stopWalking() {}

	public void onStart() {}

	public void attackNearby() {}

	public void jump() {}

	public final void setTarget(Vector2 pos) {
		// The values are copied, so later changes to the caller's vector don't move the target.
		target.x = pos.x;
		target.y = pos.y;
	}

	public void equip(Perk msg) {}

	public void setHelmet(Perk msg) {}

	public void setArmor(Perk msg) {}

	public void setGloves(Perk msg) {}

	public void setLeggings(Perk msg) {}

	public void setHook(Perk msg) {}

	public void holdItem(int frameNum) {}

	@Override
	public final float getPosX() {
		return x;
	}

	@Override
	public final float getPosY() {
		return y;
	}

	@Override
	public final void setPosX(float newX) {
		x = newX;
	}

	@Override
	public final void setPosY(float newY) {
		y = newY;
	}
}
