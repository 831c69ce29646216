package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

/**
 * Item ids of the tree parts (Effects.kinds.leaf is the sapling a tree drops), and the plain
 * label ItemInfo uses.
 */
public final class Effects {
	public static Items kinds = Items.instance;

	public static ColoredText none = new ColoredText("", Color.WHITE);
}
