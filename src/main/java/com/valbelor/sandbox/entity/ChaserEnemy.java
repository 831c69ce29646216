package com.valbelor.sandbox.entity;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.Assets;
import com.valbelor.sandbox.CollisionSurface;
import com.valbelor.sandbox.Cooldown;
import com.valbelor.sandbox.GameScreen;
import com.valbelor.sandbox.GameUtils;
import com.valbelor.sandbox.Gravity;
import com.valbelor.sandbox.MirroredRectangles;
import com.valbelor.sandbox.SandboxGame;
import com.valbelor.sandbox.TileMap;

import java.util.ArrayList;

/**
 * Patrols at random until hit, then chases the player at chaseSpeed and attacks on hitbox overlap.
 */
public final class ChaserEnemy extends PhysicsActor {
	private float difficulty = 3f;

	// cooldowns and state
	private Cooldown decisionTimer = new Cooldown(difficulty);
	private Cooldown turnTimer = new Cooldown(0.5f);
	private Cooldown animTimer = new Cooldown(0.05f);
	private Cooldown idleTimer = new Cooldown(0.6f);

	{
		// constructed but never stored
		new Cooldown(0.1f);
	}

	private Cooldown attackTimer = new Cooldown(1f);
	private Cooldown resetTimer = new Cooldown(0.15f);

	private int frameIndex = 0;

	// conditions
	private boolean chasing = false; // engaged with player
	private boolean walking = false; // currently walking

	private Vector2 offsetRight = new Vector2();
	private Vector2 offsetLeft = new Vector2();

	private Vector2 toPlayer = new Vector2();
	private float chaseSpeed = 300;

	public ChaserEnemy() {
		super();

		this.variant = 2;
		this.maxSpeed = 200;

		// frames holds exactly one entry, which onPreUpdate replaces each update.
		this.frames.add(Assets.instance.chaserFrames[frameIndex]);

		// setFrame must run first because offsetLeft mirrors offsetRight across the width: width
		// 80 gives x = 6.
		setFrame(0);
		this.offsetRight = new Vector2(74, 28);
		this.offsetLeft = new Vector2(velocityX - offsetRight.x, offsetRight.y);

		this.posX = 0;

		this.health = 50;
		this.maxHealth = 50;

		this.hitboxes = new MirroredRectangles(this.posX + this.velocityX);
		this.hitboxes.addRect(new Rectangle(18, 8, 46, 24));
		this.hitboxes.addRect(new Rectangle(velocityX - 6 - 18, 24, 20, 12));

		this.collider = new CollisionSurface(new Rectangle(20, 1, 40, 39),
				new Rectangle(10, 34, 60, 6),
				posX + velocityX); // set up collision
		collider.mirrorOverride = true;

		this.solid = false;
	}

	@Override
	public final void takeHit(float damage, float freeze, float hitX, float hitY) {
		// Forces a decision on the next AI pass. Nothing in this class sets maxSpeed back to 200.
		this.decisionTimer.cooldown = 0f; // decide immediately on being hit
		this.chasing = true; // chase player
		this.maxSpeed = chaseSpeed; // chase faster
		super.takeHit(damage, freeze, hitX, hitY); // run parent function
	}

