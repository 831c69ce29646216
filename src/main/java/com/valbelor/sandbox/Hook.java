/*
 * A hook fired by a Worm that flies under gravity, sticks when its tip meets a solid tile and
 * keeps a rope toward the owner's rope anchor. Each render first wraps the position across the
 * world seam, then runs update, then draw, so the hook advances exactly once per drawn frame.
 * While the hook is stuck, the owner's jetpack, landing and wall contact shorten or lengthen
 * length; five seconds after it lets go, removable is set.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.valbelor.sandbox.entity.Worm;

public final class Hook extends Entity{
	private float timer = 0;

	private float threshold = 5;

	public boolean touching = false;

	public boolean attached = false;

	private boolean swinging = false;

	private float minLength = 8;

	private float maxLength = 1500;

	public float length = 0;

	private Vector2 direction = new Vector2(16, 0);

	private Vector2 pull = new Vector2(1, 0);

	private float gravity = 400;

	private float scale = 4;

	private boolean wasAttached = false;

	private Vector2 toPlayer = new Vector2();

	public float worldX;

	public float worldY;

	private Vector2 velocity = new Vector2();

	private TextureRegion region;

	private Texture texture;

	private float angle;

	private Worm owner;

	public Hook(Worm player, float worldX, float worldY, float velX, float velY, float maxLength, TextureRegion region, Texture lineImage) {
		owner = player;
		this.region = region;
		texture = lineImage;
		this.maxLength = maxLength;
		timer = 0;
		// Starts attached; it only detaches in update, once it is not touching a tile and is
		// farther than maxLength from the anchor.
		attached = true;
		// The launch velocity is multiplied by scale (4), so velX 100 becomes 400 pixels per
		// second.
		velocity.x = (velX) * scale;
		velocity.y = (velY) * scale;
		angle = velocity.angle();
		this.worldX = worldX;
		this.worldY = worldY;
	}

	@Override
	public final void render(SpriteBatch batch) {
		super.render(batch);
		update();
		draw(batch);
	}

	// Advances the hook by one frame: flight, tile contact, detaching and the rope length.
	public final void update() {
		toPlayer.x = (owner.ropeAnchor.x) - worldX;
		toPlayer.y = (owner.ropeAnchor.y) - worldY;
		// The turn is skipped when the hook is nearly still, so a stuck hook keeps its last
		// heading instead of the angle of a zero vector.
		if (Math.abs(velocity.x) > 0.01F || Math.abs(velocity.y) > 0.01F)angle = GameUtils.rotateTowardAngle(angle, velocity.angle(), 10);
		direction.setAngle(angle);
		if (!touching && maxLength < toPlayer.len())attached = false;
		if (!attached)timer += SandboxGame.deltaTime;
		// Once detached for more than threshold (5 s), removable is set.
		if (timer > threshold && !removable)removable = true;
		// Move in sub-steps so the hook cannot tunnel through tiles
		int steps = (int) Math.max(1, SandboxGame.deltaTime * 500);
		// Sub-step count grows with frame time: at deltaTime 1/60 it is (int) 8.33 = 8 steps, and
		// at least 1 when frames are very short.
		for(int i = 0; i < steps; i++){
			// direction has length 16 at the current angle, so the tip is probed one tile ahead of
			// worldX, worldY.
			int ropeEndX = GameUtils.floorToInt((worldX + direction.x) / 16);
			int ropeEndY = GameUtils.floorToInt((worldY + direction.y) / 16);
			int startX = GameUtils.floorToInt((worldX) / 16);
			int startY = GameUtils.floorToInt((worldY) / 16);
			int endX = ropeEndX;
			int endY = ropeEndY;
			// These swaps leave start holding the larger index and end the smaller, so the loops
			// below scan the whole box between the hook tile and the tip tile.
			if (startX <= endX) {
				int tmpX = endX;
				endX = startX;
				startX = tmpX;
			}
			if (startY <= endY) { 
				int tmpY = endY;
				endY = startY;
				startY = tmpY;
			}
			// Seeding hitTile with last frame's contact means the particles are emitted only on
			// the first step of a new contact, not on every step while stuck.
			boolean hitTile = touching;
			touching = false;
			for(int x = endX; x <= startX; x++)
				for(int y = endY; y <= startY; y++){
					if (Game2.worldState.tiles.getTile(x, y).solid) {
						if (!hitTile) {
							GameScreen.particleEmitter.emit(8, Assets.instance.blockTextures[Game2.worldState.tiles.getTile(x, y).id], worldX + direction.x, worldY + direction.y); 
							hitTile = true;
						}
						touching = true;
						velocity.x = 0;
						velocity.y = 0;
					}
				}
			// The hook moves only when no solid tile was found: position and gravity (400 px/s²)
			// use the sub-step's share of deltaTime, speed is capped at 1500, and the rope length
			// follows the distance plus 32.
			if (!touching) {
				worldX += velocity.x * SandboxGame.deltaTime / steps;
				worldY += velocity.y * SandboxGame.deltaTime / steps;
				velocity.y -= gravity * SandboxGame.deltaTime / steps;
				velocity.clamp(0, 1500);
				length = toPlayer.len() + 32;
			}
		}
		if (attached)swinging = true;
		// Shrinks pull by 1000 px/s each frame; while attached it is overwritten next, so the
		// decay only shows as the drawn rope retracting after detaching.
		pull.clamp(0, Math.max(0, pull.len() - 1000 * SandboxGame.deltaTime));
		if (attached) {
			pull.x = owner.ropeAnchor.x - worldX;
			pull.y = (owner.ropeAnchor.y) - 2 - worldY;
		}
		// Reels in at 500 px/s, down to minLength 8, while the owner is landed or jetpacking with
		// an item that allows it.
		if (((owner.jetpackOn && BlockDefinitions.instance.get(owner.currentItemId).allowsJetpack) || owner.landed) && touching && attached)
			if(length > minLength)length -= 500 * SandboxGame.deltaTime;
			else length = minLength;
		// Lets out at 500 px/s up to maxLength minus 10 while the owner hits a wall, keeping the
		// length below the detach distance.
		if (owner.wallHit && touching && attached)
			if(length < maxLength - 10)length += 500 * SandboxGame.deltaTime;
			else length = maxLength - 10;
	}

	private void draw(SpriteBatch batch) {
		// Tints the hook by the light of the tile it is in; the colour is set back to white at the
		// end so later draws are untinted.
		if (!Settings.instance.flatLighting){
			Vector3 lightInfo = GameUtils.getTileLight(GameUtils.floorToInt(worldX / 16), GameUtils.floorToInt(worldY / 16));	
			batch.setColor(lightInfo.x, lightInfo.y, lightInfo.z, 1);
		}
		// The rope is drawn from the hook along pull to the anchor and skipped once pull is 1
		// pixel or shorter.
		if (swinging && pull.len() > 1)GameUtils.drawLine(texture, worldX, worldY, pull.x + worldX, pull.y + worldY);
		direction.setAngle(angle);
		// The origin (width - 4, height / 2) is placed at worldX, worldY plus 0.8 of direction, so
		// the sprite turns about a point 12.8 pixels ahead of the hook position.
		batch.draw(region, worldX - region.getRegionWidth() + 4 + direction.x * 0.8f, worldY - region.getRegionHeight() / 2 + direction.y * 0.8f, region.getRegionWidth() - 4, 
				region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), 1, 1, angle);
		if (!Settings.instance.flatLighting)batch.setColor(Color.WHITE);
	}
	
	// After the player is moved across the world seam, brings the hook to the player's side of the
	// seam at once, so the rope does not pull the player back before the hook is next drawn.
	public final void reset() {
		adjustToTarget();
	}

	public final Vector2 getOffsetToPlayer() {
		// Builds a new vector on each call, so callers may keep or change it without touching the
		// hook.
		return new Vector2(owner.ropeAnchor.x - worldX, owner.ropeAnchor.y - worldY);
	}
	
	@Override
	public final float getPosX() {
		return worldX;
	}

	@Override
	public final float getPosY() {
		return worldY;
	}

	@Override
	public final void setPosX(float x) {
		this.worldX = x;
	}

	@Override
	public final void setPosY(float y) {
		this.worldY = y;
	}
}
