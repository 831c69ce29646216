package com.valbelor.sandbox.entity;

import com.badlogic.gdx.math.Vector2;
import com.valbelor.hexboxserver.NInputUpdate;

/**
 * Pairs an actor with its input record, with mousePos created up front.
 */
public final class InputBinding {
	public PhysicsActor owner;
	public NInputUpdate input;

	public InputBinding(PhysicsActor o) {
		owner = o;
		input = new NInputUpdate();
		input.mousePos = new Vector2();
	}
}
