package com.valbelor.sandbox;

/**
 * Another name of the item registry (BlockDefinitions.instance), assigned by its constructor.
 */
public final class ItemDatabase {
	public static BlockDefinitions instance;
}
