package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

/**
 * Item ids of the tree parts (Effects.kinds.leaf is the sapling a tree drops), and the plain
 * label under its 002 name.
 */
public final class Effects {
	public static Items kinds = Items.instance;

	public static ColoredText none = new ColoredText("", Color.WHITE);
}
