package com.valbelor.sandbox;

/**
 * Another holder of the world (Game2.worldState), assigned by the Game2 constructor.
 */
public final class WorldConfig {
	public static Game2 size;
}
