/*
 * Builds a character's body-part texture regions from the shared assets and holds the animation
 * values used with them. The constructor also tunes five factors so that each, multiplied by the
 * world width times 16, lands within one pixel of a multiple of twice a region's width.
 * Assets.instance and World.instance must be set before construction.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class TextureSet {
    TextureRegion handRegion, hookRegion, hipRegion, bodyRegion, armRegion, footRegion;
    private TextureRegion headRegion;
    private float armBob, hookSway;
    float handOffset, hipOffset, footOffset, armSwing, headBob, handSway, bodySway, legSwing, armPhase, bodyPhase, hipPhase, footPhase;
    float gravityScale = 17888F;

    public TextureSet() {

        handRegion = new TextureRegion(Assets.instance.handTexture);
        hookRegion = new TextureRegion(Assets.instance.hookTexture);
        headRegion = new TextureRegion(Assets.instance.headTexture);
        armRegion = new TextureRegion(Assets.instance.armTexture);
        bodyRegion = new TextureRegion(Assets.instance.bodyTexture);
        hipRegion = new TextureRegion(Assets.instance.hipTexture);
        footRegion = new TextureRegion(Assets.instance.footTexture);

        hookSway = headBob = 0F;

        // Nudge each factor until its offset over the whole world width wraps to within one pixel
        footPhase = .27F;
        // Offset starts at 2 so the body runs first. Each factor is therefore raised by 1e-5 at
        // least once before it is tested.
        for (float offset = 2.0F; !(offset > -1.0F) || !(offset < 1.0F); offset = footPhase * World.instance.width * 16F % (footRegion.getRegionWidth() << 1)) {
            footPhase += 1.0E-5F;
        }

        hipPhase = .14F;
        for (float offset = 2.0F; !(offset > -1.0F) || !(offset < 1.0F); offset = hipPhase * World.instance.width * 16F % (hipRegion.getRegionWidth() << 1)) {
            hipPhase += 1.0E-5F;
        }

        bodyPhase = .47F;
        for (float offset = 2.0F; !(offset > -1.0F) || !(offset < 1.0F); offset = bodyPhase * World.instance.width * 16F % (bodyRegion.getRegionWidth() << 1)) {
            bodyPhase += 1.0E-5F;
        }

        armPhase = .57F;
        for (float offset = 2.0F; !(offset > -1.0F) || !(offset < 1.0F); offset = armPhase * World.instance.width * 16F % (armRegion.getRegionWidth() << 1)) {
            armPhase += 1.0E-5F;
        }

        armBob = .67F;
        // armBob is tuned against the head region's width, not the arm's.
        for (float offset = 2.0F; !(offset > -1.0F) || !(offset < 1.0F); offset = armBob * World.instance.width * 16F % (headRegion.getRegionWidth() << 1)) {
            armBob += 1.0E-5F;
        }
    }
}
