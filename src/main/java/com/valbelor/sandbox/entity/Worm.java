/*
 * Player character built on PhysicsActor. onPreUpdate rebuilds speed, jump and armor from base
 * values plus four item slots, turns to face target, and eases the aim, arm and body angles; it
 * also runs the drill beam. updateMotion applies acceleration, friction and gravity to velocityX2
 * and velocityY2. applyMovement moves the collider one axis at a time, steps up small rises and
 * pulls the body back onto the rope circle while the hook line is taut. drawFrames layers six limb
 * regions and item textures, mirroring them when flipped. Input hooks set acceleration, launch the
 * hook or raise flags that onPostUpdate clears.
 */
package com.valbelor.sandbox.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.Assets;
import com.valbelor.sandbox.CollisionSurface;
import com.valbelor.sandbox.Game2;
import com.valbelor.sandbox.GameScreen;
import com.valbelor.sandbox.GameUtils;
import com.valbelor.sandbox.Gravity;
import com.valbelor.sandbox.Hook;
import com.valbelor.sandbox.ItemDatabase;
import com.valbelor.sandbox.MirroredRectangles;
import com.valbelor.sandbox.Perk;
import com.valbelor.sandbox.SandboxGame;
import com.valbelor.sandbox.Settings;
import com.valbelor.sandbox.TileMap;

import java.util.ArrayList;

/**
 * Holds one mutable aim and physics state per instance. Most methods write fields that others read
 * later, so they depend on being called in a steady per-tick cycle.
 */
public final class Worm extends PhysicsActor {

	// Animation frame indices
	public int hatIndex = 0, bodyIndex = 0, legIndex = 0;
	private int tempIndex = 0, tempSlot = 0;
	/**
	 * Indexes Assets.instance.armTextures once, in the constructor.
	 */
	public int weaponIndex = 0;

	public Perk hat = ItemDatabase.instance.emptyPerk, backItem = ItemDatabase.instance.emptyPerk,
			weapon = ItemDatabase.instance.emptyPerk, tool = ItemDatabase.instance.emptyPerk,
			special = ItemDatabase.instance.emptyPerk;

	/**
	 * Slot 0 mirrors weapon, 1 hat, 2 tool and 3 backItem. onPreUpdate adds up the bonus fields of
	 * all four each tick. The special perk is not stored here, so it adds no stat bonus.
	 */
	private Perk[] itemSlots = new Perk[4];

	// Limbs - index into frames array
	private int spriteFrame = 0, hatSlot = 0, bodySlot = 1, legSlot = 2, headSlot = 3, weaponSlot = 4, armSlot = 5,
			frameCount = 12, hatOffsetY = 14, bodyOffsetY = 34, legOffsetY = -6, spriteSize = 52;
	// Animation state
	private float bodyAngle, weaponAngle, aimAngle, armOffsetX = 9.0f, armOffsetY = 13.0f, armPivotX = 10.0f,
			armPivotY = 25.0f, weaponOffsetX = -31.0f, weaponOffsetY = -89.0f, weaponPivotX = 50.0f,
			weaponPivotY = 127.0f, armInsetX = 8.0f, walkFrame = 1.0f;
	// Physics & gameplay
	public float baseMaxSpeed = 250.0f, baseJumpSpeed = 210.0f, currentMaxSpeed = 250.0f, currentJumpSpeed = 210.0f;

	private boolean bodyTiltUp;
	/**
	 * Origin and offset of the 24x24 held-item texture. drawFrames subtracts it from aimOrigin so
	 * the texture rotates about the aim origin.
	 */
	private Vector2 toolOffset = new Vector2(12.0f, 32.0f);
	private float armSwing;
	private boolean armSwingUp;
	public Vector2 aimOrigin = new Vector2();
	public Vector2 bodyCenter = new Vector2();
	public Vector2 ropeAnchor = new Vector2();
	public Vector2 aimTip = new Vector2();
	public Vector2 toMouse = new Vector2();
	private Vector2 aimToTarget = new Vector2();
	public Vector2 aimDir = new Vector2();
	public Vector2 mouseFromAnchor = new Vector2();
	// Other names callers use for the vectors above (the same objects).
	public final Vector2 center = bodyCenter, position = bodyCenter, rootPosition = bodyCenter;
	/**
	 * These are final aliases of the vectors above. updateAimVectors and updateAimPoint write
	 * components in place and never reassign. Replacing any of those vectors with a new object
	 * would leave these aliases pointing at stale data.
	 */
	public final Vector2 pivot = aimOrigin, aimDirection = aimDir;
	// The gun fires from the rope anchor toward the mouse, like the hook.
	public final Vector2 handPosition = ropeAnchor, shootTarget = mouseFromAnchor;

	/**
	 * prevX and prevY hold the position at the start of applyMovement. They are used for collision
	 * reverts and for shifting the rope anchor back one step. groundFriction is sampled from the
	 * tile underfoot in onPostUpdate and cut in stopWalking while airborne.
	 */
	private float prevX, prevY, groundFriction;
	/**
	 * Set by stopWalking when friction is below 1. It forces the standing sprite frame while
	 * velocity still drifts.
	 */
	private boolean idleStill = false;

	/**
	 * Scratch vector for combined x/y velocity math. applyMovement replaces it with the rope
	 * tangent vector.
	 */
	private Vector2 velocity = new Vector2();
	/**
	 * Recomputed in each applyMovement. It switches updateMotion, stopWalking and the body tilt to
	 * rope-swing behaviour.
	 */
	private boolean ropeTaut = false;
	public Hook body;
	/**
	 * Drill charge. It rises while digging, falls while firing or idle, is capped at 1.5 times the
	 * item's posY, and is reset to 0 whenever the held item is not a drill.
	 */
	private float drillEnergy;
	/**
	 * Entities already damaged during the current continuous drill firing. fireDrill clears it as
	 * soon as firing stops, so each entity is hit at most once per burst.
	 */
	private ArrayList hitBlocks = new ArrayList();

