package com.valbelor.sandbox;

public final class ColorVector {
    public ColorVector(final float x, final float y, final float z) {
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
    }

    /**
     * Always exactly three entries, indexed 0 to 2.
     */
    float[] values = new float[3];
}
