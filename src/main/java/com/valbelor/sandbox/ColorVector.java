/*
 * Holds three floats, set once by the constructor, in a package-visible array.
 */
package com.valbelor.sandbox;

public final class ColorVector {
    public ColorVector(final float x, final float y, final float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    float[] values = new float[3];
}
