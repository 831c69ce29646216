package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.entity.Worm;

import java.util.ArrayList;
import java.util.List;

/**
 * The projectiles of one world: flying orbs (shots, thrown items, bullets) and grappling hooks.
 * Orbs are advanced and drawn by TileMap.drawAll; GameScreen draws the hooks and removes finished ones.
 */
public final class Projectiles {

	public List<Orb> active = new ArrayList<Orb>();

	public List<Hook> hooks = new ArrayList<Hook>();

	// Shot of an actor (the insect boss), credited to owner.
	public final void spawn(float x, float y, float velX, float velY, int kind, PhysicsActor owner, float power) {
		active.add(new Orb(x, y, velX, velY, kind, power, !Settings.instance.friendlyFire, owner));
	}

	// Fires a grappling hook and makes it the owner's rope; a previous hook stays in the list
	// until it has faded out.
	public final void spawn(Worm owner, float x, float y, float velX, float velY, float maxLength, TextureRegion head,
			Texture rope) {
		Hook hook = new Hook(owner, x, y, velX, velY, maxLength, head, rope);
		owner.body = hook;
		hooks.add(hook);
	}

	// Throws one item; it flies the way its item definition's projectile type says.
	public final void throwItem(float x, float y, float velX, float velY, int itemId, PhysicsActor owner, float damage) {
		active.add(new Orb(x, y, velX, velY, BlockDefinitions.instance.getDef(itemId).projectileType, damage,
				!Settings.instance.friendlyFire, owner));
	}

	/**
	 * Fires count bullets of the owner's held gun from x, y along the direction dirX, dirY, each
	 * at the given speed and turned by a random angle of at most spread degrees either way.
	 */
	public final void shoot(Worm owner, float x, float y, float dirX, float dirY, float speed, float spread, int count) {
		Perk gun = BlockDefinitions.instance.getDef(owner.currentItemId);
		for (int i = 0; i < count; i++) {
			Vector2 velocity = new Vector2(dirX, dirY).setLength(speed).rotate(MathUtils.random(-spread, spread));
			active.add(new Orb(x, y, velocity.x, velocity.y, gun.projectileType, gun.damage,
					!Settings.instance.friendlyFire, owner));
		}
	}
}
