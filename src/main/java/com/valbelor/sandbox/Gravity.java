package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

/**
 * Constants: actor gravity, the window widths, the light-map margins and the labels shown for
 * the shadow settings.
 */
public final class Gravity {
	/** Downward acceleration of actors, in pixels per second squared. */
	public static float strength = 2000.0f;

	/** Window width by Settings.resolutionIndex; the height follows from the aspect ratio. */
	public static final int[] widths = { 800, 1024, 1280, 1366, 1600, 1920 };

	/** Gravity modes cycled by Settings.gravityIndex, as multipliers. */
	public static final float[] modes = { 1.0f, 0.5f, 0.25f, 2.0f };

	/** Tiles lit beyond each edge of the view, by Settings.zoomLevel. */
	public static final int[] offsets = { 10, 20, 40 };

	/** Name of each Settings.shadowQuality: 0-3 the tile light map, 4 and 5 the shader lights. */
	public static final String[] shadowNames = { "Flat", "Low", "Medium", "Tiles", "Soft", "Sharp" };

	/** Extra pixels around a HUD icon that still count as over it. */
	public static float hoverPadding = 4.0f;

	/** Label of a tile type that has none of its own. */
	public static NamedColor defaultLabel = new NamedColor("", Color.WHITE);
}
