package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

/**
 * Shared values of the item records.
 */
public final class Tables {
	/** Label of an item that has none of its own. */
	public static NamedColor defaultColor = new NamedColor("", Color.WHITE);
}
