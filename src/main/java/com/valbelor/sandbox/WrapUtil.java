package com.valbelor.sandbox;

/**
 * The name entity.MobManager and Walker use for the floor helper of GameUtils.
 */
public final class WrapUtil {

	public static int floorToInt(float value) {
		return GameUtils.floorToInt(value);
	}
}
