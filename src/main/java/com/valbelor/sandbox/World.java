package com.valbelor.sandbox;

/**
 * The names Projectile and TextureSet reach the world by; the rest of the program uses
 * Game2.worldState.
 */
final class World {
	static Game2 current;
	static Game2 instance;
}
