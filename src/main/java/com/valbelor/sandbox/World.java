package com.valbelor.sandbox;

/**
 * The names the kept-aside 002 classes (Projectile, TextureSet) reach the world by; the live
 * code uses Game2.worldState.
 */
final class World {
	static Game2 current;
	static Game2 instance;
}
