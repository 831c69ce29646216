/*
 * Draws a coloured overlay over the whole view whose alpha rises while fadingIn is set and falls
 * otherwise, held between 0 and maxAlpha. When a fade-in passes maxAlpha, the same call clears
 * fadingIn, so the next frames fade out, and it runs the teleport and player reset once each, as
 * their flags request. fullyCovered ends every call true exactly when alpha is above zero.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;

public final class ScreenFader {
	private float alpha = 0.0F;
	
	boolean fadingIn = false;
	
	float maxAlpha = 1.0F;
	
	float fadeSpeed = 0.5F;
	
	boolean resetsPlayer = false;
	
	boolean teleportsPlayer = false;
	
	Color color = Color.WHITE;
	
	boolean fullyCovered = false;
	
	public final void render() {
		// Fading in runs at 3 * fadeSpeed and fading out at fadeSpeed / 2. At 0.5 that reaches
		// alpha 1 in about 0.67 s and clears in 4 s.
		if(fadingIn)alpha += fadeSpeed * 3 * SandboxGame.deltaTime;
		else alpha -= (fadeSpeed / 2) * SandboxGame.deltaTime;		
		if(alpha <= 0) {
			alpha = 0;
			fullyCovered = false;
		}
		else if(alpha > maxAlpha && fadingIn){
			alpha = maxAlpha;
			fadingIn = false;
			fullyCovered = true;
			// The player is moved to the spawn point and the checkpoint index goes back to 0.
			if(teleportsPlayer) {
				GameScreen.playerSession.teleportTo(GameScreen.playerSession.spawnPoint.x, GameScreen.playerSession.spawnPoint.y);
				GameScreen.playerSession.teleporting = false;
				Settings.instance.checkpointIndex = 0;
				teleportsPlayer = false;
			}
			if(resetsPlayer) {
				GameScreen.playerSession.player.health = GameScreen.playerSession.player.maxHealth;
				GameScreen.playerSession.player.enabled = true;
				GameScreen.playerSession.player.removable = false;
				resetsPlayer = false;
			}
		}
		else {
			if(alpha > maxAlpha)alpha = maxAlpha;
			fullyCovered = true;
		}
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		GameScreen.shapeRenderer.setProjectionMatrix(GameScreen.camera.combined);
		GameScreen.shapeRenderer.begin(ShapeType.Filled);
		// Alpha goes in through the colour, so blending must be enabled above.
		GameScreen.shapeRenderer.setColor(new Color(color.r, color.g, color.b, alpha));
		// The rectangle is oversized so it covers the view wherever the camera sits.
		GameScreen.shapeRenderer.rect(-200000, -200000, 4000000, 4000000);
		GameScreen.shapeRenderer.end();
	}
}
