/*
 * Draws a backdrop, an overlay, a seven-frame animation that cross-fades with progress, and a bar
 * cropped to progress, all centered on a fixed 1280x720 camera. show must run before render,
 * because render uses the batch, camera and textures that show assigns. The first render call
 * starts the WorldLoadTask thread.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.valbelor.hexboxserver.NCompressedLayer;

/**
 * Shows an animated progress bar while WorldLoadTask builds or fetches the world on its own thread. The
 * loader writes targetProgress, progressSpeed, ready and the layer fields, and render eases the
 * bar toward targetProgress.
 */
public final class LoadingScreen implements Screen {
    /**
     * Polled by WorldLoadTask every 200 ms when joining; backLayer is decoded only once this is
     * true.
     */
    public boolean backReady;
    private TextureRegion overlayRegion;
    private Texture[] frames;
    private TextureRegion titleRegion;
    private SpriteBatch batch;
    public boolean frontReady;
    private boolean loadStarted;
    private Texture backdrop;
    private OrthographicCamera camera;
    float targetProgress;
    /**
     * Scaled by SandboxGame.deltaTime in render; the fast catch-up step runs only while this is at
     * least 0.09.
     */
    float progressSpeed;
    private float progress;
    private Texture progressTexture;
    boolean ready;
    public NCompressedLayer frontLayer;
    public NCompressedLayer backLayer;
    /**
     * Picks generating over file loading in WorldLoadTask, unless SandboxGame.joining is set.
     */
    boolean generate;

    public LoadingScreen(final boolean generate) {
        this.loadStarted = false;
        this.frames = new Texture[7];
        this.targetProgress = 0.0f;
        this.progressSpeed = 0.3f;
        this.progress = 0.0f;
        Gdx.graphics.getWidth();
        Gdx.graphics.getHeight();
        this.ready = false;
        this.generate = generate;
    }

    public final void render(final float n) {
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        Gdx.gl.glClear(16384);
        // The flag keeps later frames from starting a second loader thread.
        if (!this.loadStarted) {
            new Thread(new WorldLoadTask(this)).start();
            this.loadStarted = true;
        }
        // Slow creep: speed 0.3 at 60 fps adds about 0.00017 per frame, and can carry the bar up
        // to 0.1 past the target while target plus 0.1 stays below 1.
        if (this.targetProgress + 0.1f > this.progress && this.targetProgress + 0.1f < 1.0f) {
            this.progress += this.progressSpeed / 30.0f * SandboxGame.deltaTime;
        }
        if (this.targetProgress > this.progress) {
            this.progress += this.progressSpeed / 2.0f * SandboxGame.deltaTime;
        }
        // Adds to the half-speed step above; with speed 0.3, target 0.7 and progress 0.5, the
        // three steps give about 0.46 per second.
        if (this.targetProgress > this.progress + 0.1f && this.progressSpeed >= 0.09f) {
            this.progress += this.progressSpeed * SandboxGame.deltaTime;
        }
        // Above 0.8, overshoot is snapped back to the target.
        if (0.8f < this.progress && this.targetProgress < this.progress) {
            this.progress = this.targetProgress;
        }
        this.camera.update();
        final float n2 = this.progress * this.progressTexture.getWidth();
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        final float n3 = -this.titleRegion.getRegionWidth() / 2;
        final float n4 = -this.titleRegion.getRegionHeight() / 2;
        final float n5 = n2;
        final float n6 = this.progressTexture.getHeight();
        final float n7 = 0.0f / this.progressTexture.getWidth();
        final float n8 = 0.0f / this.progressTexture.getHeight();
        // u2 is the filled share, so progress 0.5 on a 400 px texture crops the bar at 200 px
        // rather than stretching it.
        final float n9 = (n5 + 0.0f) / this.progressTexture.getWidth();
        final float n10 = (n6 + 0.0f) / this.progressTexture.getHeight();
        this.batch.draw(this.backdrop, (float)(-this.backdrop.getWidth() / 2), (float)(-this.backdrop.getHeight() / 2));
        this.batch.draw(this.overlayRegion, (float)(-this.overlayRegion.getRegionWidth() / 2), (float)(-this.overlayRegion.getRegionHeight() / 2));
        // Progress 0.5 gives 3.45: frame 3 is drawn fully and frame 4 at alpha 0.45; 6.9 keeps the
        // index at 6 when progress is 1.
        int n11 = (int)(6.9f * this.progress);
        final float n12 = 6.9f * this.progress - n11;
        if (n11 < 0) {
            n11 = 0;
        }
        // frames[0] is always the base; each frame is drawn at twice the size of frames[n11].
        this.batch.draw(this.frames[0], (float)(-this.frames[n11].getWidth()), (float)(-this.frames[n11].getHeight()), (float)(this.frames[n11].getWidth() << 1), (float)(this.frames[n11].getHeight() << 1));
        if (n11 > 0) {
            this.batch.draw(this.frames[n11], (float)(-this.frames[n11].getWidth()), (float)(-this.frames[n11].getHeight()), (float)(this.frames[n11].getWidth() << 1), (float)(this.frames[n11].getHeight() << 1));
        }
        this.batch.setColor(1.0f, 1.0f, 1.0f, n12);
        if (n11 < 6 && this.progress > 0.0f) {
            this.batch.draw(this.frames[n11 + 1], (float)(-this.frames[n11].getWidth()), (float)(-this.frames[n11].getHeight()), (float)(this.frames[n11].getWidth() << 1), (float)(this.frames[n11].getHeight() << 1));
        }
        // A black copy of the whole bar serves as the track under the cropped white fill.
        this.batch.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        this.batch.draw(this.progressTexture, n3 + 4.0f, n4);
        this.batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.batch.draw(this.progressTexture, n3 + 4.0f, n4, n2, (float)this.progressTexture.getHeight(), n7, n10, n9, n8);
        this.batch.draw(this.titleRegion, n3, n4);
        this.batch.end();
    }

    public final void resize(final int n, final int n2) {
        // Window size is ignored; with the camera left at the origin, the negative half-size
        // offsets in render center each image.
        this.camera.viewportWidth = 1280.0f;
        this.camera.viewportHeight = 720.0f;
        this.camera.update();
    }

    public final void show() {
        SandboxGame.paused = false;
        this.batch = SandboxGame.spriteBatch;
        this.progressTexture = Assets.instance.loadingBar;
        this.titleRegion = Assets.instance.loadingTitle;
        this.overlayRegion = Assets.instance.loadingOverlay;
        this.frames[0] = Assets.instance.loadingFrame0;
        this.frames[1] = Assets.instance.loadingFrame1;
        this.frames[2] = Assets.instance.loadingFrame2;
        this.frames[3] = Assets.instance.loadingFrame3;
        this.frames[4] = Assets.instance.loadingFrame4;
        this.frames[5] = Assets.instance.loadingFrame5;
        this.frames[6] = Assets.instance.loadingFrame6;
        this.backdrop = Assets.instance.loadingBackground;
        this.camera = new OrthographicCamera();
    }

    public final void hide() {
        // dispose releases nothing, so the Assets textures stay usable.
        this.dispose();
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void dispose() {
    }
}
