/*
 * Splash screen that scrolls five layered backgrounds at different speeds behind a play button. A
 * left click inside the button plays a click sound and starts fading the button out, and once the
 * fade runs past zero the public finished flag is set. show must run before render, because it
 * supplies the batch and the 1280x720 camera. Hit testing unprojects the pointer through that
 * camera, so the button bounds are in world units.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

public final class SplashScreen implements Screen {
	private SpriteBatch batch;
	private OrthographicCamera camera;

	/**
	 * Button centre in world coordinates; both the drawn texture and the hit box are centred here.
	 */
	private float buttonX = 640;
	private float buttonY = 500;
	/**
	 * Edge-detect flag, true while the left button stays held, so a press is handled only on its
	 * first frame.
	 */
	private boolean wasPressed = false;
	private float buttonWidth;
	private float buttonHeight;

	private float groundOffset;
	private float hillOffset;
	private float treeOffset;
	private float cloudOffset;
	private float skyOffset;

	private float fadeAlpha = 1;
	private boolean buttonClicked = false;

	public boolean finished = false;

	public boolean shown = false;

	public SplashScreen() {
		buttonWidth = Assets.instance.playButton.getRegionWidth();
		buttonHeight = Assets.instance.playButton.getRegionHeight();
	}

	@Override
	public final void render(float deltaTime) {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// wasPressed is set whether or not the press hits, so dragging a held press onto the
		// button does not count as a click.
		if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && !wasPressed) {
			Vector3 vec = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
			// Converts screen pixels, with y growing downward, into camera world coordinates, with
			// y growing upward, to match buttonX and buttonY.
			camera.unproject(vec);
			// The bounds are strict, so with a 200-wide button x must lie in (540, 740), and
			// points exactly on the edge miss.
			if (vec.x > buttonX - buttonWidth / 2
					&& vec.x < buttonX + buttonWidth / 2) {
				if (vec.y > buttonY - buttonHeight / 2
						&& vec.y < buttonY + buttonHeight / 2) {
					Sounds.instance.click.play(1.0f, 1.2f, 0.0f);
					buttonClicked = true;
				}
			}
			wasPressed = true;
		} else if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
			wasPressed = false;
		}

		if (buttonClicked) {
			// Render delta is in seconds, so falling 2 per second from 1 to the -0.2 threshold
			// takes 0.6 s.
			fadeAlpha = fadeAlpha - deltaTime * 2;
		}
		int sX = 1280;
		// The threshold sits below zero, so the fully transparent button lingers briefly before
		// finished is set.
		if (fadeAlpha <= -0.2f) {
			finished = true;
		}
		// Each layer moves at its own speed in pixels per second, from ground at 160 down to
		// clouds at 20, giving a parallax effect.
		groundOffset -= deltaTime * 160f;
		hillOffset -= deltaTime * 120f;
		treeOffset -= deltaTime * 80f;
		skyOffset -= deltaTime * 40f;
		cloudOffset -= deltaTime * 20f;

		// Each layer is drawn twice, 1280 apart, so resetting to 0 once the first copy is fully
		// off screen loops seamlessly; ground wraps every 8 s.
		if (groundOffset <= -1280) {
			groundOffset = 0;
		}
		if (hillOffset <= -1280) {
			hillOffset = 0;
		}
		if (treeOffset <= -1280) {
			treeOffset = 0;
		}
		if (cloudOffset <= -1280) {
			cloudOffset = 0;
		}
		if (skyOffset <= -1280) {
			skyOffset = 0;
		}

		batch.setProjectionMatrix(camera.combined);
		batch.begin();

		// Layers are drawn back to front, so each later draw covers the earlier ones: background,
		// clouds, sky, trees, hills, ground, then the button.
		batch.draw(Assets.instance.background, -360, -240, 2000,
				2000 / Assets.instance.background.getWidth()
						* Assets.instance.background.getHeight());

		batch.draw(Assets.instance.clouds, cloudOffset, 0, 1280,
				1280 / Assets.instance.clouds.getWidth() * Assets.instance.clouds.getHeight());
		batch.draw(Assets.instance.clouds, cloudOffset + 1280, 0, 1280,
				1280 / Assets.instance.clouds.getWidth() * Assets.instance.clouds.getHeight());
		batch.draw(Assets.instance.sky, skyOffset + 1280, 60, 1280,
				1280 / Assets.instance.sky.getWidth() * Assets.instance.sky.getHeight());
		batch.draw(Assets.instance.sky, skyOffset, 60, 1280,
				1280 / Assets.instance.sky.getWidth() * Assets.instance.sky.getHeight());
		batch.draw(Assets.instance.trees, treeOffset + 1280, 40, 1280,
				1280 / Assets.instance.trees.getWidth() * Assets.instance.trees.getHeight());
		batch.draw(Assets.instance.trees, treeOffset, 40, 1280,
				1280 / Assets.instance.trees.getWidth() * Assets.instance.trees.getHeight());
		batch.draw(Assets.instance.hills, hillOffset + 1280, 20, 1280,
				1280 / Assets.instance.hills.getWidth() * Assets.instance.hills.getHeight());
		batch.draw(Assets.instance.hills, hillOffset, 20, 1280,
				1280 / Assets.instance.hills.getWidth() * Assets.instance.hills.getHeight());

		batch.draw(Assets.instance.ground, groundOffset, -5, 1280,
				sX / Assets.instance.ground.getWidth() * Assets.instance.ground.getHeight());
		batch.draw(Assets.instance.ground, groundOffset + sX, -5, 1280,
				sX / Assets.instance.ground.getWidth() * Assets.instance.ground.getHeight());
		// fadeAlpha goes negative after a click, so it is clamped to 0 for the colour.
		if (fadeAlpha > 0) {
			batch.setColor(1, 1, 1, fadeAlpha);
		} else {
			batch.setColor(1, 1, 1, 0);
		}
		batch.draw(Assets.instance.playButton, buttonX - buttonWidth / 2, buttonY
				- buttonHeight / 2);
		// A SpriteBatch keeps its colour across begin and end, so it is reset to opaque white here
		// rather than leaving the faded alpha behind.
		batch.setColor(Color.WHITE);
		batch.end();
	}

	@Override
	public final void resize(int width, int height) {
	}

	@Override
	public final void show() {
		batch = SandboxGame.spriteBatch;
		// A 1280x720 view centred on (640, 360) puts world (0, 0) at the bottom-left corner of the
		// screen.
		camera = new OrthographicCamera(1280, 720);
		camera.position.set(640, 360, 0);
		camera.update();
		shown = true;
	}

	@Override
	public final void hide() {
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void resume() {
	}

	@Override
	public final void dispose() {
	}

}