	/**
	 * All three are recomputed in onPreUpdate from currentItemId: aimingBeam for ids above 999,
	 * useSpriteAim for beam items with a nonzero count, drilling for beam items whose maxStack
	 * equals drillType.
	 */
	private boolean aimingBeam = false, useSpriteAim = false, drilling = false;
	/**
	 * One-tick flag. onBlockHit sets it, onPreUpdate and fireDrill read it, and onPostUpdate
	 * clears it.
	 */
	private boolean digging;

	public boolean jetpackOn;
	public boolean landed;
	public boolean wallHit;

	public int currentItemId = 0;
	private float baseArmor = 100.0f, baseAttackPower = 10.0f;

	public Worm() {
		// Initialize the grappling hook (rope)
		body = new Hook(this, 0f, 0f, 0f, 0f, 0f, null, null);
		// The hook starts detached, so onExit launches a new one instead of releasing.
		body.attached = false;

		// Initialize item slots
		for (int slotIndex = 0; slotIndex < 4; slotIndex++)
			itemSlots[slotIndex] = ItemDatabase.instance.emptyPerk;

		// Animation frames: hat, body, legs, head, waist, arm
		frames.add(Assets.instance.hatTextures[hatIndex]);
		// The order of these six adds must match hatSlot..armSlot (0 to 5), because drawFrames and
		// onPreUpdate look frames up by those indices.
		frames.add(Assets.instance.bodyFrames[bodyIndex][0]);
		frames.add(Assets.instance.legTextures[legIndex]);
		frames.add(Assets.instance.headTextures[0][0]);
		frames.add(Assets.instance.waistTextures[0]);
		frames.add(Assets.instance.armTextures[weaponIndex]);

		// Overwrites the default of 12 with the real frame count. The walk loop and the airborne
		// frames (frameCount-3 to frameCount-1) all derive from it.
		frameCount = Assets.instance.bodyFrames[bodyIndex].length;

		// Set default hitbox (slightly narrower than visual)
		hitboxes = new MirroredRectangles(0f);
		// The hitbox and the collider use the same 20x58 rectangle, so drill hits and terrain
		// collision agree on the body's extent.
		hitboxes.addRect(new Rectangle(16f, 2f, 20f, 58f));
		hitboxes.mirrored = true;

		setFrame(1);

		collider = new CollisionSurface(new Rectangle(16f, 2f, 20f, 58f), 0f);
		collider.mirrorOverride = true;

		// Initial angles
		bodyAngle = 25f;
		weaponAngle = 25f;
		aimAngle = 25f;
	}

	@Override
	public final void updateAi() {
	}

