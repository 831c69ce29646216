package com.valbelor.sandbox;

/**
 * One light sample for the light map: a tile and the red, green and blue light put there.
 */
public final class Deposit {
	public int tileX;
	public int tileY;
	public float red;
	public float green;
	public float blue;

	public Deposit(int x, int y, float r, float g, float b) {
		tileX = x;
		tileY = y;
		red = r;
		green = g;
		blue = b;
	}
}
