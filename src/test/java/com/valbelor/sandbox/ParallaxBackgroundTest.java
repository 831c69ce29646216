package com.valbelor.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParallaxBackgroundTest {

    /** Moving the camera by one world width moves each layer by whole periods: no seam. */
    @Test
    public void layerScaleWrapsSeamlesslyOverOneWorldWidth() {
        float worldWidth = 2000 << 4;
        float scale = ParallaxBackground.seamlessScale(0.14f, worldWidth, 1024);
        assertTrue(scale >= 0.14f);
        float shift = scale * worldWidth % 1024;
        assertEquals(0, Math.min(shift, 1024 - shift), 0.01f);
        assertEquals(0.16f, scale, 1e-6f);
    }
}