	/**
	 * Draws layers from back to front, so later calls cover earlier ones. When flipped, each draw
	 * starts from x + velocityX and passes a negative width (and negated originX for rotated
	 * parts), which mirrors the region in SpriteBatch. The right arm uses bodyAngle; the front arm
	 * and held item use weaponAngle.
	 */
	@Override
	public final void drawFrames(SpriteBatch drawBatch) {
		// === Right arm (behind body) ===
		if (!flipped)
			drawBatch.draw((TextureRegion) frames.get(armSlot), x + armOffsetX + armInsetX, y + armOffsetY + 1,
					armPivotX, armPivotY, spriteSize, spriteSize, 1, 1, bodyAngle);
		else
			drawBatch.draw((TextureRegion) frames.get(armSlot), x + velocityX - armOffsetX - armInsetX,
					y + armOffsetY + 1, -armPivotX, armPivotY, -spriteSize, spriteSize, 1, 1, -bodyAngle);

		// Tool in right arm
		if (tool.linkId >= 0) {
			// The tool texture shares the right arm's position, origin and angle, so it moves with
			// that arm.
			if (!flipped)
				drawBatch.draw(Assets.instance.toolTextures[tool.linkId], x + armOffsetX + armInsetX,
						y + armOffsetY + 1, armPivotX, armPivotY, 52, 52, 1, 1, bodyAngle);
			else
				drawBatch.draw(Assets.instance.toolTextures[tool.linkId], x + velocityX - armOffsetX - armInsetX,
						y + armOffsetY + 1, -armPivotX, armPivotY, -52, 52, 1, 1, -bodyAngle);
		}

		// === Body layers (bottom to top) ===
		if (!flipped)
			drawBatch.draw((TextureRegion) frames.get(hatSlot), x, y + hatOffsetY, spriteSize, spriteSize);
		else
			drawBatch.draw((TextureRegion) frames.get(hatSlot), x + velocityX + posX, y + hatOffsetY, -spriteSize,
					spriteSize);

		// Custom hat overlay
		if (hat.targetId >= 0) {
			if (!flipped)
				drawBatch.draw(Assets.instance.hatOverlays[hat.targetId], x, y + hatOffsetY, spriteSize, spriteSize);
			else
				drawBatch.draw(Assets.instance.hatOverlays[hat.targetId], x + velocityX + posX, y + hatOffsetY,
						-spriteSize, spriteSize);
		}

		if (!flipped)
			drawBatch.draw((TextureRegion) frames.get(bodySlot), x, y + legOffsetY, spriteSize, spriteSize);
		else
			drawBatch.draw((TextureRegion) frames.get(bodySlot), x + velocityX + posX, y + legOffsetY, -spriteSize,
					spriteSize);

		// Back item
		if (backItem.groupId >= 0) {
			// Indexed by spriteFrame, so the back item animates in step with the current body
			// frame.
			if (!flipped)
				drawBatch.draw(Assets.instance.backItemFrames[backItem.groupId][spriteFrame], x, y + legOffsetY,
						spriteSize, spriteSize + 1);
			else
				drawBatch.draw(Assets.instance.backItemFrames[backItem.groupId][spriteFrame], x + velocityX + posX,
						y + legOffsetY, -spriteSize, spriteSize + 1);
		}

		if (!flipped)
			drawBatch.draw((TextureRegion) frames.get(legSlot), x, y + bodyOffsetY, spriteSize, spriteSize);
		else
			drawBatch.draw((TextureRegion) frames.get(legSlot), x + velocityX + posX, y + bodyOffsetY, -spriteSize,
					spriteSize);

		// Head
		if (!flipped)
			drawBatch.draw((TextureRegion) frames.get(headSlot), x, y + bodyOffsetY, spriteSize, spriteSize);
		else
			drawBatch.draw((TextureRegion) frames.get(headSlot), x + velocityX + posX, y + bodyOffsetY, -spriteSize,
					spriteSize);

		// Default waist/weapon layer
		if (weapon.sourceId < 0) {
			// The default waist frame is drawn only when no weapon texture replaces it.
			if (!flipped)
				drawBatch.draw((TextureRegion) frames.get(weaponSlot), x, y + bodyOffsetY, spriteSize, spriteSize);
			else
				drawBatch.draw((TextureRegion) frames.get(weaponSlot), x + velocityX + posX, y + bodyOffsetY,
						-spriteSize, spriteSize);
		}

		// === Held weapon/tool ===
		if (weapon.sourceId >= 0) {
			if (!flipped)
				drawBatch.draw(Assets.instance.weaponTextures[weapon.sourceId], x, y + bodyOffsetY, spriteSize,
						spriteSize);
			else
				drawBatch.draw(Assets.instance.weaponTextures[weapon.sourceId], x + velocityX + posX,
						y + bodyOffsetY, -spriteSize, spriteSize);
		}

		// Beam/tool weapon in arm area
		if (currentItemId != 0) {
			// Beam items draw a 200x130 sprite rotated about weaponPivotX/Y at x + weaponOffsetX.
			// That is the same point updateAimPoint stores as aimOrigin, so sprite and aim share
			// one pivot.
			if (useSpriteAim) {
				if (!flipped)
					drawBatch.draw(
							ItemDatabase.instance.itemSprites[ItemDatabase.instance.getItem(currentItemId).count],
							x + weaponOffsetX, y + weaponOffsetY, weaponPivotX, weaponPivotY, 200, 130, 1, 1,
							weaponAngle);
				else
					drawBatch.draw(
							ItemDatabase.instance.itemSprites[ItemDatabase.instance.getItem(currentItemId).count],
							x + velocityX - weaponOffsetX, y + weaponOffsetY, -weaponPivotX, weaponPivotY, -200, 130,
							1, 1, weaponAngle);
			} else if (!flipped)
				drawBatch.draw(GameScreen.entityManager.getTexture(currentItemId), aimOrigin.x - toolOffset.x,
						aimOrigin.y - toolOffset.y, toolOffset.x, toolOffset.y, 24, 24, 1, 1, weaponAngle);
			else
				drawBatch.draw(GameScreen.entityManager.getTexture(currentItemId), aimOrigin.x + toolOffset.x,
						aimOrigin.y - toolOffset.y, -toolOffset.x, toolOffset.y, -24, 24, 1, 1, weaponAngle);
		}

		// === Left arm (in front, rotates to aim) ===
		if (!flipped)
			drawBatch.draw((TextureRegion) frames.get(armSlot), x + armOffsetX, y + armOffsetY, armPivotX, armPivotY,
					spriteSize, spriteSize, 1, 1, weaponAngle);
		else
			drawBatch.draw((TextureRegion) frames.get(armSlot), x + velocityX - armOffsetX, y + armOffsetY, -armPivotX,
					armPivotY, -spriteSize, spriteSize, 1, 1, weaponAngle);

		// Custom tool in left arm
		if (tool.linkId >= 0) {
			if (!flipped)
				drawBatch.draw(Assets.instance.toolTextures[tool.linkId], x + armOffsetX, y + armOffsetY, armPivotX,
						armPivotY, spriteSize, spriteSize, 1, 1, weaponAngle);
			else
				drawBatch.draw(Assets.instance.toolTextures[tool.linkId], x + velocityX - armOffsetX, y + armOffsetY,
						-armPivotX, armPivotY, -spriteSize, spriteSize, 1, 1, weaponAngle);
		}
	}

