/*
 * A tree entity whose shape comes from a seeded Random: 6 to 9 trunk segments, some carrying a
 * leaf on alternating sides, and a crown. It starts as a sapling drawn by its base, unless built
 * grown. update counts down growTimer, checks for clear space, then grows, after which
 * markSolidTiles registers the tiles it covers. When a grown tree's health drops to 0 or below,
 * update turns every sprite about the trunk base each frame. Pieces that hit solid terrain vanish
 * and spawn wood or leaf drops, and the tree is flagged removable past 180 degrees. render calls
 * update each frame, then tints the pieces by tile light and draws them.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public final class Tree extends Entity {
	private Sprite[] segments;
	private Sprite[] leftLeaves;
	private Sprite[] rightLeaves;
	public Sprite crown;
	private Sprite base;
	/**
	 * Per segment: 3 for the bottom one, 2 for bare trunk, 0 for one carrying a rightLeaves
	 * sprite, 1 for one carrying a leftLeaves sprite.
	 */
	private int[] sides;
	/**
	 * leftCount counts side code 1 and rightCount side code 0; they size the leaf arrays.
	 */
	private int leftCount = 0;
	private int rightCount = 0;
	public int tileX;
	public int tileY;
	private float scale = 1f;
	public int seed;
	/**
	 * For a grown tree, health at or below 0 starts the fall; it then keeps dropping by 72 per
	 * second and drives the turn rate.
	 */
	public float health = 100;
	/**
	 * A sapling is removed once timer reaches 0 or below; spent trunkHealth or missing ground sets
	 * it to -1.
	 */
	public float timer = 1;
	public boolean active = true;
	/**
	 * Seconds left until a sapling tries to grow; -1 for a tree built grown.
	 */
	public float growTimer = 1;
	/**
	 * True once the tree is grown, whether built that way or grown later; false means a sapling
	 * drawn by base.
	 */
	public boolean fallen = false;

	/**
	 * Chopping (BlockPlacer) works on these. A sapling (falling is false until it has grown) loses
	 * trunkHealth; a grown tree sways ever wider, sprite being its crown, and loses fallHealth. When
	 * either runs out the tree breaks as if it had lost its support: a sapling drops as a leaf, a
	 * grown tree falls.
	 */
	public boolean falling = false;
	public float trunkHealth = 1;
	public float fallHealth = 100;
	public boolean swingRight = false;
	public Sprite sprite;

	/**
	 * Sizes in tiles; the sprite layout turns them into pixels with << 4, i.e. times 16.
	 */
	private int crownWidth = 8;
	private int crownHeight = 8;
	private int leafWidth = 2;
	private int leafHeight = 2;
	private int trunkWidth = 2;
	private int segmentHeight = 2;

	/**
	 * Vertical pixel shift applied to every piece in placeAt.
	 */
	private float swayOffset = 0;
	private float swaySpeed;

	/**
	 * Seeded with seed, so the same seed rebuilds the same shape only while the constructor draws
	 * values in the same order.
	 */
	private Random random;

	public Tree(int tileX, int tileY, TextureRegion baseTexture, TextureRegion[] trunkTextures,
				TextureRegion[] leftLeafTextures, TextureRegion[] rightLeafTextures,
				TextureRegion[] crownTextures, int seed, float spawnDelay) {
		// A spawnDelay of 0 or less builds the tree grown; otherwise it may grow after spawnDelay
		// plus 0 to 10 random seconds.
		if (spawnDelay <= 0) {
			fallen = true;
			growTimer = -1f;
		} else {
			growTimer = (float) (spawnDelay + Math.random() * 10);
		}
		// A zero seed is replaced by a random one in 0..9999, which is stored so the shape can be
		// rebuilt.
		if (seed == 0) {
			seed = GameUtils.floorToInt((float) (Math.random() * 10000));
		}
		random = new Random(seed);
		this.seed = seed;
		base = new Sprite(baseTexture);
		base.setSize(32, 32);
		this.tileX = tileX;
		this.tileY = tileY;
		// 6 to 9 segments: 3 * r + 6.9999 lies in 6.9999..9.9999 for r in [0, 1).
		segments = new Sprite[GameUtils.floorToInt(3 * random.nextFloat() + 6.9999f)];
		sides = new int[segments.length];
		int lastSide = 0;
		// The first side is random; each leafy segment then flips it, so leaves alternate sides up
		// the trunk.
		if (random.nextFloat() > 0.5) lastSide = 1;
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				double rnd = random.nextFloat();
				// A segment gets a leaf with 60% odds, and only from the fourth segment up to the
				// one below the top.
				if (!(rnd > 0.6) && i >= 3 && i <= segments.length - 2) {
					if (lastSide == 0) {
						lastSide = lastSide == 0 ? 1 : 0;
						sides[i] = 1;
						leftCount++;
					} else {
						lastSide = lastSide == 0 ? 1 : 0;
						sides[i] = 0;
						rightCount++;
					}
				} else {
					sides[i] = 2;
				}
			} else {
				sides[0] = 3;
			}
			// trunkTextures is indexed by the side code, so it needs at least four entries.
			segments[i] = new Sprite(trunkTextures[sides[i]]);
			segments[i].setScale(scale);
		}
		leftLeaves = new Sprite[leftCount];
		rightLeaves = new Sprite[rightCount];
		for (int i = 0; i < leftLeaves.length; i++) {
			// floor(r * length) always stays inside the array because r is below 1.
			leftLeaves[i] = new Sprite(leftLeafTextures[GameUtils.floorToInt(random.nextFloat() * leftLeafTextures.length)]);
			leftLeaves[i].setScale(scale);
		}
		for (int i = 0; i < rightLeaves.length; i++) {
			rightLeaves[i] = new Sprite(rightLeafTextures[GameUtils.floorToInt(random.nextFloat() * rightLeafTextures.length)]);
			rightLeaves[i].setScale(scale);
		}
		crown = new Sprite(crownTextures[GameUtils.floorToInt(random.nextFloat() * crownTextures.length)]);
		crown.setScale(scale);
		sprite = crown;
		falling = fallen;
	}

	/**
	 * Lays out every sprite in pixels from the tile position and gives each an origin at one
	 * shared world point, the trunk base shifted by swayOffset, so rotating the sprites turns the
	 * whole tree about that point.
	 */
	public final void placeAt(int x, int y) {
		this.tileX = x;
		this.tileY = y;
		int leftIdx = 0;
		int rightIdx = 0;
		base.setPosition(x << 4, (y << 4) - 6);
		for (int i = 0; i < segments.length; i++) {
			float cy = (y << 4) - 2 + swayOffset;
			float ox = (x << 4) + segments[0].getWidth() / 2;
			float oy = (y << 4) - 2 + swayOffset;
			// Each segment sits 32 pixels above the last: with y 10 and no sway, segment 2 is at
			// 160 - 2 + 64 = 222.
			segments[i].setPosition(x << 4, cy + ((i * segmentHeight) << 4));
			segments[i].setOrigin(ox - segments[i].getX(), oy - segments[i].getY());
			if (sides[i] == 0) {
				// rightIdx and leftIdx advance only on leafy segments, matching the counts that
				// sized the arrays. Side 0 leaves end 2 pixels into the trunk's left edge; side 1
				// leaves start 2 pixels inside its right edge.
				rightLeaves[rightIdx].setPosition((x << 4) + 2 - rightLeaves[rightIdx].getWidth(), cy + ((i * segmentHeight) << 4));
				rightLeaves[rightIdx].setOrigin(ox - rightLeaves[rightIdx].getX(), oy - rightLeaves[rightIdx].getY());
				rightIdx++;
			} else if (sides[i] == 1) {
				leftLeaves[leftIdx].setPosition((x << 4) - 2 + (trunkWidth << 4), cy + ((i * segmentHeight) << 4));
				leftLeaves[leftIdx].setOrigin(ox - leftLeaves[leftIdx].getX(), oy - leftLeaves[leftIdx].getY());
				leftIdx++;
			}
			if (i == segments.length - 1) {
				// The crown is 6 tiles wider than the trunk, so it starts 48 pixels left of x *
				// 16, centred, directly above the last segment.
				crown.setPosition((x << 4) - ((crownWidth - trunkWidth) << 4) / 2, cy + (((i + 1) * segmentHeight) << 4));
				crown.setOrigin(ox - crown.getX(), oy - crown.getY() + 50);
			}
		}
	}

	/**
	 * Calls TileMap.place for each tile the tree covers. The trunk's two columns over rows tileY -
	 * 1 to tileY + 1 are always placed. A grown tree also places every segment, its 2 x 2 leaf
	 * block and the 8 x 8 crown; with tileX 10 the crown spans columns 7 to 14.
	 */
	public final void markSolidTiles() {
		for (int i = 0; i < trunkWidth; i++) {
			TileMap.place(tileX + i, tileY - 1, this);
			TileMap.place(tileX + i, tileY, this);
			TileMap.place(tileX + i, tileY + 1, this);
		}
		if (!fallen) return;
		for (int seg = 0; seg < segments.length; seg++) {
			for (int i = 0; i < trunkWidth; i++) {
				for (int j = 0; j < segmentHeight; j++) {
					TileMap.place(tileX + i, tileY + seg * segmentHeight + j, this);
				}
			}
			if (sides[seg] == 0) {
				for (int i = 0; i < leafWidth; i++) {
					for (int j = 0; j < leafHeight; j++) {
						// Side 0 leaves cover the two columns left of the trunk and side 1 the two
						// to its right, matching placeAt.
						TileMap.place(tileX - i - 1, tileY + seg * segmentHeight + j, this);
					}
				}
			} else if (sides[seg] == 1) {
				for (int i = 0; i < leafWidth; i++) {
					for (int j = 0; j < leafHeight; j++) {
						TileMap.place(tileX + i + trunkWidth, tileY + seg * segmentHeight + j, this);
					}
				}
			}
			if (seg == segments.length - 1) {
				for (int i = 0; i < crownWidth; i++) {
					for (int j = 0; j < crownHeight; j++) {
						TileMap.place(tileX + i - (crownWidth - trunkWidth) / 2, tileY + (seg + 1) * segmentHeight + j, this);
					}
				}
			}
		}
	}

	/**
	 * Draws through Entity.render, skipping this class's override.
	 */
	public final void drawLayer(SpriteBatch batch) {
		super.render(batch);
	}

	/**
	 * Advances growth or fall by one frame of deltaTime; render calls it before drawing.
	 */
	public final void update() {
		falling = fallen;
		if (trunkHealth < 0) timer = -1;
		// health is set to -1 only while still positive, so a fall already under way is not reset.
		if (fallHealth < 0 && health > 0) health = -1;
		if (fallen) {
			if (health <= 0) {
				swaySpeed += 0 * SandboxGame.deltaTime;
				if (swaySpeed > 10) swaySpeed = 10;
				swayOffset -= swaySpeed * 16 * SandboxGame.deltaTime;
				// placeAt re-lays the sprites each frame, then the crown's origin moves to the
				// trunk base so it turns with the trunk.
				placeAt(tileX, tileY);
				crown.setOrigin(-crown.getX() + (tileX << 4) + ((trunkWidth / 2) << 4),
					-crown.getY() + (tileY << 4) + swayOffset);
				// The turn rate in degrees per second is -(health + 2): -1 at health -1, and since
				// health falls 72 per second it reaches about 70 after one second, so the fall
				// speeds up.
				rotateSprites(-(health + 2));
				health -= 72 * SandboxGame.deltaTime;

				for (int i = 0; i < rightLeaves.length; i++) {
					// Each piece tests the point rotatePoint gives 4 degrees past its current
					// turn. If that point is solid while the piece is still opaque, the piece is
					// hidden and drops wood, replaced by a leaf effect 10% of the time. The alpha
					// test makes each piece drop only once.
					Vector2 rotated = rotatePoint(rightLeaves[i].getRotation() + 4,
						rightLeaves[i].getX(), rightLeaves[i].getY(), rightLeaves[i].getOriginX(), rightLeaves[i].getOriginY());
					if (isSolidAt(rotated.x, rotated.y) && rightLeaves[i].getColor().a > 0.5f) {
						rightLeaves[i].setAlpha(0);
						ItemDrop debris = GameScreen.entityManager.spawn(ItemRegistry.ids.wood.id, rotated.x, rotated.y);
						if (random.nextFloat() > 0.9f) {
							debris = GameScreen.entityManager.spawn(Effects.kinds.leaf, rotated.x, rotated.y);
						}
						GameScreen.entityManager.add(debris);
					}
				}
				for (int i = 0; i < leftLeaves.length; i++) {
					Vector2 rotated = rotatePoint(leftLeaves[i].getRotation() + 4,
						leftLeaves[i].getX(), leftLeaves[i].getY(), leftLeaves[i].getOriginX(), leftLeaves[i].getOriginY());
					if (isSolidAt(rotated.x, rotated.y) && leftLeaves[i].getColor().a > 0.5f) {
						leftLeaves[i].setAlpha(0);
						ItemDrop debris = GameScreen.entityManager.spawn(ItemRegistry.ids.wood.id, rotated.x, rotated.y);
						if (random.nextFloat() > 0.9f) {
							debris = GameScreen.entityManager.spawn(Effects.kinds.leaf, rotated.x, rotated.y);
						}
						GameScreen.entityManager.add(debris);
					}
				}
				for (int i = 0; i < segments.length; i++) {
					Vector2 rotated = rotatePoint(segments[i].getRotation() + 4,
						segments[i].getX(), segments[i].getY(), segments[i].getOriginX(), segments[i].getOriginY());
					if (isSolidAt(rotated.x, rotated.y) && segments[i].getColor().a > 0.5f) {
						segments[i].setAlpha(0);
						ItemDrop debris = GameScreen.entityManager.spawn(ItemRegistry.ids.wood.id, rotated.x, rotated.y);
						GameScreen.entityManager.add(debris);
					}
				}
				Vector2 crownRotated = rotatePoint(crown.getRotation() + 5,
					crown.getX(), crown.getY(), crown.getOriginX(), crown.getOriginY());
				if (isSolidAt(crownRotated.x, crownRotated.y) && crown.getColor().a > 0.5f) {
					crown.setAlpha(0);
					ItemDrop debris = GameScreen.entityManager.spawn(ItemRegistry.ids.wood.id, crownRotated.x, crownRotated.y);
					// The crown drops a leaf effect instead of wood 70% of the time.
					if (random.nextFloat() > 0.3f) {
						debris = GameScreen.entityManager.spawn(Effects.kinds.leaf, crownRotated.x, crownRotated.y);
					}
					GameScreen.entityManager.add(debris);
				}
				if (segments[0].getRotation() > 180) {
					removable = true;
				}
			}

			// A grown tree whose ground under either trunk column is gone starts to fall, unless
			// already falling.
			for (int i = 0; i < trunkWidth; i++) {
				if (!Game2.world.terrain.tileAt(tileX + i, tileY - 1).enabled && health > 0) {
					health = -1;
				}
			}
			// Returning here keeps the sapling logic below from running on a grown tree.
			return;
		}
		growTimer -= SandboxGame.deltaTime;
		// A due sapling grows only if every tile it checks is highlighted and holds no entity
		// other than the one at its own tile. It checks a 9-wide band, columns tileX - 4..tileX +
		// 4 over rows tileY + 3..tileY + 24, plus a 3 x 3 block from (tileX - 1, tileY). Otherwise
		// it retries in 10 seconds.
		if (!fallen && growTimer <= 0) {
			boolean canGrow = true;
			Entity ownObject = TileMap.entityAt(tileX, tileY);
			for (int i = 0; i < 9; i++) {
				for (int j = 3; j < 25; j++) {
					if (!Game2.world.terrain.tileAt(i + tileX - 4, j + tileY).highlighted
						|| TileMap.entityAt(tileX + i - 4, tileY + j) != null && TileMap.entityAt(tileX + i - 4, tileY + j) != ownObject) {
						canGrow = false;
					}
				}
			}
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					if (!Game2.world.terrain.tileAt(i + tileX - 1, j + tileY).highlighted
						|| TileMap.entityAt(tileX + i - 1, tileY + j) != null && TileMap.entityAt(tileX + i - 1, tileY + j) != ownObject) {
						canGrow = false;
					}
				}
			}
			if (canGrow) fallen = true;
			else growTimer = 10;
		}
		if (timer <= 0 && !fallen) {
			// Removal drops a leaf at the centre of the sapling's tile, 8 pixels in.
			ItemDrop leaf = GameScreen.entityManager.spawn(Effects.kinds.leaf, (tileX << 4) + 8, (tileY << 4) + 8);
			GameScreen.entityManager.add(leaf);
			removable = true;
		}
		// Missing ground sets timer only after the removal check, so the sapling goes on the next
		// update.
		for (int i = 0; i < trunkWidth; i++) {
			if (!Game2.world.terrain.tileAt(tileX + i, tileY - 1).enabled) {
				timer = -1;
			}
		}
	}

	/**
	 * Runs update first, so each drawn frame also advances the tree. A grown tree uses one light
	 * sample for all pieces and keeps each piece's alpha, so hidden pieces stay hidden; a sapling
	 * draws only its base.
	 */
	@Override
	public final void render(SpriteBatch batch) {
		update();
		if (fallen) {
			Vector3 color = tileToColor(tileX + 10, tileY + 25);
			for (int i = 0; i < rightLeaves.length; i++) {
				rightLeaves[i].setColor(color.x, color.y, color.z, rightLeaves[i].getColor().a);
			}
			for (int i = 0; i < leftLeaves.length; i++) {
				leftLeaves[i].setColor(color.x, color.y, color.z, leftLeaves[i].getColor().a);
			}
			for (int i = 0; i < segments.length; i++) {
				segments[i].setColor(color.x, color.y, color.z, segments[i].getColor().a);
			}
			crown.setColor(color.x, color.y, color.z, crown.getColor().a);

			// Leaves draw first, then trunk, then crown, so later pieces overlap earlier ones.
			for (int i = 0; i < rightLeaves.length; i++) {
				rightLeaves[i].draw(batch);
			}
			for (int i = 0; i < leftLeaves.length; i++) {
				leftLeaves[i].draw(batch);
			}
			for (int i = 0; i < segments.length; i++) {
				segments[i].draw(batch);
			}
			crown.draw(batch);
			return;
		}
		Vector3 color = tileToColor(tileX + 8, tileY + 8);
		base.setColor(color.x, color.y, color.z, base.getColor().a);
		base.draw(batch);
	}

	/**
	 * Takes pixel coordinates, floors them to tiles and returns getTileLight's shared vector.
	 */
	private static Vector3 tileToColor(float x, float y) {
		return GameUtils.getTileLight(GameUtils.floorToInt(x / 16), GameUtils.floorToInt(y / 16));
	}

	public final void rotate(float angle) {
		rotateSprites(angle);
	}

	/**
	 * angle is a rate in degrees per second; scaled by deltaTime, it is added to every piece's
	 * rotation.
	 */
	public final void rotateSprites(float angle) {
		float dt = angle * SandboxGame.deltaTime;
		for (int i = 0; i < rightLeaves.length; i++) {
			rightLeaves[i].rotate(dt);
		}
		for (int i = 0; i < leftLeaves.length; i++) {
			leftLeaves[i].rotate(dt);
		}
		for (int i = 0; i < segments.length; i++) {
			segments[i].rotate(dt);
		}
		crown.rotate(dt);
	}

	private boolean isSolidAt(float x, float y) {
		// Once the trunk has turned past 140 degrees, every point counts as solid, so all pieces
		// still showing break.
		if (segments[0].getRotation() > 140) return true;
		Tile tile = Game2.world.terrain.tileAt(GameUtils.floorToInt(x / 16), GameUtils.floorToInt(y / 16));
		if (tile.enabled) return true;
		return false;
	}

	/**
	 * Returns the point at distance |origin| from the pivot (position plus origin), measuring the
	 * angle from straight up and turning left: 0 gives the point above the pivot, 90 the point to
	 * its left.
	 */
	private static Vector2 rotatePoint(float angle, float entityX, float entityY, float pivotX, float pivotY) {
		float radius = (float) Math.sqrt(pivotX * pivotX + pivotY * pivotY);
		return new Vector2(entityX + pivotX - (float) Math.sin(Math.toRadians(angle)) * radius,
			entityY + pivotY + (float) Math.cos(Math.toRadians(angle)) * radius);
	}

	@Override
	public final float getPosX() {
		// Tile coordinate times 16.
		return tileX << 4;
	}

	@Override
	public final float getPosY() {
		return tileY << 4;
	}

	@Override
	public final void setPosX(float x) {
		placeAt((int) (x / 16), tileY);
	}

	@Override
	public final void setPosY(float y) {
		placeAt(tileX, (int) (y / 16));
	}
}
