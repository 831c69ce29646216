package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Sky and the four parallax layers behind the world, drawn by GameScreen.drawWorld. A layer moves
 * by its scale times the camera movement (0 stays on screen, 1 moves with the world) and repeats
 * every two region widths.
 */
public final class ParallaxBackground {
    public TextureRegion nightSkyRegion, daySkyRegion, hillRegion, treeRegion, cloudRegion, groundRegion;

    /** World y the layers rest on; GameScreen sets it every frame. */
    public float horizonY;
    /** Camera position of the frame being drawn. */
    public float cameraX, cameraY;
    /** Drift of the ground and hill layers, lowered a little every frame. */
    public float groundAnchor, hillAnchor;
    public float groundScale, hillScale, treeScale, cloudScale;
    /** Where each layer's first copy starts; kept within a few region widths of the camera. */
    public float hillOffset, treeOffset, cloudOffset, groundOffset;

    public ParallaxBackground() {
        nightSkyRegion = Assets.instance.nightSkyRegion;
        daySkyRegion = Assets.instance.daySkyRegion;
        hillRegion = Assets.instance.hillRegion;
        treeRegion = Assets.instance.treeRegion;
        cloudRegion = Assets.instance.cloudRegion;
        groundRegion = Assets.instance.groundRegion;

        // Far layers move least. Each scale is raised to the next value at which one world width
        // moves the layer by whole periods, so the jump of one world width at the seam
        // (GameScreen.wrapWorldX) does not shift it.
        final float worldWidth = Game2.worldState.width << 4;
        hillScale = seamlessScale(0.14f, worldWidth, hillRegion.getRegionWidth() << 1);
        treeScale = seamlessScale(0.27f, worldWidth, treeRegion.getRegionWidth() << 1);
        cloudScale = seamlessScale(0.47f, worldWidth, cloudRegion.getRegionWidth() << 1);
        groundScale = seamlessScale(0.57f, worldWidth, groundRegion.getRegionWidth() << 1);
    }

    /**
     * The smallest scale not below the given one for which scale * worldWidth is a whole number of
     * periods. For a 32000 px world and a 1024 px period, 0.14 gives 5 periods: 0.16.
     */
    static float seamlessScale(final float scale, final float worldWidth, final int period) {
        final double periods = Math.max(1, Math.ceil(scale * worldWidth / period - 1.0E-4));
        return (float) (periods * period / worldWidth);
    }
}