	/**
	 * Vertical and horizontal moves are tested separately, so a blocked axis is reverted without
	 * cancelling motion on the other.
	 */
	@Override
	public final void applyMovement() {
		prevX = x;
		prevY = y;

		// === Vertical movement & collision ===
		y += velocityY2 * SandboxGame.deltaTime;
		collider.setOffset(x, y);
		onGround = false;

		// Check ceiling/floor collision
		if (collider.collidesAtOffset(true)
				|| (collider.collidesAtOffset(false) && velocityY2 <= 0)) {
			// Hits on the true check revert in any direction. The false check only blocks while
			// not rising, which lets the body jump up through it but land on it.
			y = prevY;
			velocityY2 = 0;
		}

		// Detect ground contact
		if (collider.hitsFloor() || (collider.collidesAtOffset(false))) {
			onGround = true;
		}
		// Resets the collider to the final vertical position before the slope test below, since y
		// may have been reverted.
		collider.setOffset(x, y);

		// Check fractional slope collision
		boolean hadFractionalFloor = false;
		if (collider.collidesAtOffset(false))
			hadFractionalFloor = true;

		// === Horizontal movement & collision ===
		x += velocityX2 * SandboxGame.deltaTime;
		collider.setOffset(x, y);

		// A sideways hit reverts x and zeros horizontal speed. It also counts as a hit when a
		// ceiling contact and a false-check overlap appear only after the horizontal move.
		if (collider.collidesAtOffset(true)
				|| (collider.hitsCeiling() && !hadFractionalFloor
						&& collider.collidesAtOffset(false))) {
			// Hit wall/ceiling - revert
			x = prevX;
			velocityX2 = 0;
		} else if (collider.collidesAtOffset(false)) {
			// Step up small slopes
			float slopeY = y;
			// Example: y + minY = 37 gives tileFloor 32, so the gap to the next tile top is 16 - 5
			// = 11. At velocityX2 = 250 and deltaTime 1/60, the speed bound is 250 × 1.6 / 60 ≈
			// 6.67, so the body rises 6.67 this tick.
			float tileFloor = (int) ((y + collider.minY) / 16) * 16; // tile top surface
			float slopeStep = Math.min(Math.abs(16 - (y + collider.minY - tileFloor)),
					Math.abs(velocityX2) * 1.6f * SandboxGame.deltaTime);
			y += slopeStep;
			collider.setOffset(x, y);

			// If the full step lands in a solid overlap, a smaller step of 0.2 × speed × deltaTime
			// is tried. If that also collides, y returns to its pre-step value.
			if (collider.collidesAtOffset(true)) {
				// Slope too steep - try smaller step
				y = slopeY;
				y += Math.abs(velocityX2) * 0.2f * SandboxGame.deltaTime;
				collider.setOffset(x, y);
				if (collider.collidesAtOffset(true)) {
					y = slopeY;
				}
			}
		}

		collider.setOffset(x, y);

		// Update aim and rope physics
		updateAimPoint();
		// The aim vectors are refreshed here so the rope code below sees ropeAnchor at the new
		// position.
		updateAimVectors();

		if (weapon.flagged) {
			// Light rays start 34 units above the body center and point at target, with
			// weapon.price passed as the third argument.
			Vector2 anchor = new Vector2(bodyCenter.x, bodyCenter.y + 34f);
			Vector2 aimDelta = new Vector2(target).sub(anchor);
			Game2.world.lighting.castRays(anchor, aimDelta, weapon.price, 1.5f, 1.5f, 1.2f, false,
					0.0f);
		}

		// Check if rope is taut (stretched past its length)
		if (body.attached && body.touching
				&& body.getOffsetToPlayer().len() > body.length)
			ropeTaut = true;
		else
			ropeTaut = false;

		// Rope constraint: the anchor is projected onto the circle of radius body.length around
		// the hook. Velocity is replaced by its projection on the direction of that move. Example:
		// hook at (0,0), anchor at (130,0), length 100 gives ropeDir (100,0), and x shifts by -30.
		if (ropeTaut) {
			// The current anchor shifted back by this tick's movement, i.e. where the anchor was
			// before applyMovement.
			float anchorX = prevX - x + ropeAnchor.x;
			float anchorY = prevY - y + ropeAnchor.y;
			float offsetX = ropeAnchor.x - body.worldX;
			float offsetY = ropeAnchor.y - body.worldY;

			// Constrain position to rope arc
			Vector2 ropeDir;
			(ropeDir = new Vector2(offsetX, offsetY)).setLength(body.length);

			offsetX = body.worldX + ropeDir.x - anchorX;
			offsetY = body.worldY + ropeDir.y - anchorY;

			Vector2 tangent;
			(tangent = new Vector2(offsetX, offsetY)).nor();

			velocity.x = velocityX2;
			velocity.y = velocityY2;

			// Keeps only the velocity component along the swing direction. This removes the part
			// that would stretch the rope.
			tangent.setLength(tangent.dot(velocity));
			velocity = tangent;

			// Apply constrained position
			x += body.worldX + ropeDir.x - ropeAnchor.x;
			collider.setOffset(x, y);
			// Each axis of the correction is tested alone. A blocked axis returns to its previous
			// value and loses its velocity component.
			if (collider.collidesAnywhere()) {
				x = prevX;
				velocity.x = 0;
			}

			y += body.worldY + ropeDir.y - ropeAnchor.y;
			collider.setOffset(x, y);
			if (collider.collidesAnywhere()) {
				y = prevY;
				velocity.y = 0;
			}
			collider.setOffset(x, y);

			// If collisions held the body farther out than the rope allows, the rope lengthens to
			// the actual distance minus 8. This stops the constraint from fighting the terrain
			// next tick.
			body.length = Math.max(body.length, body.getOffsetToPlayer().len() - 8f);

			velocityX2 = velocity.x;
			velocityY2 = velocity.y;
		}
	}

