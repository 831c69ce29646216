package com.valbelor.sandbox;

/**
 * Another name of the tile table (TileSet.instance), assigned by its constructor.
 */
public final class Blocks {
	public static TileSet instance;
}
