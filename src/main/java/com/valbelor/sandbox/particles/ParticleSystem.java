package com.valbelor.sandbox.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.valbelor.sandbox.Assets;

/**
 * Pools of particle effects for the orbs of one world, indexed by orb kind (0 to 4): a primary
 * pool for the trail while an orb flies and a secondary pool for the burst when it explodes. No
 * effect files exist, so the effects are built here in the orb colours from the orb texture.
 */
public final class ParticleSystem {

	// Orb kinds 0 to 4: green, orange, purple, blue, and the dark kind without glow.
	private static final float[][] colors = { { 0.2f, 1f, 0.2f }, { 1f, 0.4f, 0.24f }, { 0.8f, 0.2f, 0.8f },
			{ 0.4f, 0.4f, 1f }, { 0.3f, 0.3f, 0.3f } };

	public ParticleEffectPool[] primaryPools = new ParticleEffectPool[colors.length];

	public ParticleEffectPool[] secondaryPools = new ParticleEffectPool[colors.length];

	public ParticleSystem() {
		for (int kind = 0; kind < colors.length; kind++) {
			primaryPools[kind] = new ParticleEffectPool(makeEffect(kind, true), 4, 64);
			secondaryPools[kind] = new ParticleEffectPool(makeEffect(kind, false), 4, 64);
		}
	}

	private static ParticleEffect makeEffect(int kind, boolean trail) {
		ParticleEmitter emitter = new ParticleEmitter();
		emitter.setMaxParticleCount(trail ? 40 : 60);
		emitter.setContinuous(trail);
		// Kind 4 is drawn without additive blending, like its orb.
		emitter.setAdditive(kind != 4);
		emitter.getDuration().setLow(trail ? 1000 : 120);
		emitter.getEmission().setHigh(trail ? 60 : 400);
		emitter.getLife().setHigh(trail ? 300 : 500);
		emitter.getVelocity().setActive(true);
		emitter.getVelocity().setHigh(trail ? 10 : 60, trail ? 30 : 160);
		emitter.getAngle().setActive(true);
		emitter.getAngle().setHigh(0, 360);
		emitter.getScale().setHigh(trail ? 6 : 8);
		emitter.getScale().setScaling(new float[] { 1, 0.2f });
		emitter.getScale().setTimeline(new float[] { 0, 1 });
		emitter.getTint().setColors(colors[kind].clone());
		emitter.getTransparency().setHigh(1);
		emitter.getTransparency().setScaling(new float[] { 1, 0 });
		emitter.getTransparency().setTimeline(new float[] { 0, 1 });
		emitter.setSprite(new Sprite(Assets.instance.orbTexture));
		ParticleEffect effect = new ParticleEffect();
		effect.getEmitters().add(emitter);
		return effect;
	}
}