	/**
	 * Velocity integration only; position changes happen in applyMovement.
	 */
	@Override
	public final void updateMotion() {
		// Ground friction when over speed limit
		if (Math.abs(velocityX2) > currentMaxSpeed && onGround) {
			if (velocityX2 > 0) {
				// Braking grows with speed. Example: v = 400, friction 0.5, deltaTime 1/60 removes
				// 8.33 + 66.67 = 75, leaving 325. The check below stops the sign from flipping.
				velocityX2 -= groundFriction * SandboxGame.deltaTime * 1000
						+ Math.abs(velocityX2) * SandboxGame.deltaTime * 10;
				if (velocityX2 < 0)
					velocityX2 = 0;
			} else {
				velocityX2 += groundFriction * SandboxGame.deltaTime * 1000
						+ Math.abs(velocityX2) * SandboxGame.deltaTime * 10;
				if (velocityX2 > 0)
					velocityX2 = 0;
			}
		}

		// Horizontal acceleration
		if (ropeTaut) {
			velocity.x = velocityX2;
			velocity.y = velocityY2;
			float speedBefore = velocity.len();
			float savedX = velocity.x;
			velocity.x += accelX * SandboxGame.deltaTime;
			if (velocity.len() > speedBefore && velocity.len() > baseMaxSpeed) {
				velocity.x = savedX;
			}
			speedBefore = velocity.len();
			savedX = velocity.y;
			velocity.y += gravity * SandboxGame.deltaTime;
			if (velocity.len() > speedBefore && velocity.len() > baseMaxSpeed) {
				velocity.y = savedX;
			}
			velocityX2 = velocity.x;
			velocityY2 = velocity.y;
		} else {
			// Progressive acceleration (harder to speed up when close to max)
			float oldVelocity = Math.abs(velocityX2);
			float savedVelX = velocityX2;
			float accelFactor = 1;
			// The second test overrides the first. Below 2/3 of baseMaxSpeed (166.7 at 250)
			// acceleration is full; from there to 4/3 (333.3) it is 5%; above that it is 20%.
			// Example: 200 + 3000/60 × 0.05 = 202.5.
			if (Math.abs(velocityX2) > baseMaxSpeed * 2 / 3f)
				accelFactor = 0.05f;
			if (Math.abs(velocityX2) > baseMaxSpeed * 4 / 3f)
				accelFactor = 0.2f;

			velocityX2 += accelX * SandboxGame.deltaTime * accelFactor;
			// A change that would raise speed above currentMaxSpeed is undone. Slowing down is
			// always allowed.
			if (Math.abs(velocityX2) > oldVelocity && Math.abs(velocityX2) > currentMaxSpeed) {
				velocityX2 = savedVelX; // don't exceed speed limit
			}
		}

		// Gravity
		if (velocityY2 > -1000)
			velocityY2 -= Gravity.strength * SandboxGame.deltaTime;

		// Clamp velocity magnitude
		velocity.set(velocityX2, velocityY2);
		// Caps the combined speed at 2000 while keeping direction.
		velocity.clamp(0, 2000);
		velocityX2 = velocity.x;
		velocityY2 = velocity.y;

		// Animate walk cycle
		float animSpeed = velocityX2 / 21.28f;
		if (flipped)
			animSpeed = -animSpeed;
		walkFrame += SandboxGame.deltaTime * animSpeed;

		// Loop animation frames (skip first/last few)
		if (walkFrame >= frameCount - 3) {
			// Walking cycles frames 1 to frameCount-4. Frame 0 is standing and the last three are
			// the airborne poses chosen in onPreUpdate. With 12 frames that is frames 1 to 8.
			walkFrame = 1;
		}
		if (walkFrame < 1) {
			walkFrame = frameCount - 3 - 0.1f;
		}
	}

	/**
	 * Stats are rebuilt from base values every tick, so perk and god-mode bonuses never accumulate
	 * across ticks.
	 */
	@Override
	public final void onPreUpdate() {
		// Apply item boosts
		currentMaxSpeed = baseMaxSpeed;
		currentJumpSpeed = baseJumpSpeed;
		attackPower = baseAttackPower;
		armor = baseArmor;

		if (Settings.instance.godMode && ready && initialized) {
			// God mode style debug boost
			currentMaxSpeed += 1000;
			currentJumpSpeed += 100;
			armor += 1000;
			attackPower += 1000;
		}

		for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
			currentMaxSpeed += itemSlots[slotIndex].cooldownTimer;
			currentJumpSpeed += itemSlots[slotIndex].flashTimer;
			armor += itemSlots[slotIndex].elapsed;
			attackPower += 0;
		}

		// Auto-rotate to face mouse
		if (!SandboxGame.paused) {
			// Turning mirrors aimAngle, so the aim keeps its on-screen direction while the sprite
			// flips.
			if (target.x > x + velocityX / 2) {
				if (flipped)
					aimAngle = -aimAngle;
				flipped = false;
			} else {
				if (!flipped)
					aimAngle = -aimAngle;
				flipped = true;
			}
		}

		aimAngle = GameUtils.wrapAngle(aimAngle);

		// Head direction based on aim
		if (target.y > y + 50)
			frames.set(headSlot, Assets.instance.headTextures[0][0]);
		else
			frames.set(headSlot, Assets.instance.headTextures[0][1]);

		updateAimPoint();

		aimingBeam = false;
		if (currentItemId > 999)
			aimingBeam = true;

		useSpriteAim = false;
		drilling = false;
		if (aimingBeam && ItemDatabase.instance.getItem(currentItemId).count != 0)
			useSpriteAim = true;
		if (aimingBeam && ItemDatabase.instance.getItem(currentItemId).maxStack == ItemDatabase.instance.drillType)
			drilling = true;

		// Angle from the aim origin to the target
		float targetAngle;
		// Vector2.angle() gives 0 to 360 degrees. Adding 180 when flipped expresses the target
		// direction in the mirrored frame.
		if (!flipped)
			targetAngle = new Vector2(target.x - aimOrigin.x, target.y - aimOrigin.y).angle();
		else
			targetAngle = new Vector2(target.x - aimOrigin.x, target.y - aimOrigin.y).angle() + 180;

