/*
 * Static helpers for the sandbox game. They convert between screen and world coordinates through
 * GameScreen.camera, step rays through 16-pixel terrain tiles, and wrap tile x coordinates around
 * the world width. They also ease angles and camera positions by frame time, read tile light, and
 * refresh the toolbar crafting state each frame. Several methods share private static scratch
 * vectors and return them directly, so a returned vector is overwritten by the next call that uses
 * it. updateMouseWorld must run before getMouseWorld or isMouseOver can see the current pointer.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public final class GameUtils {
	/**
	 * Scratch vectors shared by the static methods; findTileTowardTarget, findTileTowardPoint and
	 * getTileLight return tempTile or tempColor itself rather than a copy.
	 */
	private static Vector3 tempColor = new Vector3();
	private static Vector2 tempTile = new Vector2();
	private static Vector2 tempRay = new Vector2();
	private static Vector2 tempMouse = new Vector2();
	private static Vector3 tempScreen = new Vector3();
	/**
	 * World-space pointer position; it changes only when updateMouseWorld runs, and getMouseWorld
	 * hands out this same instance.
	 */
	private static Vector2 mouseWorld = new Vector2();

	/**
	 * Returns true as soon as v differs from any one of a, b, c or d by more than 0.02, and false
	 * only when v is within 0.02 of all four, e.g. v 1.0 with all four at 1.01.
	 */
	static boolean isNear(float v, float a, float b, float c, float d) {
		if (Math.abs(v - a) > 0.02f) return true;
		if (Math.abs(v - b) > 0.02f) return true;
		if (Math.abs(v - c) > 0.02f) return true;
		if (Math.abs(v - d) > 0.02f) return true;
		return false;
	}

	static boolean isBlockedTile(Tile tile, int id) {
		if (tile.flagged) return true;
		if (tile.consumed) {
			// Consumed tiles block only the three ids starting at rangeStart: with rangeStart 40,
			// that is ids 40, 41 and 42.
			if (id >= ItemRegistry.ids.rangeStart && id < ItemRegistry.ids.rangeStart + 3) return true;
			return false;
		}
		// Otherwise, ids whose last decimal digit equals periodicId block, e.g. periodicId 7
		// blocks 7, 17 and 27; a negative id gives a negative remainder here.
		if (id % 10 == ItemRegistry.ids.periodicId) return true;
		return false;
	}

	public static void drawLine(Texture texture, float x, float y, float x2, float y2) {
		Vector2 direction = new Vector2(x2 - x, y2 - y);
		// The sprite's height is the line length truncated to whole pixels; its width is the full
		// texture width.
		Sprite sprite = new Sprite(texture, 0, 0, texture.getWidth(), (int) direction.len());
		sprite.setColor(SandboxGame.spriteBatch.getColor());
		// The origin at the bottom centre makes the rotation swing the strip about the start
		// point.
		sprite.setOrigin(texture.getWidth() / 2, 0);
		sprite.setPosition(x, y);
		// The strip runs along +y while Vector2.angle() measures from +x, hence the -90: a line
		// straight up has angle 90 and rotation 0.
		sprite.setRotation(direction.angle() - 90);
		// Draws into the shared batch with its current colour, so this must run between the
		// batch's begin and end.
		sprite.draw(SandboxGame.spriteBatch);
	}

	public static void updateMouseWorld() {
		Vector2 mouse = mouseWorld;
		float screenX = Gdx.input.getX();
		float screenY = Gdx.input.getY();
		// Gdx reports the pointer in screen pixels with y growing downward; unproject turns that
		// into world units.
		tempScreen.x = screenX;
		tempScreen.y = screenY;
		// z is reset because unproject overwrote it on the previous call.
		tempScreen.z = 0;
		GameScreen.camera.unproject(tempScreen);
		tempMouse.x = tempScreen.x;
		tempMouse.y = tempScreen.y;
		mouse.set(tempMouse);
	}

	/**
	 * Same as updateMouseWorld; GameScreen calls it after each camera change.
	 */
	public static void updateViewport() {
		updateMouseWorld();
	}

	/**
	 * Brings an angle into 0..360 by whole turns; 360 itself is kept, -30 gives 330 and 725 gives
	 * 5.
	 */
	public static float wrapAngle(float angle) {
		while (angle < 0) angle += 360;
		while (angle > 360) angle -= 360;
		return angle;
	}

	public static Vector2 getMouseWorld() {
		return mouseWorld;
	}

	/**
	 * Allocates new vectors, so the result may be kept; project gives window pixels with y
	 * measured from the bottom.
	 */
	public static Vector2 worldToScreen(float x, float y) {
		Vector3 screen = new Vector3(x, y, 0);
		GameScreen.camera.project(screen);
		return new Vector2(screen.x, screen.y);
	}

	/**
	 * Reads the cached mouseWorld, so updateMouseWorld must have run this frame. The box grows by
	 * padding on every side, width and height are scaled from the sprite's bottom-left corner
	 * rather than its origin, and all edges are exclusive.
	 */
	public static boolean isMouseOver(Sprite sprite, float padding) {
		Vector2 mouse = mouseWorld;
		if (mouse.x > sprite.getX() - padding && mouse.x < sprite.getX() + sprite.getScaleX() * sprite.getWidth() + padding
			&& mouse.y > sprite.getY() - padding && mouse.y < sprite.getY() + sprite.getHeight() * sprite.getScaleY() + padding) {
			return true;
		}
		return false;
	}

	/**
	 * Walks from the origin toward the target in 4-unit steps, testing the tile under each sample
	 * (world / 16, truncated toward zero), and returns the first enabled tile's coordinates in the
	 * shared tempTile. The last sample lands exactly on the target: for a distance of 10 it tests
	 * 4, 8 and 10.
	 */
	public static Vector2 findTileTowardTarget(float originX, float originY, float targetX, float targetY, float unused) {
		boolean done = false;
		tempTile.x = targetX - originX;
		tempTile.y = targetY - originY;
		tempRay.x = tempTile.x;
		tempRay.y = tempTile.y;
		float step = 4;
		while (!done) {
			// When origin and target match, the length is 0, so the single sample is the origin
			// tile itself.
			if (step >= tempTile.len()) {
				step = tempTile.len();
				done = true;
			}
			// A clamp with equal min and max rescales the ray to exactly step units along the same
			// direction.
			tempRay.clamp(step, step);
			Tile tile = Game2.world.terrain.tileAt((int) ((tempRay.x + originX) / 16), (int) ((tempRay.y + originY) / 16));
			if (tile.enabled) {
				tempTile.x = (int) ((tempRay.x + originX) / 16);
				tempTile.y = (int) ((tempRay.y + originY) / 16);
				return tempTile;
			}
			step += 4;
		}
		tempTile.x = -1;
		tempTile.y = -1;
		return tempTile;
	}

	/**
	 * Same as findTileTowardTarget: x is below zero when the line from (x, y) to (x2, y2) meets no
	 * solid tile.
	 */
	public static Vector2 raycast(float x, float y, float x2, float y2, float step) {
		return findTileTowardTarget(x, y, x2, y2, step);
	}

	/**
	 * Differs from findTileTowardTarget only in taking (targetX, targetY) as an offset from the
	 * origin: origin (100, 50) with target (32, 0) samples up to (132, 50).
	 */
	public static Vector2 findTileTowardPoint(float originX, float originY, float targetX, float targetY, float unused) {
		boolean done = false;
		tempTile.x = targetX;
		tempTile.y = targetY;
		tempRay.x = tempTile.x;
		tempRay.y = tempTile.y;
		float step = 4;
		while (!done) {
			if (step >= tempTile.len()) {
				step = tempTile.len();
				done = true;
			}
			tempRay.clamp(step, step);
			Tile tile = Game2.world.terrain.tileAt((int) ((tempRay.x + originX) / 16), (int) ((tempRay.y + originY) / 16));
			if (tile.enabled) {
				tempTile.x = (int) ((tempRay.x + originX) / 16);
				tempTile.y = (int) ((tempRay.y + originY) / 16);
				return tempTile;
			}
			step += 4;
		}
		tempTile.x = -1;
		tempTile.y = -1;
		return tempTile;
	}

	/**
	 * Rounds down: -2.5 gives -3, 2.7 gives 2, and a whole -2.0 gives -2.
	 */
	public static int floorToInt(float value) {
		// Truncation already floors non-negative values, so Math.floor is needed only below zero.
		if (value >= 0) return (int) value;
		return (int) Math.floor(value);
	}

	/**
	 * Wraps by a single world width: with width 100, -1 gives 99 and 100 gives 0, so inputs must
	 * lie in -width..2*width-1 to end inside the world.
	 */
	public static int wrapTileX(int x) {
		if (x < 0) x = Game2.world.width + x;
		else if (x > Game2.world.width - 1) {
			x = 0 + (x - Game2.world.width);
		}
		return x;
	}

	/**
	 * Floors a tile coordinate given as a float (world / 16), then wraps it as wrapTileX does.
	 */
	public static int wrapTileX(float x) {
		return wrapTileX(floorToInt(x));
	}

	/**
	 * The same single-step wrap against an explicit size: size 8 maps -3 to 5 and 9 to 1.
	 */
	public static int wrapToSize(int x, int size) {
		if (x < 0) x = size + x;
		else if (x > size - 1) {
			x = 0 + (x - size);
		}
		return x;
	}

	/**
	 * Refreshes the crafting output, clears empty item stacks, ticks every
	 * slot and, when flagged, copies the machine slots into the preview.
	 */
	public static void updateWorld() {
		// The inventory updates first so the crafting and slot logic below sees its current state.
		GameScreen.toolbar.inventory.update();

		Toolbar toolbar = GameScreen.toolbar;
		// The recipe comes from the first four slots of the crafting row; a nonzero recipe[0] is
		// the item it yields.
		int[] recipe = RecipeTable.instance.lookup(toolbar.slots[0][Toolbar.craftingRow], toolbar.slots[1][Toolbar.craftingRow],
			toolbar.slots[2][Toolbar.craftingRow], toolbar.slots[3][Toolbar.craftingRow]);
		// Output is offered only while the fifth crafting slot is empty; otherwise output resets
		// to item 0 and craftable to false.
		if (recipe[0] != 0 && toolbar.slots[4][Toolbar.craftingRow].itemId == 0) {
			toolbar.output.itemId = recipe[0];
			toolbar.craftable = true;
		} else {
			toolbar.output.itemId = 0;
			toolbar.craftable = false;
		}
		toolbar.output.update();

		for (int row = 0; row < toolbar.slots[0].length; row++) {
			for (int col = 0; col < toolbar.slots.length; col++) {
				// Stacks whose count reached zero or less lose their item id, so they read as
				// empty before tick runs.
				if (toolbar.slots[col][row].itemId != 0 && toolbar.slots[col][row].count <= 0) {
					toolbar.slots[col][row].itemId = 0;
					toolbar.slots[col][row].count = 0;
				}
				toolbar.slots[col][row].tick();
			}
		}

		if (GameScreen.toolbar.placing) {
			BlockEntity preview = GameScreen.toolbar.lastBlock;
			for (int i = 0; i < preview.timers.length; i++) {
				// Machine slot i maps to column i / 6 and row chestRow + i % 6: i 7 reads column
				// 1, row chestRow + 1. Item ids go into timers and counts into cooldowns.
				int col = i / 6;
				int row = i % 6 + Toolbar.chestRow;
				preview.timers[i] = GameScreen.toolbar.slots[col][row].itemId;
				preview.cooldowns[i] = GameScreen.toolbar.slots[col][row].count;
			}
		}

		// The HUD and session refresh run last, after every slot change above.
		GameScreen.hud.update();
		GameScreen.playerSession.refresh();
	}

	/**
	 * Interpolates toward a target position, snapping instantly when the
	 * distance is too large to animate smoothly.
	 */
	public static Vector3 smoothMove(Vector3 from, Vector3 to) {
		// A gap over 1000 units on either axis returns to itself, not a copy.
		if (from.x - to.x > 1000 || from.x - to.x < -1000 || from.y - to.y > 1000 || from.y - to.y < -1000) {
			return to;
		}
		// Each damp is the max speed over the larger of that speed and the absolute velocity, so
		// it lies in (0, 1]: 1 at or below the limit, 0.5 at twice it.
		float dampX = GameScreen.playerSession.player.maxSpeed
			/ Math.max(GameScreen.playerSession.player.maxSpeed, Math.abs(GameScreen.playerSession.player.velocityX2));
		float dampY = GameScreen.playerSession.player.maxFallSpeed
			/ Math.max(GameScreen.playerSession.player.maxFallSpeed, Math.abs(GameScreen.playerSession.player.velocityY2));
		// The divisor runs from 9 at normal speed toward 2 when fast, so the position catches up
		// harder while the player moves quickly. Multiplying by deltaTime * 60 makes one 60 fps
		// frame the unit: a gap of 90 at rest with deltaTime 1/60 moves 10.
		float stepX = (to.x - from.x) / (dampX * 7 + 2) * SandboxGame.deltaTime * 60;
		float stepY = (to.y - from.y) / (dampY * 7 + 2) * SandboxGame.deltaTime * 60;
		return new Vector3(from.x + stepX, from.y + stepY, 0);
	}

	public static void drawRegion(float x, float y, float width, float height) {
		// Stretches the blank asset over the rectangle, tinted by the batch's current colour.
		SandboxGame.spriteBatch.draw(Assets.instance.blank, x, y, width, height);
	}

	/**
	 * Light for one tile as RGB, each channel capped at 1 with no lower cap. fullBright gives
	 * white; colorMode uses sampleColor, otherwise lightAt's single brightness fills all three
	 * channels.
	 */
	public static Vector3 getTileLight(int tileX, int tileY) {
		if (!Settings.instance.fullBright) {
			if (Settings.instance.colorMode) {
				// tempColor now refers to the vector sampleColor returned, and the caps below,
				// like later calls, write into that same vector.
				tempColor = Game2.world.lighting.sampleColor(tileX, tileY);
			} else {
				float brightness = Game2.world.lighting.lightAt(tileX, tileY, 0);
				tempColor.x = brightness;
				tempColor.y = brightness;
				tempColor.z = brightness;
			}
			tempColor.x = Math.min(tempColor.x, 1);
			tempColor.y = Math.min(tempColor.y, 1);
			tempColor.z = Math.min(tempColor.z, 1);
		} else {
			tempColor.x = 1;
			tempColor.y = 1;
			tempColor.z = 1;
		}
		return tempColor;
	}

	public static String toYesNo(boolean value) {
		if (value) return "Yes";
		return "No";
	}

	/**
	 * The returned word ends in a space so a caller can append what is switched; false gives the
	 * disabling form.
	 */
	public static String toggleLabel(boolean b) {
		if (!b) {
			return "Disabling ";
		}
		return "Enabling ";
	}

	// Return whether a string is a valid IPv4 address
	public static boolean isValidIpAddress(String ipAddress) {
		// split drops trailing empty parts, so "1.2.3." yields three parts and fails; an inner
		// empty part, as in "1..2.3", fails in parseInt.
		String[] parts = ipAddress.split("[.]");

		if (parts.length != 4) {
			return false;
		}

		for (int i = 0; i < parts.length; i++) {
			try {
				int ip = Integer.parseInt(parts[i]);

				if (ip > 255 || ip < 0) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns from toward to the shorter way round: shifting one angle by 360 when they are over 180
	 * apart makes from 10, to 350 a step of -20 instead of +340.
	 */
	public static float rotateTowardAngle(float from, float to, float speed) {
		if (to - from > 180) to -= 360;
		if (from - to > 180) from -= 360;
		float diff = (to - from) * speed * SandboxGame.deltaTime;
		// The step is capped at 40 * speed * deltaTime either way, so all gaps beyond 40 degrees
		// turn at the same rate.
		if (diff < -40 * speed * SandboxGame.deltaTime) diff = -40 * speed * SandboxGame.deltaTime;
		if (diff > 40 * speed * SandboxGame.deltaTime) diff = 40 * speed * SandboxGame.deltaTime;
		float result = from + diff;
		while (result > 360) result -= 360;
		while (result < 0) result += 360;
		return result;
	}

	/**
	 * forward forces the turn to increase the angle, otherwise to decrease it: from 350 to 10
	 * forward becomes 350 to 370, a gap of 20.
	 */
	public static float lerpAngle(float from, float to, float speed, boolean forward) {
		while (forward && to < from) to += 360;
		while (!forward && to > from) to -= 360;
		// Within 0.3 degrees the target is returned as is, skipping the wrap below.
		if (Math.abs(from - to) < 0.3f) return to;
		float diff = (to - from) * speed * SandboxGame.deltaTime;
		if (diff < -40 * speed * SandboxGame.deltaTime) {
			diff = -40 * speed * SandboxGame.deltaTime;
		} else if (diff > 40 * speed * SandboxGame.deltaTime) {
			diff = 40 * speed * SandboxGame.deltaTime;
		}
		float result = from + diff;
		while (result > 360) result -= 360;
		while (result < 0) result += 360;
		return result;
	}

	/**
	 * Fisher–Yates shuffle in place with a new unseeded Random per call; arrays of length 0 or 1
	 * are left unchanged.
	 */
	static void shuffle(int[] arr) {
		Random rnd = new Random();
		for (int i = arr.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			int temp = arr[index];
			arr[index] = arr[i];
			arr[i] = temp;
		}
	}
}
