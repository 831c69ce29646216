/*
 * Mutable pair of integer coordinates, zero unless given.
 */
package com.valbelor.sandbox;

public final class Point {
    int x;
    int y;

    public Point() {
        x = 0;
        y = 0;
    }

    public Point(int px, int py) {
        x = px;
        y = py;
    }
}