		// A zero aimAngle snaps straight to the target. While drilling, aim only follows the mouse
		// when not digging and energy is at most half posY; otherwise fireDrill steers it.
		if (aimAngle == 0)
			aimAngle = targetAngle;
		else if (!drilling
				|| (!digging && drillEnergy <= ItemDatabase.instance.getItem(currentItemId).posY / 2.0f)) {
			aimAngle = GameUtils.rotateTowardAngle(aimAngle, targetAngle,
					ItemDatabase.instance.getItem(currentItemId).iconWidth);
		}

		fireDrill();

		// Arm swing oscillates between about -20 and 20 degrees at 300 degrees per second while
		// digging or jetpackOn. A disabled beam item holds it at 0. With neither active it keeps
		// its last value unless sprite aim zeroes it.
		if (digging || jetpackOn) {
			if (armSwingUp) {
				armSwing += 300 * SandboxGame.deltaTime;
				if (armSwing > 20)
					armSwingUp = false;
			} else {
				armSwing -= 300 * SandboxGame.deltaTime;
				if (armSwing < -20)
					armSwingUp = true;
			}
			if (aimingBeam && !ItemDatabase.instance.getItem(currentItemId).enabled)
				armSwing = 0;
		} else if (useSpriteAim) {
			armSwing = 0;
		}

		// The arm is drawn 80 degrees off the aim line, plus the item's delay, on the side
		// matching the facing.
		if (!flipped)
			weaponAngle = aimAngle + 80 + ItemDatabase.instance.getItem(currentItemId).delay + armSwing;
		else
			weaponAngle = aimAngle - 80 - (ItemDatabase.instance.getItem(currentItemId).delay) + armSwing;

		updateAimVectors();

		// Set sprite frame based on movement state
		if (!onGround) {
			// Airborne frames: with currentJumpSpeed 210 the threshold is 21. Falling faster uses
			// the last frame, rising faster uses frameCount-3, and near the apex uses
			// frameCount-2.
			if (velocityY2 < -currentJumpSpeed * 0.1f)
				spriteFrame = frameCount - 1;
			else if (velocityY2 > currentJumpSpeed * 0.1f)
				spriteFrame = frameCount - 3;
			else
				spriteFrame = frameCount - 2;
		} else if (velocityX2 == 0)
			spriteFrame = 0;
		else if (idleStill)
			spriteFrame = 0;
		else
			spriteFrame = (int) walkFrame;

		frames.set(bodySlot, Assets.instance.bodyFrames[bodyIndex][spriteFrame]);

