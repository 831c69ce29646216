package com.valbelor.sandbox;

/**
 * Other names of the item registry (BlockDefinitions.instance) and of the tile table
 * (TileSet.instance), assigned by their constructors.
 */
public final class ItemRegistry {
	public static BlockDefinitions instance;
	public static TileSet ids;
}
