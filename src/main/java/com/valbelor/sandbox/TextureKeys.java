package com.valbelor.sandbox;

/**
 * Ids whose item frame is drawn for things that are not items: the base of a tree is drawn with
 * the sapling's frame.
 */
public final class TextureKeys {
	public static TextureKeys instance = new TextureKeys();

	public int tree = Items.sapling;
}
