/*
 * Holds one particle's position, angle, velocity, life and speed in package-visible fields set by
 * its constructor.
 */
package com.valbelor.sandbox;

public final class Particle {
	float x;
	float y;
	float angle;
	float velocityX;
	float velocityY;
	float life;
	float speed;

	Particle(float x, float y, float angle, float velocityX, float velocityY, float life, float speed) {
		this.x = x;
		this.y = y;
		this.angle = 0f;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.life = life;
		this.speed = speed;
	}
}
