package com.valbelor.sandbox;

import com.badlogic.gdx.math.Vector3;

/**
 * The name ItemDrop uses for the helpers of GameUtils.
 */
public final class Utils {

	public static int floorToInt(float value) {
		return GameUtils.floorToInt(value);
	}

	public static void updateWorld() {
		GameUtils.updateWorld();
	}

	public static Vector3 getTileLight(int tileX, int tileY) {
		return GameUtils.getTileLight(tileX, tileY);
	}
}
