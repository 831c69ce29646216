/*
 * Mutable pair of integer grid coordinates, set by the constructor.
 */
package com.valbelor.sandbox;

public final class GridPoint {
	int x = 0;
	int y = 0;

	public GridPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
