package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;

public final class ScreenFade {
    private float progress;
    private boolean fadingIn;
    private float maxAlpha;
    private float fadeSpeed;
    private boolean pendingA;
    private boolean pendingB;
    private Color tint;
    private boolean finished;

    public ScreenFade() {
        progress = 0.0f;
        fadingIn = false;
        maxAlpha = 1f;
        fadeSpeed = 0.5f;
        pendingA = false;
        pendingB = false;
        tint = Color.WHITE;
        finished = false;
    }

    /**
     * White fade that runs both pending actions once the screen is covered. It fades in at 6 per
     * second and out at 1 per second.
     */
    public final void activate() {
        fadingIn = true;
        pendingA = true;
        pendingB = true;
        tint = Color.WHITE;
        maxAlpha = 1f;
        fadeSpeed = 2.0f;
    }

    /**
     * Dim red flash to half opacity. It only starts when the overlay is clear, because finished
     * stays true while progress is above zero.
     */
    public final void startFlash() {
        if (!finished) {
            fadingIn = true;
            tint = new Color(0.5f, 0.1f, 0.1f, 1.0f);
            maxAlpha = 0.5f;
            fadeSpeed = 2.5f;
        }
    }

    public final void render() {
        if (fadingIn) {
            // Fading in runs six times faster than fading out.
            progress += fadeSpeed * 3.0f * SandboxGame.deltaTime;
        } else {
            progress -= (fadeSpeed / 2.0f) * SandboxGame.deltaTime;
        }
        if (progress <= 0f) {
            progress = 0f;
            finished = false;
        } else if (progress > maxAlpha && fadingIn) {
            // Fully faded in: run the pending actions while the screen is covered
            progress = maxAlpha;
            fadingIn = false;
            finished = true;
            // Each pending action runs once and then clears its flag.
            if (pendingB) {
                Services.world.moveTo(Services.world.spawnPoint.x, Services.world.spawnPoint.y);
                Services.world.frozen = false;
                GameSettings.instance.language = 0;
                pendingB = false;
            }
            if (pendingA) {
                Services.world.hero.scrollTarget = Services.world.hero.scrollOrigin;
                Services.world.hero.alive = true;
                Services.world.hero.wrapped = false;
                pendingA = false;
            }
        } else {
            if (progress > maxAlpha) progress = maxAlpha;
            finished = true;
        }
        Gdx.gl.glEnable(3042);
        Gdx.gl.glBlendFunc(770, 771);
        Services.shapeRenderer.setProjectionMatrix(Services.camera.combined);
        Services.shapeRenderer.begin(ShapeType.Filled);
        Services.shapeRenderer.setColor(new Color(tint.r, tint.g, tint.b, progress));
        // A huge rectangle around the world origin covers the view wherever the camera is within
        // that range.
        Services.shapeRenderer.rect(-200000f, -200000f, 4000000f, 4000000f);
        Services.shapeRenderer.end();
    }
}