	@Override
	public final void updateAi() {
		// player tracking
		if (chasing) {
			Vector2 offset = offsetRight;
			if (flipped) {
				offset = offsetLeft;
			}

			// make a new choice based on distance
			if (onGround && decisionTimer.tryUse()) {
				// With difficulty 3: (0.375 + r) * 0.3, i.e. 0.11 to 0.41 s between decisions.
				decisionTimer.cooldown = (float) (((difficulty / 8f) + Math.random()) * difficulty
						/ 10.0f);

				toPlayer.x = GameScreen.playerSession.player.center.x - (x + offset.x);
				toPlayer.y = GameScreen.playerSession.player.center.y - (y + offset.y);

				// cap pursuit range
				if (toPlayer.len() > 1500) { // very large radius
					chasing = false;
				}

				// keep approaching when the player is well above
				if (onGround && toPlayer.y > 64) {
					// Becomes about 384.6, above 32, so the approach check keeps moving.
					toPlayer.y = maxFallSpeed / 2.6f;
				}

				if (!flipped) {
					// decide movement only based on distance
					if (toPlayer.x < (-velocityX * 2f) / 3f) { // player is behind, turn around
						accelX = -maxSpeed * 10f;
					} else {
						// decide on whether to approach
						if (toPlayer.x > 4 || toPlayer.x < -4 || Math.abs(toPlayer.y) > 32) {
							// Acceleration of ten times maxSpeed reaches top speed in 0.1 s.
							accelX = maxSpeed * 10f;
						} else {
							accelX = 0;
							velocityX2 = 0;
						}
					}
				} else {
					if (toPlayer.x > (velocityX * 2f) / 3f) // player is behind, turn around
					{
						accelX = maxSpeed * 10f;
					} else {
						if (toPlayer.x < -4 || toPlayer.x > 4 || Math.abs(toPlayer.y) > 32) {
							accelX = -maxSpeed * 10f;
						} else {
							accelX = 0;
							velocityX2 = 0;
						}
					}
				}
			}

			// melee attack
			if (attackTimer.isReady()) {
				boolean atHitZone = false;
				ArrayList playerHitBoxes = GameScreen.playerSession.getHitboxes();
				Rectangle r = new Rectangle();
				ArrayList r2 = hitboxes.getRects(flipped);

				// Moves each own hitbox into the player's local frame (player position plus
				// session offset) before testing overlap.
				for (int i = 0; i < playerHitBoxes.size(); i++) {
					for (int j = 0; j < r2.size(); j++) {
						r.x = ((Rectangle) r2.get(j)).x
								- (GameScreen.playerSession.player.x
										+ GameScreen.playerSession.offsetX)
								+ x;
						r.y = ((Rectangle) r2.get(j)).y
								- (GameScreen.playerSession.player.y
										+ GameScreen.playerSession.offsetY)
								+ y;
						r.width = ((Rectangle) r2.get(j)).width;
						r.height = ((Rectangle) r2.get(j)).height;

						if (((Rectangle) playerHitBoxes.get(i)).overlaps(r)) {
							atHitZone = true;
							break;
						}
					}
				}

				if (atHitZone == true) {
					// The 1 s attack cooldown starts only when a hit lands.
					attackTimer.lastUse = SandboxGame.totalTime;
					GameScreen.playerSession.applyHit(attackPower, 0.0f, x + offset.x,
							y + offset.y);
				}
			}

			// jump over walls in the way
			if (onGround && walking && collider.collidesSideways(velocityX2 / 5.0f, 0)) {
				velocityY2 = maxFallSpeed / 2.6f;
			}

			// The turn timer restarts while moving or idle. Only a 0.5 s stall with nonzero
			// acceleration lets it fire.
			if (velocityX2 != 0 || accelX == 0) { // reset timer if moving or not
													// accelerating
				turnTimer.lastUse = SandboxGame.totalTime;
			}

			// turn around if stuck for more than 0.5 seconds
			if (turnTimer.tryUse()) {
				// continue to go other way
				accelX = -accelX;
			}

			// set walking
			if (velocityX2 == 0) {
				walking = false;
			} else {
				walking = true;
			}
		} else {
			// patrol
			if (walking && velocityX2 == 0) {
				accelX = -accelX;
			}

			// jump over walls
			if (onGround && walking && collider.collidesSideways(velocityX2 / 5.0f, 0)) {
				velocityY2 = maxFallSpeed / 2.6f;
			} else { // do some normal movement

				if (onGround && decisionTimer.tryUse())
				{
					// With difficulty 3: (3 + r) * 1.5, i.e. 4.5 to 6 s between patrol choices.
					decisionTimer.cooldown = (float) ((difficulty + Math.random()) * difficulty
							/ 2.0f);

					// A grounded walker stops 90% of the time. Otherwise it picks a random
					// direction.
					if (walking && collider.isGrounded() && Math.random() > 0.1) {
						accelX = 0;
						walking = false;
					} else {
						if (Math.random() > 0.5f) {
							accelX = -maxSpeed * 10f;
							walking = true;
						} else {
							accelX = maxSpeed * 10f;
							walking = true;
						}
					}
				}
			}
		}
	}

