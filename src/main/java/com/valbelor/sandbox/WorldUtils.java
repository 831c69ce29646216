package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public final class WorldUtils {

	// Wrap block coordinates to world edges
	public static int wrapX(int x) {
		if (x < 0) {
			x = Level.current.width + x;
		} else if (x > Level.current.width - 1) {
			x = 0 + (x - Level.current.width);
		}
		return x;
	}

	/**
	 * Same single wrap against len, so i must lie between -len and 2*len-1 to end up a valid
	 * index.
	 */
	public static int wrapIndex(int i, int len) {
		if (i < 0) {
			i = len + i;
		} else if (i > len - 1) {
			i = 0 + (i - len);
		}
		return i;
	}

	// Check if the center value differs from any of the four others by more than 0.02
	static boolean differsBeyondTolerance(float center, float left, float right, float top, float bottom) {
		if (Math.abs(center - left) > 0.02f) {
			return true;
		}
		if (Math.abs(center - right) > 0.02f) {
			return true;
		}
		if (Math.abs(center - top) > 0.02f) {
			return true;
		}
		return Math.abs(center - bottom) > 0.02f;
	}

	// Locked always matches; flagged matches a range of three indices, otherwise the last digit is checked
	static boolean shouldSkipTile(ItemInfo info, int index) {
		if (info.locked) {
			return true;
		}
		if (info.flagged) {
			if (index >= Blocks.instance.variantStart && index < Blocks.instance.variantStart + 3) {
				return true;
			}
			return false;
		}
		return index % 10 == Blocks.instance.variantIndex;
	}

	// Normalize an angle to the 0..360 range
	public static float normalizeAngle(float a) {
		while (a < 0) {
			a = a + 360;
		}
		while (a > 360) {
			a = a - 360;
		}
		return a;
	}

	// Step a point toward a target, slower the closer the player is to top speed; far jumps snap to the target
	public static Vector3 smoothMove(Vector3 current, Vector3 target) {
		// A gap over 1000 on either axis returns target itself, not a copy.
		if (current.x - target.x > 1000 || current.x - target.x < -1000
				|| current.y - target.y > 1000 || current.y - target.y < -1000) {
			return target;
		}

		// This factor is 1 at or below max speed and smaller above it. The divisor therefore falls
		// from 9 toward 2, and the point follows more closely at high speed.
		float sx = GameState.player.body.maxSpeedX / Math.max(GameState.player.body.maxSpeedX, Math.abs(GameState.player.body.velocityX));
		float sy = GameState.player.body.maxSpeedY / Math.max(GameState.player.body.maxSpeedY, Math.abs(GameState.player.body.velocityY));
		float speedX = (target.x - current.x) / (2 + sx * 7);
		float speedY = (target.y - current.y) / (2 + sy * 7);
		Vector3 vector = new Vector3(
				current.x + speedX * GameLoop.delta * 60,
				current.y + speedY * GameLoop.delta * 60,
				0);
		return vector;
	}

	// Shuffle array of integers
	static void shuffle(int[] array) {
		Random rng = new Random();

		// Fisher-Yates shuffle in place, with a new unseeded Random on every call.
		for (int i = array.length - 1; i > 0; i--) {
			int index = rng.nextInt(i + 1);
			int a = array[index];
			array[index] = array[i];
			array[i] = a;
		}

	}

	/**
	 * Shared scratch vectors. Methods that return them hand back the same instance every call, so
	 * callers must copy any value they keep.
	 */
	private static Vector3 lightColor = new Vector3();
	private static Vector2 tileHit = new Vector2();
	private static Vector2 tileProbe = new Vector2();
	private static Vector2 worldMouse = new Vector2();
	private static Vector3 screenMouse = new Vector3();
	private static Vector2 mouseVector = new Vector2();

	/**
	 * unproject turns the screen position, whose y grows downward, into world coordinates.
	 * getMouse and isMouseOver read this cached result.
	 */
	public static void updateMouse() {
		Vector2 v = mouseVector;
		float mouseX = Gdx.input.getX();
		float mouseY = Gdx.input.getY();

		screenMouse.x = mouseX;
		screenMouse.y = mouseY;
		screenMouse.z = 0;
		GameState.camera.unproject(screenMouse);
		worldMouse.x = screenMouse.x;
		worldMouse.y = screenMouse.y;
		v.set(worldMouse);
	}

	public static Vector2 getMouse() {
		Vector2 v = mouseVector;

		return v;
	}

	public static Vector2 worldToScreen(float worldX, float worldY) {
		Vector3 v = new Vector3(worldX, worldY, 0);

		GameState.camera.project(v);
		return new Vector2(v.x, v.y);
	}

	// Return whether the mouse is over a sprite
	public static boolean isMouseOver(Sprite s, float tolerance) {
		Vector2 v = mouseVector;

		return v.x > s.getX() - tolerance && v.x < s.getX() + s.getScaleX() * s.getWidth() + tolerance && v.y > s.getY()
				- tolerance && v.y < s.getY() + s.getHeight() * s.getScaleY() + tolerance;
	}
	
	// Trace a line between two world points in steps of 4 and return the first solid tile hit, or x and y will be -1
	public static Vector2 findTileHit(float startX, float startY, float endX, float endY, float increment) {
		boolean tileFound = false;

		tileHit.x = endX - startX;
		tileHit.y = endY - startY;
		tileProbe.x = tileHit.x;
		tileProbe.y = tileHit.y;

		// The last step is clamped to the full length, so the end point is always tested. When
		// start equals end, only the start tile is checked.
		for (float distance = 4; !tileFound; distance += 4) {
			if (distance >= tileHit.len()) {
				distance = tileHit.len();
				tileFound = true;
			}
			tileProbe.clamp(distance, distance);
			if (Level.current.tiles.get((int) ((tileProbe.x + startX) / 16), (int) ((tileProbe.y + startY) / 16)).solid) {
				// The returned vector is the shared tileHit, overwritten by the next call to
				// either trace method.
				tileHit.x = (int) ((tileProbe.x + startX) / 16);
				tileHit.y = (int) ((tileProbe.y + startY) / 16);
				return tileHit;
			}
		}
		tileHit.x = -1;
		tileHit.y = -1;
		return tileHit;
	}

	// Same as findTileHit, but the line is given as an offset from the start point
	public static Vector2 findTileHitAt(float startX, float startY, float endX, float endY, float increment) {
		boolean tileFound = false;

		tileHit.x = endX;
		tileHit.y = endY;
		tileProbe.x = tileHit.x;
		tileProbe.y = tileHit.y;

		for (float distance = 4; !tileFound; distance += 4) {
			if (distance >= tileHit.len()) {
				distance = tileHit.len();
				tileFound = true;
			}
			tileProbe.clamp(distance, distance);
			if (Level.current.tiles.get((int) ((tileProbe.x + startX) / 16), (int) ((tileProbe.y + startY) / 16)).solid) {
				tileHit.x = (int) ((tileProbe.x + startX) / 16);
				tileHit.y = (int) ((tileProbe.y + startY) / 16);
				return tileHit;
			}
		}
		tileHit.x = -1;
		tileHit.y = -1;
		return tileHit;
	}

	// The names Projectile uses for floorToInt and getMouse
	public static int floor(float value) {
		return floorToInt(value);
	}

	public static Vector2 mouseWorld() {
		return getMouse();
	}

	// Truncate to an integer, one lower for negative values that are not whole
	public static int floorToInt(float value) {
		if (value >= 0) {
			return (int) value;
		}
		return (int) Math.floor(value);
	}
	
	public static void updateWorld() {
		CraftingPanel world = GameState.crafting;
		world.cursor.update();

		CraftingPanel world_1 = world;
		int[] outputs = RecipeTable.instance.lookup(world_1.slots[0][6], world_1.slots[1][6],world_1.slots[2][6],world_1.slots[3][6]);

		// An outputs[0] of 0 means no recipe matched; a result is offered only while slots[4][6]
		// is empty.
		if (outputs[0] != 0 && world_1.slots[4][6].id == 0) {
			world_1.result.id = outputs[0];
			world_1.craftable = true;
		} else {
			world.result.id = 0;
			world_1.craftable = false;
		}

		world_1.result.update();
		// Empty the slots whose count ran out and update every slot
		for (int j = 0; j < world.slots[0].length; j++) {
			for (int i = 0; i < world.slots.length; i++) {
				if (world.slots[i][j].id != 0 && world.slots[i][j].count <= 0) {
					world.slots[i][j].id = 0;
					world.slots[i][j].count = 0;
				}
				world.slots[i][j].update();
			}
		}

		// Copy the chest rows of the grid into the open chest
		if (GameState.crafting.chestOpen) {
			final int START_I = 6;
			final int ROWS = 6;
			PlacedObject pile = GameState.crafting.chest;

			// Chest index i maps to row i/6, column i%6+7, so index 8 lands in slots[1][9].
			// Emptied slots were zeroed above and reach the chest as id 0.
			for (int i = 0; i < pile.itemIds.length; i++) {
				int y = i / ROWS;
				int x = i % ROWS + START_I + 1;

				pile.itemIds[i] = GameState.crafting.slots[y][x].id;
				pile.itemCounts[i] = GameState.crafting.slots[y][x].count;
			}
		}

		GameState.hotbar.update();
		GameState.player.refreshItems();
	}

	// Light color at a tile, each channel capped at 1; full light when debugDraw is set
	public static Vector3 getLight(int x, int y) {
		if (!GameSettings.instance.debugDraw) {
			if (GameSettings.instance.colorMode) {
				lightColor = Level.current.light.getColor(x, y);
			} else {
				float brightness = Level.current.light.getBrightness(x, y, 0);

				lightColor.x = brightness;
				lightColor.y = brightness;
				lightColor.z = brightness;
			}

			// Limit light color
			lightColor.x = Math.min(lightColor.x, 1);
			lightColor.y = Math.min(lightColor.y, 1);
			lightColor.z = Math.min(lightColor.z, 1);
		} else {
			lightColor.x = 1;
			lightColor.y = 1;
			lightColor.z = 1;
		}
		return lightColor;
	}

	public static String yesNo(boolean b) {
		if (b) {
			return "Yes";
		}
		return "No";
	}

	public static void drawRegion(float x, float y, float width, float height) {
		GameLoop.batch.draw(Assets.instance.blankRegion, x, y, width, height);
	}

	// Draw a line between points by stretching a texture
	public static void drawLine(Texture texture, float start_x, float start_y, float end_x, float end_y) {
		Vector2 vector = new Vector2(end_x - start_x, end_y - start_y);
		Sprite s = new Sprite(texture, 0, 0, texture.getWidth(), (int) vector.len());

		s.setColor(GameLoop.batch.getColor());
		s.setOrigin(texture.getWidth() / 2, 0);
		s.setPosition(start_x, start_y);
		s.setRotation(vector.angle() - 90);
		s.draw(GameLoop.batch);
	}
	
	// Return an angle between 0 and 360 aimed towards a target angle
	public static float rotateTowards(float currentTo, float newTo, float percent) {

		if (newTo - currentTo > 180) {
			newTo -= 360;
		}

		if (currentTo - newTo > 180) {
			currentTo -= 360;
		}

		float distance = (newTo - currentTo) * percent * GameLoop.delta;

		if (distance < -40 * percent * GameLoop.delta) {
			distance = -40 * percent * GameLoop.delta;
		}

		if (distance > 40 * percent * GameLoop.delta) {
			distance = 40 * percent * GameLoop.delta;
		}

		for (currentTo = currentTo + distance; currentTo > 360; currentTo -= 360) {
		}

		for (; currentTo < 0; currentTo += 360) {
		}

		return currentTo;
	}

	// Return an angle between 0 and 360 aimed towards a target angle one can choose a direction (clockwise or anti-clockwise) to travel
	public static float approachAngle(float currentTo, float newTo, float percent, boolean goingUp) {

		while (goingUp && newTo < currentTo) {
			newTo += 360;
		}

		while (!goingUp && newTo > currentTo) {
			newTo -= 360;
		}

		if (Math.abs(currentTo - newTo) < 0.3f) {
			return newTo;
		}

		float distance = (newTo - currentTo) * percent * GameLoop.delta;

		if (distance < -40 * percent * GameLoop.delta) {
			distance = -40 * percent * GameLoop.delta;
		} else if (distance > 40 * percent * GameLoop.delta) {
			distance = 40 * percent * GameLoop.delta;
		}

		for (currentTo = currentTo + distance; currentTo > 360; currentTo -= 360) {
		}

		for (; currentTo < 0; currentTo += 360) {
		}

		return currentTo;
	}

    static {
        new OrthographicCamera();
    }

    /**
     * Converts screen pixels to world tile coordinates through the shared camera, truncating to
     * 16-unit tiles. For example, world x 40 becomes tile 2.
     */
    public static Vector2 screenToWorld(float screenX, float screenY) {
        Vector3 worldPos = new Vector3(screenX, screenY, 0.0f);
        GameScreen.camera.unproject(worldPos);
        return new Vector2((int) (worldPos.x / 16f), (int) (worldPos.y / 16f));
    }
}

/*
 * The names the unused parts of WorldUtils reach the game by. The program calls none of
 * WorldUtils and isn't served by these holders (GameUtils is its helper class);
 * they only let WorldUtils compile and are filled by nobody.
 */
final class GameLoop {
	static float delta;
	static com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
}

final class GameState {
	static com.badlogic.gdx.graphics.OrthographicCamera camera;
	static Player player;
	static CraftingPanel crafting;
	static Hotbar hotbar;

	static final class Player {
		Body body = new Body();

		void refreshItems() {
		}
	}

	static final class Body {
		float maxSpeedX, maxSpeedY, velocityX, velocityY;
	}

	static final class Hotbar {
		void update() {
		}
	}
}

final class CraftingPanel {
	Cell cursor = new Cell();
	Cell[][] slots = new Cell[0][0];
	Cell result = new Cell();
	boolean craftable, chestOpen;
	PlacedObject chest;

	// A toolbar slot, with its id under the name WorldUtils uses.
	static final class Cell extends Slot {
		int id;
	}
}

final class PlacedObject {
	int[] itemIds = new int[0];
	int[] itemCounts = new int[0];
}
