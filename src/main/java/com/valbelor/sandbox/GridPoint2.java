/*
 * Mutable integer grid coordinate pair; the no-argument constructor leaves both at zero.
 */
package com.valbelor.sandbox;

public final class GridPoint2 {
    int gridX = 0;
    int gridY = 0;
    public GridPoint2() {
    }
    public GridPoint2(int x, int y) {
        this.gridX = x;
        this.gridY = y;
    }
}