	@Override
	public final void updateMotion() {
		// gravity
		velocityY2 -= Gravity.strength * SandboxGame.deltaTime;

		// friction
		if (accelX == 0) {
			// Friction of maxSpeed * 10 per second is clamped at zero so it cannot reverse
			// direction.
			if (velocityX2 > 0) {
				velocityX2 -= SandboxGame.deltaTime * maxSpeed * 10;
				if (velocityX2 < 0) {
					velocityX2 = 0;
				}
			} else {
				velocityX2 += SandboxGame.deltaTime * maxSpeed * 10;
				if (velocityX2 > 0) {
					velocityX2 = 0;
				}
			}
		}

		// add movement
		velocityX2 += accelX * SandboxGame.deltaTime;
		// The extra gravity field adds to Gravity.strength and defaults to 0.
		velocityY2 += gravity * SandboxGame.deltaTime;

		// flick if moving left
		if (!flipped && accelX < 0) {
			flipped = true;
		} else if (flipped && accelX > 0) {
			flipped = false;
		}

		// caps for fallspeed
		if (velocityY2 < -maxFallSpeed) {
			velocityY2 = -maxFallSpeed;
		}

		// walkspeed caps
		if (velocityX2 > maxSpeed) {
			velocityX2 = maxSpeed;

		} else if (velocityX2 < -maxSpeed) {

			velocityX2 = -maxSpeed;
		}
	}

	@Override
	public final void walkRight() {
		accelX = maxSpeed * 10f;
		walking = true;
	}

	@Override
	public final void walkLeft() {
		accelX = -maxSpeed * 10f;
		walking = true;
	}

	@Override
	public final void stopWalking() {
		// set to first standing frame
		if (onGround && frameIndex > 1) {
			this.frameIndex = 0;
		}

		accelX = 0;
		walking = false;
	}

	@Override
	public final void jump() {
		if (onGround) {
			// Jump speed is 1000 / 2.6, about 384.6.
			velocityY2 = maxFallSpeed / 2.6f;
		}
	}

	// check for nearby entities under our hitboxes, and damage them
	@Override
	public final void attackNearby() {
		Vector2 offset = offsetRight;
		if (flipped) {
			offset = offsetLeft;
		}

		// Checks only the single tile under the attack point.
		if (TileMap.typeAt(GameUtils.floorToInt((x + offset.x) / 16f),
				GameUtils.floorToInt((y + offset.y) / 16f)) == TileMap.entityMarker) {

			PhysicsActor o = (PhysicsActor) TileMap.entityAt(GameUtils.floorToInt((x + offset.x) / 16f),
					GameUtils.floorToInt((y + offset.y) / 16f));

			boolean atHitZone = false;
			ArrayList playerHitBoxes = o.hitboxes.getRects(o.flipped);
			Rectangle r = new Rectangle();
			ArrayList r2 = hitboxes.getRects(flipped);

			for (int i = 0; i < playerHitBoxes.size(); i++) {
				for (int j = 0; j < r2.size(); j++) {
					r.x = ((Rectangle) r2.get(j)).x - o.x + x;
					r.y = ((Rectangle) r2.get(j)).y - o.y + y;
					r.width = ((Rectangle) r2.get(j)).width;
					r.height = ((Rectangle) r2.get(j)).height;

					if (((Rectangle) playerHitBoxes.get(i)).overlaps(r)) {
						atHitZone = true;
						break;
					}
				}
			}

			if (atHitZone == true) {
				// The 0.5 freeze makes the target ignore further hits for that long.
				o.takeHit(attackPower, 0.5f, x + offset.x, y + offset.y);
			}
		}
	}

	// functions that get called at start of every frame to calculate changes
	@Override
	public final void onPreUpdate() {
		// switch frame if walking
		float delta = animTimer.cooldown;

		if (velocityX2 != 0) {
			// Frame interval scales with speed: 0.05 s at 300, 0.1 s at 150.
			delta *= (chaseSpeed / Math.abs(velocityX2));
		}

		if (onGround && walking) {
			if (animTimer.lastUse + delta < SandboxGame.totalTime) {
				animTimer.lastUse = SandboxGame.totalTime;
				frameIndex++;

				// limit to walking frames
				if (frameIndex >= 8 || frameIndex < 2) {
					frameIndex = 2;
				}
			}
		}

		// switch frame if standing
		if (onGround && !walking) {
			if (idleTimer.tryUse()) {
				frameIndex++;

				// limit to general standing pose
				if (frameIndex > 1) {
					frameIndex = 0;
				}
			}
		}

		// reset in air
		if (!onGround) {
			if (resetTimer.tryUse()) {
				frameIndex++;

				// reset to falling pose
				if (frameIndex >= 10 || frameIndex < 8) {
					frameIndex = 8;
				}
			}

		}

		this.frames.set(0, Assets.instance.chaserFrames[frameIndex]);
	}
}