		// Body tilt depends on movement state
		if (velocityY2 < -150) {
			if (Math.abs(bodyAngle - 150f) > 0.01f) {
				bodyAngle += (150f - bodyAngle) * SandboxGame.deltaTime * 20 * Math.abs(velocityY2)
						/ 500;
			}
		} else if (velocityY2 > 0.1f && !ropeTaut) {
			if (Math.abs(bodyAngle - 20f) > 0.5f) {
				bodyAngle += (20f - bodyAngle) * SandboxGame.deltaTime * 20;
			}
		} else if (Math.abs(velocityX2) > 0.1f && onGround) {
			// Proportional rocking animation based on speed
			if (bodyTiltUp) {
				bodyAngle += Math.abs(velocityX2) * 1.2f * SandboxGame.deltaTime;
				if (bodyAngle > 75)
					bodyTiltUp = false;
			} else {
				bodyAngle -= Math.abs(velocityX2) * 1.1f * SandboxGame.deltaTime;
				if (bodyAngle < -15)
					bodyTiltUp = true;
			}
			if (bodyAngle > 75)
				bodyAngle -= Math.abs(velocityX2) * 1.1f * SandboxGame.deltaTime * 5;
			if (bodyAngle < -15)
				bodyAngle += Math.abs(velocityX2) * 1.3f * SandboxGame.deltaTime * 5;
		} else if (!ropeTaut) {
			if (Math.abs(bodyAngle - 27f) > 0.1f) {
				bodyAngle += (27f - bodyAngle) * SandboxGame.deltaTime * 20;
			}
		} else {
			if (Math.abs(bodyAngle - 70f) > 0.1f) {
				bodyAngle += (70f - bodyAngle) * SandboxGame.deltaTime * 20;
			}
		}
	}

	/**
	 * With the default offsets the origin lies at x + 19 and y + 38, or mirrored around x +
	 * velocityX when flipped. It matches the pivot of the beam sprite in drawFrames.
	 */
	public final void updateAimPoint() {
		// Calculate aiming origin (shoulder position)
		if (!flipped)
			aimOrigin.x = x + weaponOffsetX + weaponPivotX;
		else
			aimOrigin.x = x + velocityX - weaponOffsetX - weaponPivotX;

		aimOrigin.y = y + weaponOffsetY + weaponPivotY;
	}

	/**
	 * Reads weaponAngle and aimOrigin. Call updateAimPoint and set angles first, or the tip and
	 * anchor vectors lag a tick.
	 */
	public final void updateAimVectors() {
		// Direction the tool is pointing
		Vector2 toolDirection = new Vector2(ItemDatabase.instance.getItem(currentItemId).spacing, 0);
		if (!flipped)
			toolDirection.setAngle(
					weaponAngle + ItemDatabase.instance.getItem(currentItemId).offsetY);
		else
			toolDirection
					.setAngle(weaponAngle - ItemDatabase.instance.getItem(currentItemId).offsetY + 180);

		bodyCenter.x = x + velocityX / 2;
		bodyCenter.y = y + velocityY / 2;
		ropeAnchor.x = bodyCenter.x;
		ropeAnchor.y = bodyCenter.y + 6;
		// End of tool
		aimTip.x = aimOrigin.x + toolDirection.x;
		aimTip.y = aimOrigin.y + toolDirection.y;

		// Direction to mouse (full range)
		toMouse.x = target.x - aimTip.x;
		toMouse.y = target.y - aimTip.y;
		// toMouse and mouseFromAnchor are scaled to 400, and aimToTarget and aimDir to 100, so
		// users get fixed-length directions.
		toMouse.setLength(400);

		// Direction to mouse (clamped for display)
		aimToTarget.x = target.x - aimOrigin.x;
		aimToTarget.y = target.y - aimOrigin.y;
		aimToTarget.setLength(100);

		// Direction from origin to tool end
		aimDir.x = aimTip.x - aimOrigin.x;
		aimDir.y = aimTip.y - aimOrigin.y;
		aimDir.setLength(100);

		// From rope anchor to mouse
		mouseFromAnchor.x = target.x - ropeAnchor.x;
		mouseFromAnchor.y = target.y - ropeAnchor.y;
		mouseFromAnchor.setLength(400);
	}

	private void fireDrill() {
		if (drilling) {
			if (!digging && drillEnergy > ItemDatabase.instance.getItem(currentItemId).posY / 2.0f) {
				// Firing drill beam ray
				Vector2 beamDir = new Vector2(aimTip.x - aimOrigin.x, aimTip.y - aimOrigin.y);
				// Starts as the unit direction of the beam. clamp(rayLen, rayLen) later sets its
				// length exactly to rayLen.
				Vector2 rayPos = new Vector2(beamDir).clamp(1, 1); // current ray position
				float rayLen = 0; // ray length
				boolean rayEnd = false; // ray finished?

				// Consume drill energy
				drillEnergy -= SandboxGame.deltaTime * ItemDatabase.instance.getItem(currentItemId).posY
						* ItemDatabase.instance.getItem(currentItemId).iconHeight / 30.0f;

				// Rotate aim toward straight down while drilling
				if (flipped)
					aimAngle = GameUtils.lerpAngle(aimAngle, 90,
							ItemDatabase.instance.getItem(currentItemId).iconHeight, true);
				else
					aimAngle = GameUtils.lerpAngle(aimAngle, 270,
							ItemDatabase.instance.getItem(currentItemId).iconHeight, false);

				// March the ray outward
				while (!rayEnd) {
					// The ray samples every 5 units up to the tool length, with a final sample at
					// the exact length. A length of 23 samples at 5, 10, 15, 20 and 23.
					rayLen += 5;
					if (rayLen >= beamDir.len()) {
						rayLen = beamDir.len();
						rayEnd = true;
					}
					rayPos.clamp(rayLen, rayLen);

					if (Settings.instance.showDebug)
						GameUtils.drawRegion(rayPos.x + aimOrigin.x, rayPos.y + aimOrigin.y, 2, 2);

					// Clamp drill energy
					drillEnergy = Math.max(Math.min(drillEnergy, ItemDatabase.instance.getItem(currentItemId).posY), 0);

					// Only dig when energy is sufficient
					if (drillEnergy >= ItemDatabase.instance.getItem(currentItemId).posY / 4.0f
							&& TileMap.typeAt(GameUtils.floorToInt((rayPos.x + aimOrigin.x) / 16f),
									GameUtils.floorToInt((rayPos.y + aimOrigin.y) / 16f)) == TileMap.entityMarker) {
						// Hit an entity — deal damage
						PhysicsActor hitEntity = (PhysicsActor) TileMap
								.entityAt(GameUtils.floorToInt((rayPos.x + aimOrigin.x) / 16f),
										GameUtils.floorToInt((rayPos.y + aimOrigin.y) / 16f));
						if (!hitBlocks.contains(hitEntity)) {
							// Check precise hitbox overlap
							boolean inHitbox = false;
							ArrayList rects = hitEntity.hitboxes.getRects(hitEntity.flipped);
							for (int ri = 0; ri < rects.size(); ri++) {
								// Hitboxes are in entity-local coordinates, so the world sample
								// point is shifted by the entity's x and y. getRects is given
								// flipped so the mirrored set is used.
								if (((Rectangle) rects.get(ri)).contains(rayPos.x + aimOrigin.x - hitEntity.x,
										rayPos.y + aimOrigin.y - hitEntity.y)) {
									inHitbox = true;
									break;
								}
							}

							if (inHitbox) {
								// Random damage variation
								float damage = (float) (drillEnergy + Math.random() * drillEnergy / 5
										- drillEnergy / 20);
								hitEntity.takeHit(damage * (attackPower / 10), 0.1f,
										rayPos.x + aimOrigin.x, rayPos.y + aimOrigin.y);
								hitBlocks.add(hitEntity);
							}
						}
					}

					// Stop ray at solid tiles
					if (Game2.world.tiles.getTile(
							GameUtils.floorToInt((rayPos.x + aimOrigin.x) / 16f),
							GameUtils.floorToInt((rayPos.y + aimOrigin.y) / 16f)).solid)
						rayEnd = true;
				}
			} else {
				// Not firing — forget hit entities
				hitBlocks.clear();

				// Charging lifts the aim toward 250 or 110 degrees and adds iconWidth × deltaTime
				// × posY / 10 per tick.
				if (digging) {
					// Raise aim while charging
					if (flipped)
						aimAngle = GameUtils.lerpAngle(aimAngle, 250,
								ItemDatabase.instance.getItem(currentItemId).iconWidth, false);
					else
						aimAngle = GameUtils.lerpAngle(aimAngle, 110,
								ItemDatabase.instance.getItem(currentItemId).iconWidth, true);
					// Charge energy
					drillEnergy += ItemDatabase.instance.getItem(currentItemId).iconWidth * SandboxGame.deltaTime
							* ItemDatabase.instance.getItem(currentItemId).posY / 10.0f;
				} else {
					// Drain reserve energy
					drillEnergy -= SandboxGame.deltaTime * ItemDatabase.instance.getItem(currentItemId).posY;
				}
			}

			if (drillEnergy > ItemDatabase.instance.getItem(currentItemId).posY * 1.5f)
				drillEnergy = ItemDatabase.instance.getItem(currentItemId).posY * 1.5f;
		} else {
			drillEnergy = 0;
		}

		if (drillEnergy < 0)
			drillEnergy = 0;
	}

	@Override
	public final void jump() {
		// Only on the ground; clearing onGround stops a second jump before the next ground check.
		// Example: 210 × 2.4 = 504.
		if (onGround) {
			velocityY2 = currentJumpSpeed * 2.4f;
			onGround = false;
		}
	}

	@Override
	public final void walkRight() {
		accelX = 3000;
		idleStill = false;

		// Reversing applies the same braking term as stopping, on top of the new acceleration.
		if (velocityX2 < 0)
			velocityX2 += groundFriction * SandboxGame.deltaTime * 1000
					+ Math.abs(velocityX2) * SandboxGame.deltaTime * 10;

	}

	@Override
	public final void walkLeft() {
		idleStill = false;
		accelX = -3000;

		if (velocityX2 > 0)
			velocityX2 -= groundFriction * SandboxGame.deltaTime * 1000
					+ Math.abs(velocityX2) * SandboxGame.deltaTime * 10;
	}

	@Override
	public final void stopWalking() {
		accelX = 0;

		if (velocityX2 != 0) {
			// On a taut rope, horizontal speed is left to the swing, and only the walk cycle
			// resets.
			if (ropeTaut) {
				walkFrame = 1;
				return;
			}
			// This divides the field itself. onPostUpdate samples the tile again, so the reduction
			// lasts until then. Repeated calls before that compound.
			if (!onGround)
				groundFriction /= 6;

			if (velocityX2 > 0) {
				velocityX2 -= groundFriction * SandboxGame.deltaTime * 1000
						+ Math.abs(velocityX2) * SandboxGame.deltaTime * 10;
				if (velocityX2 < 0)
					velocityX2 = 0;
			} else {
				velocityX2 += groundFriction * SandboxGame.deltaTime * 1000
						+ Math.abs(velocityX2) * SandboxGame.deltaTime * 10;
				if (velocityX2 > 0)
					velocityX2 = 0;
			}

			if (groundFriction < 1) {
				walkFrame = 1;
				idleStill = true;
			}

			// Snaps tiny residual speeds to 0 so the standing frame can be chosen.
			if (Math.abs(velocityX2) < 0.5f)
				velocityX2 = 0;
		} else {
			walkFrame = 1;
		}

	}

	@Override
	public final void attackNearby() {
	}

	@Override
	public final void onStart() {
		// These hooks only raise one-tick flags, which onPostUpdate clears. A caller must raise
		// them again on each tick they should apply.
		landed = true;
	}

	@Override
	public final void onLand() {
		wallHit = true;
	}

	@Override
	public final void onBlockHit() {
		digging = true;
	}

	@Override
	public final void onEnter() {
		jetpackOn = true;
	}

	@Override
	public final void holdItem(int i) {
		currentItemId = i;
	}

	@Override
	public final void equip(Perk i) {
		// Each flag is tested independently, so a perk with several flags fills several slots.
		if (i.isHelmet) {
			weapon = i;
			itemSlots[0] = i;
		}
		if (i.isArmor) {
			hat = i;
			itemSlots[1] = i;
		}
		if (i.locked) {
			tool = i;
			itemSlots[2] = i;
		}
		if (i.isLeggings) {
			backItem = i;
			itemSlots[3] = i;
		}
	}

	@Override
	public final void setHelmet(Perk i) {
		// Slot setters write fixed pairs: helmet to weapon and slot 0, armor to hat and slot 1,
		// gloves to tool and slot 2, leggings to backItem and slot 3.
		weapon = i;
		itemSlots[0] = i;
	}

	@Override
	public final void setArmor(Perk i) {
		hat = i;
		itemSlots[1] = i;
	}

	@Override
	public final void setGloves(Perk i) {
		tool = i;
		itemSlots[2] = i;
	}

	@Override
	public final void setLeggings(Perk i) {
		backItem = i;
		itemSlots[3] = i;
	}

	@Override
	public final void setHook(Perk i) {
		special = i;
	}

	@Override
	public final void onExit() {
		// A press while attached only detaches. A new hook needs another call.
		if (body.attached) {
			body.attached = false;
			return;
		}

		// Launches from ropeAnchor along mouseFromAnchor, which has length 400, using the aim from
		// the last updateAimVectors.
		if (special.isHook)
			GameScreen.chunkManager.projectiles.spawn(this, ropeAnchor.x, ropeAnchor.y,
					mouseFromAnchor.x, mouseFromAnchor.y,
					special.maxRange, special.icon, special.iconTexture);
	}

	@Override
	public final void onPostUpdate() {
		// Friction comes from the tile at the body's horizontal middle and the row containing y.
		groundFriction = Game2.world.tiles.getTile(GameUtils.floorToInt((x + velocityX / 2) / 16f),
				GameUtils.floorToInt(y / 16f)).friction;
		// Clears the one-tick flags set by the input hooks.
		digging = false;
		jetpackOn = false;
		wallHit = false;
		landed = false;
	}
}
