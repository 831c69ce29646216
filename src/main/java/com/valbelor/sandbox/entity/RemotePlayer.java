package com.valbelor.sandbox.entity;

import com.badlogic.gdx.math.Vector2;
import com.valbelor.hexboxserver.NInputUpdate;
import com.valbelor.sandbox.TileMap;

/**
 * Pairs an actor with its input record, with mousePos created up front.
 */
public final class RemotePlayer {
	public PhysicsActor owner;
	public NInputUpdate input;

	public RemotePlayer(PhysicsActor o) {
		owner = o;
		// GameScreen registers remote actors in the occupant map each frame; the tag lets the
		// drill, bites and orbs find them there like mobs.
		owner.occupantType = TileMap.entityMarker;
		input = new NInputUpdate();
		input.mousePos = new Vector2();
	}
}
